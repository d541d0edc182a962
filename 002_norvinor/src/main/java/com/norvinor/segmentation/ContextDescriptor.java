package com.norvinor.segmentation;

import java.io.Serializable;

/**
 * Describes one context measure of the extracted objects: the background segment it is computed
 * on, the border width around each object and the accumulation progression.
 */
public final class ContextDescriptor implements Serializable {
	/**
	 * A fixed id keeps saved descriptors readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 4127395518044627701L;

	private String name;
	private Segment imagePath;
	private int windowSize;
	private int mode;

	public ContextDescriptor(String name, Segment imagePath, int windowSize, int mode) {
		this.name = name;
		this.imagePath = imagePath;
		this.windowSize = windowSize;
		this.mode = mode;
	}

	public final Segment getImagePath() {
		return imagePath;
	}

	/** Border width around each object, in pixels. */
	public final int getWindowSize() {
		return windowSize;
	}

	/** Progression type of the accumulation. */
	public final int getMode() {
		return mode;
	}

	@Override
	public final String toString() {
		// The name alone is the text shown when a descriptor is rendered.
		return name;
	}
}
