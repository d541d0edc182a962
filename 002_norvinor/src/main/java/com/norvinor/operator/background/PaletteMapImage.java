/*
 * Replaces each byte pixel with its nearest palette colour, measured by the sum of absolute band
 * differences. An optional mask limits where pixels are written. When a mask is set, computeRect
 * shrinks the destination rectangle to its overlap with the mask and skips pixels outside the
 * mask's shape, leaving them as dest already holds them. If the mask does not overlap the
 * rectangle at all, nothing is computed. Other data types throw.
 */
package com.norvinor.operator.background;

import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

public final class PaletteMapImage extends PointOpImage {
	/**
	 * Indexed [colour][band] and holding values in 0..255. Each value is truncated when written,
	 * so 63.75 is stored as 63.
	 */
	private double[][] palette;
	private RegionShape mask = null;

	public PaletteMapImage(RenderedImage source0, ImageLayout layout, Map config,
			double[][] palette, RegionShape mask) {
		super(source0, layout, config, true);
		this.palette = palette;
		this.mask = mask;
	}

	/**
	 * Replaces each source pixel by the nearest palette colour
	 * (sum of absolute band differences).
	 */
	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		Rectangle maskRect;
		boolean maskRender = false;
		// With no mask, or a mask that misses this rectangle, destRect stays as it is and
		// maskRender stays false. Otherwise the work is confined to the overlap.
		if (this.mask == null || (maskRect = destRect.intersection(this.mask)).width < 1
				|| maskRect.height < 1) {
		} else {
			destRect = maskRect;
			maskRender = true;
		}

		// Create an accessor for the source data.
		RasterFormatTag[] tags = getFormatTags();
		// Built after destRect may have shrunk, so source and destination cover the same area.
		RasterAccessor src = new RasterAccessor(sources[0],
				mapDestRect(destRect, 0), tags[0], getSourceImage(0)
						.getColorModel());

		// Create an accessor for the destination data.
		RasterAccessor dst = new RasterAccessor(dest, destRect, tags[1],
				getColorModel());

		// Retrieve format information about the data.
		int nbands = src.getNumBands();
		int dwidth = dst.getWidth();
		int dheight = dst.getHeight();

		switch (dst.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			byte bdata[][] = dst.getByteDataArrays();
			// A mask that does not overlap this rectangle leaves the destination unwritten; only a
			// copied buffer is pushed back.
			if (this.mask != null && !maskRender) {
				if (dst.isDataCopy()) {
					dst.copyDataToRaster();
				}
				return;
			}

			int[] dstBandOffsets = dst.getBandOffsets();
			int dstPixelStride = dst.getPixelStride();
			int dstLineStride = dst.getScanlineStride();
			byte[][] srcBandData = src.getByteDataArrays();
			int[] srcBandOffsets = src.getBandOffsets();
			int srcPixelStride = src.getPixelStride();
			int srcLineStride = src.getScanlineStride();
			int[] srcPixels = new int[nbands];
			int dstIndex;
			int srcIndex;
			Shape sel = this.mask == null ? null : this.mask.toShape();
			for (int y = 0; y < dheight; y++) {
				for (int x = 0; x < dwidth; x++) {
					if (sel != null
							&& !sel.contains(x + destRect.x, y + destRect.y)) {
						// Pixels outside the mask's shape are skipped entirely.
						continue;
					}
					srcIndex = srcLineStride * y + srcPixelStride * x;
					for (int k = 0; k < nbands; k++) {
						srcPixels[k] = ((int) srcBandData[k][srcBandOffsets[k] + srcIndex]) & 0xFF;
					}

					// compute distances to all colors in palette
					double diff = Double.MAX_VALUE;
					int idx = 0;
					// A tie keeps the earlier palette entry because the test is strict. For the
					// pixel (10,20,30), entry (0,0,0) scores 60 and entry (255,255,255) scores
					// 690, so it maps to black.
					for (int j = 0; j < palette.length; j++) {
						double sum = 0;
						for (int k = 0; k < nbands; k++) {
							double d = palette[j][k] - srcPixels[k];
							sum += Math.abs(d);
						}
						if (sum < diff) {
							diff = sum;
							idx = j;
						}
					}

					dstIndex = dstLineStride * y + dstPixelStride * x;
					for (int k = 0; k < nbands; k++) {
						// The cast goes through int to byte, so 200.0 is stored as -56, which
						// reads back as 200 unsigned.
						bdata[k][dstBandOffsets[k] + dstIndex] = (byte) palette[idx][k];
					}
				}
			}
			// Results reach the raster only if the accessor worked on a copy of its data.
			if (dst.isDataCopy()) {
				dst.copyDataToRaster();
			}
			return;

		default:
			throw new RuntimeException(super.getClass().getName() + " "
					+ "does not implement computeRect" + " "
					+ "for int/short/float/double data");
		}
	}
}
