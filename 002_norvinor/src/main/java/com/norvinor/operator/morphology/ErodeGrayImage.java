/*
 * Computes gray-level erosion of byte images as an AreaOpImage. Each output sample is the minimum,
 * over the nonzero kernel cells, of the matching source sample minus that cell's value, clamped to
 * 0..255. The constructor sets up padding and a truncated int copy of the kernel. computeRect maps
 * the destination tile to its padded source area and runs erodeBands for byte data.
 */
package com.norvinor.operator.morphology;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.AreaOpImage;
import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.KernelJAI;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * 灰度腐蚀
 * 
  *@ClassName: ErodeGrayImage
  *@PackageName: com.norvinor.operator.morphology
 */
public final class ErodeGrayImage extends AreaOpImage {
	private int kernelWidth;
	private int kernelHeight;
	private int[] kernel;

	public ErodeGrayImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout, KernelJAI kernel) {

		// Kernel paddings make the source area mapped for each tile cover every output pixel's
		// full window, with the extender filling pixels past the image edge.
		super(source, layout, config, true, extender, kernel.getLeftPadding(), kernel.getRightPadding(),
				kernel.getTopPadding(), kernel.getBottomPadding());

		this.kernelWidth = kernel.getWidth();
		this.kernelHeight = kernel.getHeight(); 

		float[] floatKernelData = kernel.getKernelData();
		this.kernel = new int[floatKernelData.length];
		for (int i = 0; i < floatKernelData.length; i++) {
			// Casting truncates toward zero, so 1.6 gives 1 and any value between -1 and 1 gives
			// 0, which erodeBands then ignores.
			this.kernel[i] = (int) floatKernelData[i];
		}
	}

	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {

		RasterFormatTag[] formatTags = getFormatTags(); 
		 
		Raster source = sources[0]; 
		Rectangle srcRect = mapDestRect(destRect, 0); 
		  
		RasterAccessor src = new RasterAccessor(source, srcRect, formatTags[0], getSourceImage(0).getColorModel()); 
		  
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel()); 
		   
		  switch (dst.getDataType()) { 
		    case DataBuffer.TYPE_BYTE: 
		      erodeBands(src, dst); 
		      break; 
		    default: 
		      break; 
		  } 
		  
		  // Results computed into a copied array are written to dest only here.
		  if (dst.isDataCopy()) { 
		    dst.clampDataArrays(); 
		    dst.copyDataToRaster(); 
		  } 
	}

	private void erodeBands(RasterAccessor src, RasterAccessor dst) {
		int dstWidth = dst.getWidth();
		int dstHeight = dst.getHeight();
		int numBands = dst.getNumBands();
		int[] dstBandOffsets = dst.getBandOffsets();
		int dstPixelStride = dst.getPixelStride();
		int dstScanlineStride = dst.getScanlineStride();
		int[] srcBandOffsets = src.getBandOffsets();
		int srcPixelStride = src.getPixelStride();
		int srcScanlineStride = src.getScanlineStride();
		byte srcData[][] = src.getByteDataArrays();
		byte dstData[][] = dst.getByteDataArrays();

		for (int b = 0; b < numBands; b++) {
			byte[] dstBand = dstData[b];
			byte[] srcBand = srcData[b];
			int srcScanlineOffset = srcBandOffsets[b];
			int dstScanlineOffset = dstBandOffsets[b];
			for (int dstY = 0; dstY < dstHeight; dstY++) {

				int srcPixelOffset = srcScanlineOffset;
				int dstPixelOffset = dstScanlineOffset;
				for (int x = 0; x < dstWidth; x++) {
					int min = Integer.MAX_VALUE;
					int kernelOffset = 0;
					// off starts at the window's top-left, since the source area begins padding
					// pixels above and left of the output pixel.
					int off = srcPixelOffset;
					for (int kernelY = 0; kernelY < kernelHeight; kernelY++) {

						int kernelPixelOffset = off;
						for (int kernelX = 0; kernelX < kernelWidth; kernelX++) {
							// Zero cells are outside the structuring element; with no nonzero
							// cell, min stays Integer.MAX_VALUE and the output becomes 255.
							if (kernel[kernelOffset + kernelX] != 0) {
								int tmpValue = (srcBand[kernelPixelOffset] & 0xff) - kernel[kernelOffset + kernelX];
								if (min > tmpValue) {
									min = tmpValue;
								}
							}
							kernelPixelOffset += srcPixelStride;
						}

						kernelOffset += kernelWidth;
						off += srcScanlineStride;
					}
					// Example: samples 5 and 40 under kernel values 10 and 1 give -5 and 39, so
					// the minimum -5 is clamped to 0.
					int p = min < 0 ? 0 : min > 255 ? 255 : min;
					dstBand[dstPixelOffset] = (byte) p;

					srcPixelOffset += srcPixelStride;
					dstPixelOffset += dstPixelStride;
				}
				srcScanlineOffset += srcScanlineStride;
				dstScanlineOffset += dstScanlineStride;
			}
		}
	}

}
