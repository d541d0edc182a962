package com.norvinor.measure;

import java.io.Serializable;

/**
 * Represents a measure result.
 */
public final class MeasureResult implements Serializable {
	/** Serial version UID for serialization. */
	private static final long serialVersionUID = 7685966425255804875L;
	private Integer first;
	private Integer second;
	private Double value;

	/**
	 * Creates a new measure results.
	 * @param first The index of the first object.
	 * @param second The index of the second object.
	 * @param value The computed measure value.
	 */
	public MeasureResult(int first, int second, double value) {
		// The indices and value are boxed once here so the getters return the same objects each
		// call.
		this.first = new Integer(first);
		this.second = new Integer(second);
		this.value = new Double(value);
	}

	/**
	 * Retrieve the measure value.
	 * @return The computed measure value.
	 */
	public final Double getValue() {
		return this.value;
	}

	/**
	 * Retrieve the index of the first considered object.
	 * @return The index of the first considered object.
	 */
	public final Integer getFirst() {
		return this.first;
	}

	/**
	 * Retrieve the index of the second considered object.
	 * @return The index of the second considered object.
	 */
	public final Integer getSecond() {
		return this.second;
	}
}
