package com.norvinor.operator.factory;

import javax.media.jai.KernelJAI;

/**
 * Preset convolution filters used outside the classic filtering entry.
 */
public enum FilterType {
	GAUSSIAN5;

	public KernelJAI getKernel() {
		// A new kernel is built on every call.
		return ClassicFilterOp.createGaussianKernel("Gaussian (5x5)", 5, 5).toKernelJAI();
	}
}
