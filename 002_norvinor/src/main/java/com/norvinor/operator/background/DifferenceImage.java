/*
 * Computes a per-pixel, per-band difference of two byte images. It subtracts the second source
 * from the first, adds a fixed offset and clamps the result to 0..255. computeRect opens one
 * accessor for each source and one for the destination over the same rectangle. It walks band by
 * band, row by row and column by column with each accessor's own strides, then writes the bytes
 * back. Only byte data is handled, and other types throw.
 */
package com.norvinor.operator.background;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

public final class DifferenceImage extends PointOpImage {
	/**
	 * Added to every difference before clamping. With 128, equal pixels map to 128, so negative
	 * differences stay visible.
	 */
	private int offset;

	public DifferenceImage(Vector sources, ImageLayout imageLayout, Map config, int offset) {
		// The true flag asks JAI to cobble each source into a single raster covering the requested
		// area, so one accessor per source is enough.
		super(sources, imageLayout, config, true);
		this.offset = offset;
	}

	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		RasterAccessor destAccessor,source0Accessor,source1Accessor;
		int[] bandOffsets0,bandOffsets1,destBandOffsets;
		byte[][] source0Data,source1Data,destData;
		int src0LineStride, src0PixelStride, src1LineStride, src1PixelStride;
		
		int src0DataType = sources[0].getSampleModel().getDataType();

		switch (src0DataType) {
			case DataBuffer.TYPE_BYTE:
				RasterFormatTag[] formatTags = getFormatTags();
				// This is a point operation, so mapping the destination rectangle gives the same
				// area in both sources.
				source0Accessor = new RasterAccessor(
						sources[0], mapDestRect(destRect, 0),
						formatTags[0], getSourceImage(0).getColorModel());
				source1Accessor = new RasterAccessor(
						sources[1], mapDestRect(destRect, 0),
						formatTags[1], getSourceImage(1).getColorModel());
				// The destination accessor uses the third format tag, the one JAI builds for
				// the destination image.
				destAccessor =  new RasterAccessor(
						dest, destRect,
						formatTags[2], getColorModel());
				
				// The band count comes from source 0. Source 1 and the destination must have at
				// least as many bands, or the band arrays are indexed past their end.
				int bands = source0Accessor.getNumBands();
				int dwidth = destAccessor.getWidth();
				int dheight = destAccessor.getHeight();
				destData = destAccessor.getByteDataArrays();
				destBandOffsets = destAccessor.getBandOffsets();
				int dpixelStride = destAccessor.getPixelStride();
				int dlineStride = destAccessor.getScanlineStride();
				source0Data = source0Accessor.getByteDataArrays();
				bandOffsets0 = source0Accessor.getBandOffsets();
				src0PixelStride = source0Accessor.getPixelStride();
				src0LineStride = source0Accessor.getScanlineStride();
				source1Data = source1Accessor.getByteDataArrays();
				bandOffsets1 = source1Accessor.getBandOffsets();
				src1PixelStride = source1Accessor.getPixelStride();
				src1LineStride = source1Accessor.getScanlineStride();
				
				byte[] dData, src0Data, src1Data;

				for (int i = 0; i < bands; i++) {
					dData = destData[i]; src0Data = source0Data[i]; src1Data = source1Data[i]; 
					int b0 = bandOffsets0[i];
					int b1 = bandOffsets1[i];
					int bd = destBandOffsets[i];
					
					for (int j = 0; j < dheight; j++) {
						// Column positions restart from the row's start offsets. Those offsets
						// then advance by each line stride, since the three accessors may use
						// different strides.
						int pos0 = b0; int pos1 = b1; int dpos = bd;

						for (int k = 0; k < dwidth; k++) {
							// The mask 0xff reads the signed bytes as 0..255. With offset 0, 200
							// and 50 give 150, while 30 and 100 give -70, which clamps to 0. With
							// offset 128, 250 and 10 give 368, which clamps to 255.
							int diff = (src0Data[pos0]&0xff) - (src1Data[pos1]&0xff) + offset;
							dData[dpos] = (byte)(diff < 0 ? 0 : (diff > 255 ? 255 : diff));
							pos0 += src0PixelStride;
							pos1 += src1PixelStride;
							dpos += dpixelStride;
						}
						b0 += src0LineStride;
						b1 += src1LineStride;
						bd += dlineStride;
					}
				}
				// Pushes the bytes computed in the accessor's arrays into dest. Without this call
				// the results could be lost.
				destAccessor.copyDataToRaster();
				return;

			default:
				throw new RuntimeException(super.getClass().getName() + " "
						+ "does not implement computeRect" + " "
						+ "for int/short/float/double data");
		}
	}
}
