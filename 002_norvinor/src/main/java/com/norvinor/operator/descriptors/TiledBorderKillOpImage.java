package com.norvinor.operator.descriptors;

import com.norvinor.measure.GridCell2;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * A TiledFramework which removes the regions connected to the tile borders,
 * using the masks of the neighbouring tiles to carry the fill across tiles
 * 
 */
public final class TiledBorderKillOpImage extends TiledFramework {

	/** Constructor: with a single source, fills without diagonal connection */
	public TiledBorderKillOpImage(RenderedImage source, ImageLayout layout,
			Map c, List sourceList, RegionShape roi) {
		// Passes 0 as maskBGValue; the single-source parent constructor sets the fill value to 0,
		// so every pixel reached by the fill is written as 0.
		super(source, layout, c, sourceList, (byte) 0, roi);

		// Inside the tile the fill is 4-connected; only the seeds taken from the neighbour masks
		// look at diagonal neighbours.
		setDiagonal(false);

		setProperty("tiled framework", true);
	}

	/**
	 * Marks the removed pixels of the source, then fills every region that is
	 * connected to the tile borders or to the outline points
	 */
	protected final void computeRect(Raster [] sources, WritableRaster dest,
			Rectangle destRect) {
		// haveROI stays false when the area misses this rectangle; destRect is narrowed to the
		// overlap otherwise.
		boolean haveROI = false;
		if (roi != null) {
			Rectangle roiRect = destRect
					.intersection(roi);

			if ((roiRect.width >= 1) && (roiRect.height >= 1)) {
				destRect = roiRect;
				haveROI = true;
			}
		}
		
		RasterFormatTag[] formatTags = getFormatTags();

		RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(
				destRect, 0), formatTags[0], getSourceImage(0).getColorModel());

		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1],
				getColorModel());

		switch (dst.getDataType()) {
		case DataBuffer.TYPE_BYTE:

			initFromAccessor(dst);
			// A tile outside the area is written back as it is, with no fill.
			if (roi != null && haveROI == false) {
				if (dst.isDataCopy()) {
					dst.copyDataToRaster();
				}
				return;
			}


			// Allocated per call, after initFromAccessor, so it matches this rectangle. A true
			// entry blocks the fill; false marks a 0 source pixel the fill may pass through.
			visited = new boolean[height][width];
	

			final byte[] srcData = src.getByteDataArrays()[0];

			final int srcBandOffset = src.getBandOffsets()[0];
			final int srcPixelStride = src.getPixelStride();
			final int srcLineStride = src.getScanlineStride();

			// Every destination pixel of this rectangle starts at -1 (255 unsigned). Only filled
			// pixels and pixels outside the area are later set to 0.
			for (int a = 0; a < height; a++) {
				final int rowOffset = bandOffset + a * scanlineStride;
				for (int b = 0; b < width; b++) {
					pixels[rowOffset + b * pixelStride] = (byte) -1;
				}
			}

			if (roi != null) {
				Shape roi2 = roi.toShape();
				for (int a = 0; a < height; a++) {
					final int aaLineStride = a * srcLineStride;
					int aAfterLineStride = srcBandOffset + aaLineStride;
					final int bandOffset2 = bandOffset + a * scanlineStride;

					for (int b = 0; b < width; b++) {
						// is it in the roi
						boolean inROI = roi2.contains(b + destRect.x, a
								+ destRect.y);

						if (inROI == true) {
							int off = aAfterLineStride + b * srcPixelStride;
							// Masked so the byte reads as 0..255 instead of a signed value.
							final int bbDataOffset = srcData[off] & 0xff;
							if (bbDataOffset == 0) {
								// it is removed
								visited[a][b] = false;
							} else {
								// it is not removed
								visited[a][b] = true;
							}
						} else {
							// not in the Roi, so it is also removed
							pixels[bandOffset2 + b * pixelStride] = 0;
							// Set to 0 and marked visited, so the fill never spreads through
							// pixels outside the area.
							visited[a][b] = true;
						}
					}
				}

			} else {
				for (int a = 0; a < height; a++) {
					final int aaLineStride = a * srcLineStride;
					int aAfterLineStride = srcBandOffset + aaLineStride;

					for (int b = 0; b < width; b++) {
						int off = aAfterLineStride + b * srcPixelStride;
						final int bbDataOffset = srcData[off] & 0xff;
						if (bbDataOffset == 0) {
							// it is removed
							visited[a][b] = false;
						} else {
							// it is not removed
							visited[a][b] = true;
						}
					}
				}
			}

			// tile indices of this rectangle
			final int jj = XToTileX(destRect.x);
			// Tile column and row relative to the first tile, which is the index order getTopMask
			// and getLeftMask take.
			final int i = jj - getMinTileX();
			final int j = YToTileY(destRect.y) - getMinTileY();

			boolean[] nextMask;

			{
				/** ********************* Top left pixel ************************* */
				// if that pixel is not been visited
				if (visited[0][0] == false) {
					// gets the top mask of the tile diagonally above
					nextMask = getTopMask(i - 1, j - 1);

					// Null at the top-left corner of the image or when there are no masks; the
					// corner is then seeded by the full top-row pass below.
					if (nextMask != null) {
						// checks to see if the right pixel is set
						if (nextMask[nextMask.length - 1] == true) {
							fillFrom(0, 0);
						}
					}
				}
			}

			/** ************************* Top pixels ************************** */

			// gets Top Mask above
			if ((nextMask = getTopMask(i, j - 1)) != null) {

				// checks to see if that pixel is filled
				if (visited[0][0] == false) {
					// checks 0,0 and 0,1
					if (hasEdgePixelSet(nextMask, 0)) {
						fillFrom(0, 0);
					}
				}

				// checks all the middle ones
				for (int a = 1; a < width - 1; a++) {
					// Starts at 1 and stops at width-2 because hasNeighbourSet reads a-1, a and
					// a+1.
					if (visited[0][a] == false) {
						if (hasNeighbourSet(nextMask, a)) {
							fillFrom(a, 0);
						}
					}
				}

				// checks the far right one
				if (visited[0][width - 1] == false) {
					// Reads width-2 and width-1, keeping the read inside the mask.
					if (hasLeftPairSet(nextMask, width - 1)) {
						fillFrom(width - 1, 0);
					}
				}
			} else {
				// nothing above so fill the whole top row
				for (int a = 0; a < width; a++) {
					// With no mask above, every top-row pixel seeds a fill; fillFrom returns at
					// once on pixels already visited.
					fillFrom(a, 0);
				}
			}

			/** *************************** LEFT COLUMN ************************** */

			// gets left Mask
			if ((nextMask = getLeftMask(i - 1, j)) != null) {
				// checks to see if that pixel is filled
				if (visited[0][0] == false) {
					// checks 0,0 and 0,1
					if (hasEdgePixelSet(nextMask, 0)) {
						fillFrom(0, 0);
					}
				}

				for (int a = 1; a < height - 1; a++) {
					if (visited[a][0] == false) {
						if (hasNeighbourSet(nextMask, a)) {
							fillFrom(0, a);
						}
					}
				}

				// checks y = height - 1
				if (visited[height - 1][0] == false) {
					if (hasLeftPairSet(nextMask, height - 1)) {
						fillFrom(0, height - 1);
					}
				}
			} else {
				// nothing on the left so fill the whole left column
				for (int a = 0; a < height; a++) {
					fillFrom(0, a);
				}
			}

			/** ************************* BOTTOM ROW ***************************** */

			// gets top Mask
			if ((nextMask = getTopMask(i, j)) != null) {
				// checks all values of the bottom row
				int ii = height - 1;
				for (int a = 0; a < width; a++) {
					if (visited[ii][a] == false) {
						// Only the entry directly below each pixel is tested here, with no
						// neighbours.
						if (nextMask[a] == true) {
							fillFrom(a, ii);
						}
					}
				}
			} else {
				// no mask so fill the whole bottom row
				int ii = height - 1;
				for (int a = 0; a < width; a++) {
					fillFrom(a, ii);
				}
			}

			/** **************************** RIGHT COLUMN ************************ */

			// gets left Mask
			if ((nextMask = getLeftMask(i, j)) != null) {

				// checks all values of the right column
				int ii = width - 1;
				for (int a = 0; a < height; a++) {
					if (visited[a][ii] == false) {
						if (nextMask[a] == true) {
							fillFrom(ii, a);
						}
					}
				}
			} else {
				int ii = width - 1;
				for (int a = 0; a < height; a++) {
					fillFrom(ii, a);
				}
			}

			/** ******************** Go through Points  ************************** */
			if (pointList != null) {
				for (int a = 0; a < pointList.size(); a++) {
					GridCell2 point = (GridCell2) pointList.get(a);
					// Outline points are in image coordinates; only those inside this rectangle
					// are converted to tile-local ones.
					if (destRect.contains(point.x, point.y)) {
						fillFrom( point.x - destRect.x, point.y - destRect.y);
					}
				}
			}

			if (dst.isDataCopy()) {
				// Copies back only when the accessor worked on a copy of the raster data.
				dst.clampDataArrays();
				dst.copyDataToRaster();
			}

			break;
		default:
			// Only byte data is handled.
			throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}
	}

}
