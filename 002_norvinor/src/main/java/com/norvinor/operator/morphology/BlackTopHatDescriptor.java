package com.norvinor.operator.morphology;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: BlackTopHatDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：黑色礼帽算子描述
*/
public final class BlackTopHatDescriptor extends OperationDescriptorImpl
		implements RenderedImageFactory {
 
	private static String[][] resourceStrings = {
			{ "GlobalName", "BlackTopHat" }, { "LocalName", "BlackTopHat" } };

	private static String[] sourceNames = { "rendered" };

	/**
	 * Constructor.
	 */
	public BlackTopHatDescriptor() {
		super(resourceStrings, sourceNames, 1, null, null, null, null);
	}

	/**
	 * Create a rendered operation.
	 * @param pb The ParameterBlock
	 * 
	 */
	public final RenderedImage create(ParameterBlock pb, RenderingHints hints) {
		// 如果nParams == 5 ，说明调用方法是 create(int width, int height, int xOrigin,
		// int yOrigin, int[] elements) 得到的pb，需要将其调整为
		// create(KernelJAI) 得到的pb
		if (pb.getNumParameters() == 5) {
			// A five-parameter block is rebuilt as one KernelJAI so the downstream operations
			// receive a single kernel parameter.
			KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
					pb.getIntParameter(1), // height
					pb.getIntParameter(2), // xOrigin
					pb.getIntParameter(3), // yOrigin
					MorphErodeDescriptor.toFloatArray((int[]) pb
							.getObjectParameter(4))); // floatKernelData

			pb.removeParameters();
			pb.add(kj);
		}

		// 结构元素arg对源图像src做Closing，然后结果减去原图像得black top-hat
		// 的值
		RenderedImage src = pb.getRenderedSource(0);

		// Dilate followed by Erode on the same pb gives the closing.
		pb.setSource(JAI.create("Dilate", pb, null), 0);

		ParameterBlock sPb = new ParameterBlock();
		sPb.addSource(JAI.create("Erode", pb, null));
		sPb.addSource(src);

		// Closing minus the original image gives the black top-hat.
		return JAI.create("Subtract", sPb, null);
	}
}
