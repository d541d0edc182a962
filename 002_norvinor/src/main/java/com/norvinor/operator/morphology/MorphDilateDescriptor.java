/*
 * Forwards a dilation request to JAI's Dilate. A five-parameter block (width, height, x origin, y
 * origin, int elements) is first rewritten in place into a block holding one KernelJAI, with the
 * ints converted to floats. A block with any other parameter count is passed through as is. The
 * hints argument is not used; Dilate is created with null hints.
 */
package com.norvinor.operator.morphology;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: MorphDilateDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description： 膨胀描述
*/
public final class MorphDilateDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
 
	private static String[][] resourceStrings = { { "GlobalName", "MorphDilate" }, { "LocalName", "MorphDilate" } };

	private static String[] sourceNames = { "rendered" };

	/**
	 * Constructor.
	 */
	public MorphDilateDescriptor() {
		super(resourceStrings, sourceNames, 1, null, null, null, null);
	}
 
	public final RenderedImage create(ParameterBlock pb, RenderingHints hints) {

		if (pb.getNumParameters() == 5) {
			KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
					pb.getIntParameter(1), // height
					pb.getIntParameter(2), // xOrigin
					pb.getIntParameter(3), // yOrigin
					MorphErodeDescriptor.toFloatArray((int[]) pb
							.getObjectParameter(4))); // floatKernelData

			pb.removeParameters();
			pb.add(kj);
		}
		return JAI.create("Dilate", pb, null);
	}
}
