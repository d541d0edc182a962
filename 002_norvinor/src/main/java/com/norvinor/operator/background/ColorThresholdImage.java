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
 * Binary image of the pixels whose bands all lie between their low and high values: 1 inside, 0
 * outside. A low value above the high value selects the band's values outside the gap, as the
 * inverse thresholds do. Only byte sources are handled.
 */
public class ColorThresholdImage extends PointOpImage {
	private double[] low;
	private double[] high;

	public ColorThresholdImage(RenderedImage source, Map config, ImageLayout layout, double[] low, double[] high) {
		// Setting cobbleSources to true hands computeRect a single source raster covering the
		// whole rectangle.
		super(source, layout, config, true);
		this.low = low;
		this.high = high;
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
		// the arrays give the bands to test, one value each
		int bands = Math.min(low.length, src.getNumBands());

		for (int y = 0; y < dst.getHeight(); y++) {
			for (int x = 0; x < dst.getWidth(); x++) {
				int srcPos = y * src.getScanlineStride() + x * src.getPixelStride();
				boolean inside = true;
				// The test stops at the first band out of range.
				for (int b = 0; b < bands && inside; b++) {
					// The mask reads the byte as 0..255, not as a signed value.
					int v = srcData[b][srcOffsets[b] + srcPos] & 0xff;
					// Worked example: low 200 and high 50 keep v >= 200 or v <= 50. Equal values
					// keep that single level.
					inside = low[b] <= high[b] ? v >= low[b] && v <= high[b] : v >= low[b] || v <= high[b];
				}
				int dstPos = y * dst.getScanlineStride() + x * dst.getPixelStride();
				// Every destination band gets the same value.
				for (int b = 0; b < dst.getNumBands(); b++)
					dstData[b][dstOffsets[b] + dstPos] = (byte) sample(inside);
			}
		}
		// When the accessor worked on a copy, the results must be written back or they are lost.
		if (dst.isDataCopy())
			dst.copyDataToRaster();
	}

	/** The value written to every band of a pixel inside or outside the range. */
	protected int sample(boolean inside) {
		return inside ? 1 : 0;
	}
}
