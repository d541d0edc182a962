package com.norvinor.operator.background;

import java.awt.image.RenderedImage;
import java.util.Map;

import javax.media.jai.ImageLayout;

/**
 * Mask of the pixels whose bands all lie between their low and high values (a low value above the
 * high one selects the values outside the gap): such pixels are transparent, the others opaque
 * white, so the mask serves as the alpha of a composite that paints the selected pixels over.
 */
public final class RangeMaskImage extends ColorThresholdImage {

	public RangeMaskImage(RenderedImage source, Map config, ImageLayout layout, double[] low, double[] high) {
		super(source, config, layout, low, high);
		// the layout's colour model has an alpha band the source's samples lack
		if (getColorModel().getNumComponents() != sampleModel.getNumBands())
			sampleModel = getColorModel().createCompatibleSampleModel(tileWidth, tileHeight);
	}

	protected int sample(boolean inside) {
		// These values invert the superclass's 1 and 0. Selected pixels get 0, which is
		// transparent; the others get 255, which is opaque white. Every band, alpha included, is
		// written.
		return inside ? 0 : 255;
	}
}
