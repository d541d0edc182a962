/*
 * Shows a choice of arithmetic operations. Unless "None" is selected, it runs the JAI operation
 * named by the selected text on both sources, using a parameter block from BinaryOp.buildBlock,
 * and keeps only the view's selected area.
 */
package com.norvinor.operator.factory;

import com.norvinor.segmentation.RegionShape;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public final class ArithmeticOp extends ImageFactoryOp {
	final static private String[] options = { "None", "Add", "Subtract",
			"Multiply", "Divide"};

	public ArithmeticOp(ImageFactoryView gui) {
		super("Arithmetic", options, 2, gui);
	}

	@Override
	public final String getHelpEntry() {
		return "Arithmetic";
	}

	@Override
	public final PlanarImage process(PlanarImage image, PlanarImage secondSource) {
		String opName = getJComboBoxOpList().getSelectedItem().toString();

		// "None" returns the first source as it is. No block is built and the second source is
		// never read.
		if (opName.equals("None"))
			return image;
		// Apply the selected operation to both sources.
		RenderedOp op = JAI.create(opName, BinaryOp.buildBlock(image,
				secondSource), null);
		return RegionShape.applyArea(imageFactoryView.getSelectedArea(), op);
	}
}
