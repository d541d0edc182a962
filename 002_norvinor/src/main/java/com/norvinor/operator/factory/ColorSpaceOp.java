package com.norvinor.operator.factory;

import com.norvinor.segmentation.RegionShape;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Factory entry that converts a colour image between the RGB and IHS colour spaces.
 */
public final class ColorSpaceOp extends ImageFactoryOp {
	final static private String[] options = { "None", "RGB to IHS", "IHS to RGB" };
	/**
	 * These names pair with the options by index and must equal registered operation names.
	 */
	final static private String[] operations = { null, "ConvertRGB2HLS", "ConvertHLS2RGB" };

	public ColorSpaceOp(ImageFactoryView gui) {
		super("Color Space", options, 1, gui);
	}

	@Override
	public final String getHelpEntry() {
		return "Color_Space";
	}

	/**
	 * An image the conversion does not apply to (not three bands) comes back unchanged.
	 */
	@Override
	public final PlanarImage process(PlanarImage image, PlanarImage secondSource) {
		int index = getJComboBoxOpList().getSelectedIndex();
		// Index 0 is "None" and -1 means no selection; both return the image unchanged.
		if (index < 1)
			return image;
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image);
		PlanarImage result = JAI.create(operations[index], pb, null);
		if (result == null)
			return image;
		return RegionShape.applyArea(imageFactoryView.getSelectedArea(), result);
	}
}
