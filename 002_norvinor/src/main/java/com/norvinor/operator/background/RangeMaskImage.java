package com.norvinor.operator.background;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * Mask of the pixels whose bands all lie between their low and high values (a low value above the
 * high one selects the values outside the gap): such pixels are transparent, the others opaque
 * white, so the mask serves as the alpha of a composite that paints the selected pixels over.
 */
public final class RangeMaskImage extends PointOpImage {
	private double[] low;
	private double[] high;

	public RangeMaskImage(RenderedImage source, Map config, ImageLayout layout, double[] low, double[] high) {
		super(source, layout, config, true);
		this.low = low;
		this.high = high;
		// the layout's colour model has an alpha band the source's samples lack
		if (getColorModel().getNumComponents() != sampleModel.getNumBands())
			sampleModel = getColorModel().createCompatibleSampleModel(tileWidth, tileHeight);
	}

	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		RasterFormatTag[] formatTags = getFormatTags();
		RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0],
				getSourceImage(0).getColorModel());
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());
		byte[][] srcData = src.getByteDataArrays();
		int[] srcOffsets = src.getBandOffsets();
		byte[][] dstData = dst.getByteDataArrays();
		int[] dstOffsets = dst.getBandOffsets();
		int bands = Math.min(low.length, src.getNumBands());

		for (int y = 0; y < dst.getHeight(); y++) {
			for (int x = 0; x < dst.getWidth(); x++) {
				int srcPos = y * src.getScanlineStride() + x * src.getPixelStride();
				boolean inside = true;
				for (int b = 0; b < bands && inside; b++) {
					int v = srcData[b][srcOffsets[b] + srcPos] & 0xff;
					inside = low[b] <= high[b] ? v >= low[b] && v <= high[b] : v >= low[b] || v <= high[b];
				}
				int dstPos = y * dst.getScanlineStride() + x * dst.getPixelStride();
				for (int b = 0; b < dst.getNumBands(); b++)
					dstData[b][dstOffsets[b] + dstPos] = (byte) (inside ? 0 : 255);
			}
		}
		if (dst.isDataCopy())
			dst.copyDataToRaster();
	}
}
