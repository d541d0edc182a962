package com.norvinor.drawing;

import java.io.Serializable;

/**
 * A serializable object whose string representation is <code>null</code>.
 *
 */
public final class NullTextHolder implements Serializable {

	/**
	 * Gets the string representation of this object.
	 * @return always <code>null</code>.
	 */
	@Override
	public final String toString() {
		return null;
	}

	private static final long serialVersionUID = 8981787181933168333L;
}
