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
 * Pours the foreground cells of a binary image that touch a poured border of
 * a neighbouring tile or, if requested, the image border. Cells at the
 * positions of the given grid cells are poured as well.
 */

public final class BorderFillTiledOperation extends TiledFramework
{
	private boolean fillTop = false;
	private boolean fillBottom = false;
	private boolean fillLeft = false;
	private boolean fillRight = false;
	
	public BorderFillTiledOperation(RenderedImage source, ImageLayout layout, Map layoutHints, 
			Boolean fillLeft, Boolean fillTop, Boolean fillRight, Boolean fillBottom,
			List<GridCell2> gridFixCellList, RegionShape area
	) {
		super(source, layout, layoutHints, gridFixCellList, (byte) 0, area);
		
		// Marks the image as computed in the tiled framework, read through the image properties.
		setProperty("tiled framework", true);
		
		//the image borders are only filled when no area is given
		if (area == null) {
			this.fillTop = fillTop;
			this.fillBottom = fillBottom;
			this.fillLeft = fillLeft;
			this.fillRight = fillRight;
		}
		}
	
	/**
	 * The actual computation of a destination rectangle tile. Foreground
	 * pixels are marked, then each cell connected to a poured border of a
	 * neighbouring tile, to a filled image border or to a grid cell is poured.
	 * 
	 * @param sources
	 *            [] RasterAccessor[] data sources
	 * @param dest
	 *            WritableRaster where the data is computed
	 * @param destRect
	 *            Rectangle region of destination image holding the data
	 */
	@Override
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		RasterAccessor s = null;
		RasterAccessor d = null;
		
		//maybe the destRect is smaller, because of the maxium search area
		boolean clipped = false;
		// Only a non-empty intersection replaces destRect; a tile entirely outside the region
		// keeps its rectangle and is skipped below.
		if (roi != null) {
			Rectangle r = destRect.intersection(roi);
			if (r.width >= 1 && r.height >= 1) {
				clipped = true;
				destRect = r;
			}
		}
		
		RasterFormatTag[] formatTags = getFormatTags();
		
		RasterAccessor srcAccessor = new RasterAccessor(
				sources[0], 
				mapDestRect(destRect, 0),
				formatTags[0], 
				getSourceImage(0).getColorModel()
		);
		
		s = srcAccessor;
		
		RasterAccessor dstAccessor = new RasterAccessor(
				dest,
				destRect,
				formatTags[1],
				getColorModel()
		);
		
		d = dstAccessor;

		switch (d.getDataType())
		{
		case DataBuffer.TYPE_BYTE:
			initFromAccessor(d);

			//not necessary to process the grid/image, if the image is not computable in the area
			//but only when computing the whole image, otherwise, grid search is mandatory
			if (roi != null && clipped == false) {
				//copy data back
				if (d.isDataCopy())
					d.copyDataToRaster();
				// Tiles outside the region are written back without any pouring.
				break;
			}
			
			
			visited = new boolean[height][width];
			//mark the foreground pixels inside the area in the tile data
			byte[] srcData = s.getByteDataArray(0);
			int srcBandOffset = s.getBandOffsets()[0];
			int srcPixelStride = s.getPixelStride();
			int srcLineStride = s.getScanlineStride();
			Shape areaShape = (roi != null ? roi.toShape() : null);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A pixel is foreground when its source byte is non-zero and, if an area
					// exists, the area contains its image coordinate.
					if ((srcData[srcBandOffset + y*srcLineStride + x*srcPixelStride] & 0xFF) > 0
							&& (areaShape == null || areaShape.contains(x+destRect.x, y+destRect.y))) {
						// Foreground pixels are set to -1 (0xFF) in the tile data before pouring.
						pixels[bandOffset + y * scanlineStride + x * pixelStride] = -1;
						visited[y][x] = false;
					} else
						visited[y][x] = true;
				}
			}
			
			//first get the corner rectangle checks, if they can touch each other
			final int xRectOffset = XToTileX(destRect.x) - super.getMinTileX();
			final int yRectOffset = YToTileY(destRect.y) - super.getMinTileY();
			boolean[] borderValues = null;
			//upper left corner
			if (visited[0][0] == false
					&& (borderValues = getTopMask(xRectOffset - 1, yRectOffset - 1)) != null
					&& borderValues[borderValues.length - 1] == true) //lower right corner
			{
				fillFrom(0, 0);
			}
			
			//STEP1: upper line
			
			//upper left corner, taken from the tile above
			if ((borderValues = getTopMask(xRectOffset, yRectOffset - 1)) != null) {
				if (visited[0][0] == false
						&& hasEdgePixelSet(borderValues, 0))
				{
					fillFrom(0, 0);
				} 
				
				//given for all upper tiles
				for (int x = 1; x < width - 1; x++) {
					if (visited[0][x] == false && hasNeighbourSet(borderValues, x))
						fillFrom(x, 0);
				}
				
				//upper right corner
				if (visited[0][width - 1] == false && hasLeftPairSet(borderValues, width - 1))
					fillFrom(width - 1, 0);
				
			} else if (fillTop){
				//at image border
				for (int x = 0; x < width; x++) {
					fillFrom(x, 0);
				}
			}
			
			//STEP2: left side
			
			
			//upper left corner (again), taken from the left tile
			if ((borderValues = getLeftMask(xRectOffset - 1, yRectOffset)) != null) {
				if (visited[0][0] == false
						&& hasEdgePixelSet(borderValues, 0))
				{
					fillFrom(0, 0);
				}
				
				//fill the left area
				for (int y = 1; y < height - 1; y++) {
					if (visited[y][0] == false && hasNeighbourSet(borderValues, y))
						fillFrom(0, y);
				}
				
				//lower left corner
				if (visited[height - 1][0] == false && hasLeftPairSet(borderValues, height - 1))
					fillFrom(0, height - 1);
				
			} else if (this.fillLeft){
				//at image border
				for (int y = 0; y < height; y++) {
					fillFrom(0, y);
				}
			}

			//STEP3: lower side
			if ((borderValues = getTopMask(xRectOffset, yRectOffset)) != null) {
				//given for all lower tiles
				int y1 = height - 1;
				for (int x = 0; x < width; x++) {
					if (visited[y1][x] == false && borderValues[x])
						fillFrom(x, y1);
				}
			} else if (fillBottom) {
				//at image border
				int y1 = height - 1;
				for (int x = 0; x < width; x++) {
					fillFrom(x, y1);
				}
			}
			
			//STEP4: right side
			if ((borderValues = getLeftMask(xRectOffset, yRectOffset)) != null) {
				//given for all right tiles
				int x1 = width - 1;
				for (int y = 0; y < height; y++) {
					if (visited[y][x1] == false && borderValues[y])
						fillFrom(x1, y);
				}
				
			} else if (this.fillRight){
				//at image border
				int x1 = width - 1;
				for (int y = 0; y < height; y++) {
					fillFrom(x1, y);
				}
			}
			
			//pour the cells at the grid cell positions inside the rectangle
			if (pointList != null) {
				for (int m = 0; m < pointList.size(); m++) {
					GridCell2 cell = (GridCell2) pointList.get(m);
					// Grid cells are in image coordinates and are converted to rectangle
					// coordinates before pouring.
					if (destRect.contains(cell.x, cell.y))	{
						fillFrom(cell.x - destRect.x, cell.y - destRect.y);
					}
				}
			}
			
			if (d.isDataCopy())
			{
				// Clamping keeps values in range before the copy back to the raster.
				d.clampDataArrays();
				d.copyDataToRaster();
			}

			break;
		default:
			// Only byte data is supported.
			throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}
	}
}
