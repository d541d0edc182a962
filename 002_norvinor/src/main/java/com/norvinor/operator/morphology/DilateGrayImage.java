/*
 * Computes gray-level dilation of byte images tile by tile as an AreaOpImage. Each output sample
 * is the maximum, over the nonzero kernel cells, of the matching source sample plus that cell's
 * value, clamped to 0..255. The constructor pads the source by the kernel's paddings and stores
 * the kernel as truncated ints. computeRect wraps both rasters in RasterAccessors, runs
 * dilateBands for byte data, and copies the results back when the accessor worked on a copy.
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
*@ClassName: DilateGrayImage
*@PackageName: com.norvinor.operator.morphology
*@description： 灰度膨胀
*/
public final class DilateGrayImage extends AreaOpImage {
	/** Structure elements for Dilate operation. */ 
	private int kernelWidth;
	private int kernelHeight;
	private int[] kernel;

	public DilateGrayImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout, KernelJAI kernel) {

		// Padding the source by the kernel makes mapDestRect return a source area that holds every
		// destination pixel's whole kernel window, with edge pixels supplied by the extender.
		super(source, layout, config, true, extender, kernel.getLeftPadding(), kernel.getRightPadding(), kernel.getTopPadding(), kernel.getBottomPadding());

		this.kernelWidth = kernel.getWidth();
		this.kernelHeight = kernel.getHeight(); 

		float[] floatKernelData = kernel.getKernelData();
		this.kernel = new int[floatKernelData.length];
		// The cast truncates toward zero, so 2.7 becomes 2 and 0.9 becomes 0, and a cell that ends
		// up 0 is skipped by dilateBands.
		for (int i = 0; i < floatKernelData.length; i++) {
			this.kernel[i] = (int) floatKernelData[i];
		}
	}

	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) { 
		// 得到图像的尺寸和各个层的格式
		RasterFormatTag[] formatTags = getFormatTags(); 
		// 求得用于计算的源图像块和源区域
		Raster source = sources[0]; 
		Rectangle srcRect = mapDestRect(destRect, 0); 
		// get AreaOpImage 的accessor 
		RasterAccessor src = new RasterAccessor(source, srcRect, formatTags[0], getSourceImage(0).getColorModel()); 

		//构造一个dst accessor
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel()); 
		// Only byte data is computed; for any other type nothing is written to dst.
		switch (dst.getDataType()) { 
		case DataBuffer.TYPE_BYTE: 
		      dilateBands(src, dst); 
		      break; 
		default: 
		      break; 
		} 
		// 将数据写到tile中去 
		if (dst.isDataCopy()) { 
		    // When the accessor worked on a copied array, the results reach dest only through this
		    // copy back.
		    dst.clampDataArrays(); 
		    dst.copyDataToRaster(); 
		} 
	}

	private void dilateBands(RasterAccessor src, RasterAccessor dst) {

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

		for (int b = 0; b < numBands; b++) {// bands
			byte[] dstBand = dstData[b];
			byte[] srcBand = srcData[b];
			int srcScanlineOffset = srcBandOffsets[b];
			int dstScanlineOffset = dstBandOffsets[b];
			for (int dstY = 0; dstY < dstHeight; dstY++) {

				int srcPixelOffset = srcScanlineOffset;
				int dstPixelOffset = dstScanlineOffset;

				for (int x = 0; x < dstWidth; x++) {
					// 取得核矩阵中像素加上核值后的最大值
					int max = Integer.MIN_VALUE;
					int kernelOffset = 0;
					// srcPixelOffset is the top-left of this pixel's kernel window, because the
					// source area starts padding pixels above and to the left of the destination
					// pixel.
					int off = srcPixelOffset;
					for (int kernelY = 0; kernelY < kernelHeight; kernelY++) {

						int kernelPixelOffset = off;

						for (int kernelX = 0; kernelX < kernelWidth; kernelX++) {
							// Kernel cell (kernelX, kernelY) pairs with the source sample at the
							// same offset in the window; if every cell is zero, max stays
							// Integer.MIN_VALUE and the output becomes 0.
							if (kernel[kernelOffset + kernelX] != 0) {
								int tmpValue = (srcBand[kernelPixelOffset] & 0xff)
										+ kernel[kernelOffset + kernelX];

								if (max < tmpValue) {
									max = tmpValue;
								}
							}
							kernelPixelOffset += srcPixelStride;
						}

						kernelOffset += kernelWidth;
						off += srcScanlineStride;
					}
					// Example: window samples 250 and 100 under kernel values 10 and 1 give 260
					// and 101, so 260 is clamped to 255.
					int p = max < 0 ? 0 : max > 255 ? 255 : max;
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
