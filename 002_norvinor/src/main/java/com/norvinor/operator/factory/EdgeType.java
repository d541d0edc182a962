package com.norvinor.operator.factory;

import javax.media.jai.KernelJAI;

/**
 * Gradient operators of the gradient filtering entry: a horizontal and a vertical kernel each.
 */
public enum EdgeType {
	NONE("None", null, null),
	/**
	 * The arrays are row-major. The first kernel responds to change along x, the second to change
	 * along y.
	 */
	SOBEL("Sobel", new float[] { -1, 0, 1, -2, 0, 2, -1, 0, 1 }, new float[] { -1, -2, -1, 0, 0, 0, 1, 2, 1 }),
	PREWITT("Prewitt", new float[] { -1, 0, 1, -1, 0, 1, -1, 0, 1 }, new float[] { -1, -1, -1, 0, 0, 0, 1, 1, 1 });

	private final String title;
	private final float[] horizontal;
	private final float[] vertical;

	private EdgeType(String title, float[] horizontal, float[] vertical) {
		this.title = title;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public static Object[] getEdgeTypes() {
		return values();
	}

	/** The horizontal and the vertical 3x3 kernels. */
	public KernelJAI[] getKernels() {
		// NONE must not reach this, because its arrays are null. The origin (1,1) centres each 3x3
		// kernel.
		return new KernelJAI[] { new KernelJAI(3, 3, 1, 1, horizontal), new KernelJAI(3, 3, 1, 1, vertical) };
	}

	@Override
	public String toString() {
		return title;
	}
}
