package com.norvinor.measure;

import com.norvinor.segmentation.PipelineStep;

/**
 * A pipeline step whose descriptor values can be computed on demand from the descriptor dialog.
 */
public abstract class ComputableDescriptor extends PipelineStep {
	/**
	 * Compute the values of this descriptor.
	 */
	public abstract void computeValues();
}
