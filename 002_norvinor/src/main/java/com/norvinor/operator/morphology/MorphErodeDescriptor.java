package com.norvinor.operator.morphology;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: MorphErodeDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description： 腐蚀算子描述
*/
public final class MorphErodeDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
 
	private static String[][] resourceStrings = { { "GlobalName", "MorphErode" }, { "LocalName", "MorphErode" } };

	private static String[] sourceNames = { "rendered" };

	/**
	 * Constructor.
	 */
	public MorphErodeDescriptor() {
		super(resourceStrings, sourceNames, 1, null, null, null, null);
	}
 
	/**
	 * Accepts a KernelJAI or five raw kernel values and delegates to the registered Erode
	 * operation.
	 */
	public final RenderedImage create(ParameterBlock pb, RenderingHints hints) {
		// 如果nParams == 5 ，说明调用方法是 create(int width, int height, int xOrigin,
		// int yOrigin, int[] elements) 得到的pb，需要将其调整为
		// create(KernelJAI) 得到的pb
		if (pb.getNumParameters() == 5) {
			KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
					pb.getIntParameter(1), // height
					pb.getIntParameter(2), // xOrigin
					pb.getIntParameter(3), // yOrigin
					toFloatArray((int[]) pb.getObjectParameter(4))); // floatKernelData

			// The raw parameters are replaced by the single kernel that Erode expects.
			pb.removeParameters();
			pb.add(kj);
		}

		return JAI.create("Erode", pb, null);
	}

	/** Converts the elements of the given integer array to floats. */
	public static float[] toFloatArray(int[] intArray) {
		float[] floatArray = new float[intArray.length];
		for (int i = 0; i < floatArray.length; i++) {
			floatArray[i] = intArray[i];
		}
		return floatArray;
	}
}
