package com.norvinor.operator.descriptors;

import com.norvinor.measure.Histogram2;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

public final class DistanceMarkersOperation extends TileNeighborOpImage {

	//the histogram bins of the distances
	private int[] thresholds;
	private short[] sourcePixelX;
	private short[] sourcePixelY;
	private int[] offsets;
	//the number of distance levels, the largest distance of the tile if not positive
	private int maxEdm = 0;
	
	//distance mask of a 5x5 neighbourhood: weights, row and column offsets;
	//the arrays are built but not kept
	static {
		// These arrays are local to the static block and are never stored, so nothing in the class
		// uses them.
		int[] weights = {92, 82, 92, 92, 92, 82, 82, 92, 92, 92, 82, 92, 58, 41, 58, 41, 41, 58, 41, 58};
		int[] rowOffsets = {-2, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 2, -1, -1, -1, 0, 0, 1, 1, 1};
		int[] columnOffsets = {-1, 0, 1, -2, 2, -2, 2, -2, 2, -1, 0, 1, -1, 0, 1, -1, 1, -1, 0, 1};
	}
	
	public DistanceMarkersOperation(RenderedImage source,
			ImageLayout gridOpLayout, Map gridOpHints, List list,
			RegionShape area, int maxEdm)
	{
		super(source, gridOpLayout, gridOpHints, list, area);
		
		// A value of zero or below makes each tile use its largest source value instead.
		this.maxEdm = maxEdm;
		setProperty("tiled framework", true);
	}
	
	/**
	 * The actual computation of a destination rectangle tile. The source
	 * distances are copied into the tile data and the distance levels are
	 * grown; each pixel that stays between 0 and 255 gets the inverted source
	 * value, all others become 0.
	 * 
	 * @param sources
	 *            data sources
	 * @param dest
	 *            Raster where the data is computed
	 * @param destRect
	 *            Rectangle region of destination image holding the data
	 */
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		RasterAccessor s = null;
		RasterAccessor d = null;
		
		//maybe the destRect is smaller, because of the maxium search area
		boolean clipped = false;
		if (region != null) {
			Rectangle r = destRect.intersection(region);
			if (r.width >= 1 && r.height >= 1) {
				clipped = true;
				destRect = r;
			}
		}
		
		RasterFormatTag srcFormat = null;
		RasterFormatTag dstFormat = null;
		RasterFormatTag[] formatTags = getFormatTags();
		// The source tag is built from the source sample model rather than taken from
		// getFormatTags.
		srcFormat = new RasterFormatTag( getSourceImage(0).getSampleModel(),
                RasterAccessor.findCompatibleTag(null, getSourceImage(0).getSampleModel()));
		RasterAccessor srcAccessor = new RasterAccessor(
				sources[0], 
				mapDestRect(destRect, 0),
				srcFormat, 
				getSourceImage(0).getColorModel());
		
		s = srcAccessor;
		
		dstFormat = formatTags[1];


		RasterAccessor dstAccessor = new RasterAccessor(
				dest,
				destRect,
				dstFormat,
				getColorModel());


		d = dstAccessor;

		// The data type is checked on the source accessor, unlike the border operation which
		// checks the destination.
		switch (s.getDataType()) {
			case DataBuffer.TYPE_BYTE:
				cacheAccessor(d);
				
				//not necessary to process the grid/image, if the image is not computable in the area
				//but only when computing the whole image, otherwise, grid search is mandatory
				if (region != null && clipped == false) {
					//copy data back
					if (d.isDataCopy())
						d.copyDataToRaster();
					break;
				}
				
				byte[] rawGrayImage = srcAccessor.getByteDataArrays()[0];
				int bandOffset = srcAccessor.getBandOffsets()[0];
				int pixelStride = srcAccessor.getPixelStride();
				int stride = srcAccessor.getScanlineStride();
				
				//copy the source values into the tile data
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						data[y * width + x] =  rawGrayImage[bandOffset + x * pixelStride + y * stride];
					}
				}
				
				final int xRectOffset = XToTileX(destRect.x) - super.getMinTileX();
				final int yRectOffset = YToTileY(destRect.y) - super.getMinTileY();
				
				//without a given maximum, the largest distance of the tile is used
				int tileMaxEdm = maxEdm;
				if (tileMaxEdm <= 0) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							int edm;
							if ((edm = (data[bandOffset + x * pixelStride + y * scanlineStride] & 0xFF)) > tileMaxEdm)
								tileMaxEdm = edm;
						}
					}
				}
				simpleEDM(data, width, height, tileMaxEdm);
				
				//edm -> gray value result image
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int pos = bandOffset + x * pixelStride + y * scanlineStride;
						int edm;
						// Pixels grown to 255 and background 0 both become 0; the others get the
						// inverted source, e.g. 40 becomes 215.
						if ((edm = (data[pos] & 0xFF)) > 0 && edm < 255)
							data[pos] = (byte) (255 - (rawGrayImage[bandOffset + x * pixelStride + y * stride] & 0xFF));
						else
							data[pos] = 0;
					}
				}
				
				if (d.isDataCopy()) {
					d.clampDataArrays();
					d.copyDataToRaster();
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}
	}
	
	/**
	 * Grows the distance levels from the highest down: a pixel of a level
	 * next to a pixel of a higher level is set to 255, repeated until the
	 * level gains no more pixels.
	 */
	private void simpleEDM(byte[] data, int width, int height, int maxDm) {
		
		Histogram2 h = new Histogram2(256, 0.0, 255.0);
		
		//first, sort density values into histogram
		int x, y;
		for (y = 0; y < height; y++) {
			for (x = 0; x < width; x++) {
				h.add(data[y * width + x]&0xFF);
			}
		}
		
		thresholds = h.getBins();
		// Object pixels exclude values 0 and 255; e.g. 100 pixels with 60 zeros and 5 at 255 give
		// 35 slots.
		int numObjPix = data.length - thresholds[0] - thresholds[thresholds.length - 1];
		
		this.sourcePixelX = new short[numObjPix];
		this.sourcePixelY = new short[numObjPix];
		
		int minPos = 0;
		
		// Offsets start each level's block in the coordinate arrays; level p starts after the
		// counts of levels 1 to p-1.
		offsets = new int[maxDm];
		for (int odm = 1; odm < maxDm; odm++) {
			offsets[odm] = minPos;
			minPos += thresholds[odm];
		}
		
		//write raster.data into separate list
		int[] bins = new int[maxDm];
		int p;
		for (int oy = 0; oy < height; oy++) {
			for (int ox = 0; ox < width; ox++) {
				// Only values from 1 to maxDm-1 are listed; higher values are never grown.
				if ((p = data[ox + oy * width]&0xFF) > 0 && p < maxDm) {
					int pos = offsets[p] + bins[p];
					// Coordinates are stored as short, so tiles wider or taller than 32767 would
					// overflow.
					sourcePixelX[pos] = (short) ox;
					sourcePixelY[pos] = (short) oy;
					bins[p]++;
				}
			}
		}
		
		int xEnd = width - 1;
		int yEnd = height - 1;
		
		int pixGainedIndex;
		boolean foundNewPix;
		// Levels are processed from the highest down, so growth of a higher level reaches lower
		// ones.
		for (int oDM = maxDm - 1; oDM >= 1; oDM--) {
			// Repeats until a full pass adds no pixel, letting growth spread across a level.
			do {
				foundNewPix = false;
				//8-connectivity
				for (int i = 0; i < thresholds[oDM]; i++) {
					pixGainedIndex = offsets[oDM] + i;

					x = sourcePixelX[pixGainedIndex];
					y = sourcePixelY[pixGainedIndex];
					pixGainedIndex = x + y*width;
					boolean foundBox = false;
					if ((data[pixGainedIndex]&0xFF) != 255) {
						// A pixel joins when any of its eight neighbours has a higher value,
						// including those already set to 255.
						if (x > 0 && y > 0 && (data[pixGainedIndex - width - 1]&0xFF) > oDM)//left,above
							foundBox = true;
						if (y > 0 && (data[pixGainedIndex - width]&0xFF) > oDM)//above
							foundBox = true;
						if (x < xEnd && y > 0 && (data[pixGainedIndex - width + 1]&0xFF) > oDM) //right, above
							foundBox = true;
						if (x < xEnd && (data[pixGainedIndex + 1]&0xFF) > oDM) //right
							foundBox = true;
						if (x < xEnd && y < yEnd && (data[pixGainedIndex + width + 1]&0xFF) > oDM) //right, below
							foundBox = true;
						if (y < yEnd && (data[pixGainedIndex + width]&0xFF) > oDM) //below
							foundBox = true;
						if (x > 0 && y < yEnd && (data[pixGainedIndex + width - 1]&0xFF) > oDM) //left, below
							foundBox = true;
						if (x > 0 && (data[pixGainedIndex - 1]&0xFF) > oDM) //left
							foundBox = true;
						if (foundBox == true) {
							//mark the pixel white, it becomes 0 in the result
							data[pixGainedIndex] = (byte) 255;
							foundNewPix = true;
						}
					}
				}
			} while (foundNewPix == true);
		}
	}
}
