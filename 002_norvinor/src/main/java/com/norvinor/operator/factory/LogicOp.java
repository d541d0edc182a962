package com.norvinor.operator.factory;

import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 *
 * Applies a logical operation to one or two images.
 *
 */
public final class LogicOp extends ImageFactoryOp {

	private static String[] operations = {
		"None", "Or", "And", "Not (Invert)", "Xor"
	};

	/**
	 * Constructor for the LogicOp class.
	 *
	 * @param imageFactoryView
	 *            The host image factory view
	 */
	public LogicOp(final ImageFactoryView imageFactoryView) {
		/* Instantiate base class. */
		super(
			"Logic", operations, 2,
			imageFactoryView
		);
	}

	@Override
	public final String getHelpEntry() {
		return "Logic";
	}

	@Override
	public final PlanarImage process(
		final PlanarImage sourceImage1,
		final PlanarImage sourceImage2
	) {
		/* Get the selected operation. */
		String nam = this.getJComboBoxOpList().getSelectedItem().toString();
		// Index 3 is the one-source Not operation; the other entries are passed to JAI by name.
		boolean invert = nam.equals(operations[3]);

		/*
		 * Hide 2. image selection if Not is selected.
		 */
		if (invert) {
			// This must run after getJComboBoxOpList, which sets source 2 visibility from the
			// source count and would undo the change.
			this.imageFactoryView.setSource2Visible(false);
		} else {
			this.imageFactoryView.setSource2Visible(true);
		}
		PlanarImage img2 = sourceImage2;

		// If no operation is selected.
		if (nam.equals("None")) {
			// "None" returns the first source unchanged, but only after the visibility update
			// above.
			return sourceImage1;
		}

		/* Process and return the new image. */
		if (invert) {
			return invertImage(
				sourceImage1, this.imageFactoryView.getSelectedArea()
			);
		} else {
			/* Apply the selected region merge it, set image region and
			 * return. */
			return RegionShape.applyArea(
				this.imageFactoryView.getSelectedArea(), JAI.create(
					nam,
					BinaryOp.buildBlock(sourceImage1, img2),
					null
				)
			);
		}
	}

	/**
	 * [Invert the source image. Source can be binary or gray level image].
	 *
	 * @param sourceImage
	 *            The source image
	 * @param selectedArea
	 *            The selected area
	 * @return [PlanarImage The invert image]
	 */
	public static PlanarImage invertImage(
		final PlanarImage sourceImage,
		final RegionShape selectedArea
	) {
		/* Create parameter block. */
		final ParameterBlock pb = new ParameterBlock();
		pb.addSource(sourceImage);
		/* Get the image type. */
		boolean binary = false;
		// Binary images use "NotBinary" and other images use "Not"; a null source goes to "Not".
		if (
	        sourceImage != null
		 && ImageUtil.isBinary(sourceImage.getSampleModel())
		) {
			binary = true;
		}
		/* If it is a binary image. */
		if (binary) {
			/* Apply the selected region merge it, set image region and
			 * return. */
			return RegionShape.applyArea(
				selectedArea, JAI.create("NotBinary", pb, null)
			);
		} else {
			/* Apply the selected region merge it, set image region and
			 * return. */
			return RegionShape.applyArea(
				selectedArea, JAI.create("Not", pb, null)
			);
		}
	}
}
