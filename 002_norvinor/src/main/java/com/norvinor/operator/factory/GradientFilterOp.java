/*
 * Gradient-magnitude edge filtering: the combo box lists EdgeType entries, and process runs JAI's
 * gradientmagnitude on the input with the selected entry's kernels, then applies the selected
 * area.
 */
package com.norvinor.operator.factory;

import com.norvinor.segmentation.RegionShape;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;

public final class GradientFilterOp extends ImageFactoryOp
{
	public GradientFilterOp(ImageFactoryView imageFactoryView)
	{
		super("Gradient Filtering", EdgeType.getEdgeTypes(), 1, imageFactoryView);
	}

	public String getHelpEntry()
	{
		return "Gradient_Filtering";
	}

	public PlanarImage process(PlanarImage imageIn, PlanarImage roiIn)
	{
		int index = getJComboBoxOpList().getSelectedIndex();

		PlanarImage dest = imageIn;
		// Index 0, the first EdgeType entry, means no filtering and returns the input unchanged.
		if (index != 0)
		{
			// Apply Edge detection
			EdgeType gKernel = (EdgeType) getJComboBoxOpList().getSelectedItem();

			dest = applyGradientMagnitude(imageIn, gKernel.getKernels(), imageFactoryView.getSelectedArea());
		}

		return dest;
	}

	/**
	 * Uses only the first two kernels of the array; JAI combines their two responses per pixel as
	 * sqrt(a² + b²).
	 */
	public static PlanarImage applyGradientMagnitude(PlanarImage imageIn, KernelJAI[] gKernelArray,
			RegionShape selectedArea)
	{
		ParameterBlock pb = new ParameterBlock();
		PlanarImage dest;

		pb.addSource(BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(imageIn)));
		pb.add(gKernelArray[0]);
		pb.add(gKernelArray[1]);

		dest = JAI.create("gradientmagnitude", pb, null);

		return RegionShape.applyArea(selectedArea, dest);
	}
}
