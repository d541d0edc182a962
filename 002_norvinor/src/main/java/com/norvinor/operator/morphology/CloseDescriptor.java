package com.norvinor.operator.morphology;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: CloseDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：闭运算描述
*/
public final class CloseDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {
 
	private static String[][] resourceStrings = { { "GlobalName", "Close" },
			{ "LocalName", "Close" } };

	private static String[] sourceNames = { "rendered" };

	/**
	 * Constructor.
	 */
	public CloseDescriptor() {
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
			// A five-parameter block of width, height, xOrigin, yOrigin and int[] elements is
			// rebuilt as a KernelJAI so that Dilate and Erode receive one kernel parameter.
			KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
					pb.getIntParameter(1), // height
					pb.getIntParameter(2), // xOrigin
					pb.getIntParameter(3), // yOrigin
					MorphErodeDescriptor.toFloatArray((int[]) pb.getObjectParameter(4))); // floatKernelData

			// The raw parameters are removed so the block holds only the kernel.
			pb.removeParameters();
			pb.add(kj);
		}

		// Closing is a dilation followed by an erosion; the same pb is reused, so its source is
		// replaced by the dilated image before Erode is called.
		pb.setSource(JAI.create("Dilate", pb, null), 0);

		return JAI.create("Erode", pb, null);
	}
}
