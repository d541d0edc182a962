package com.norvinor.operator.descriptors;

import com.norvinor.operator.background.GridCell2;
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
		if (region != null) {
			Rectangle r = destRect.intersection(region);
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
			cacheAccessor(d);

			//not necessary to process the grid/image, if the image is not computable in the area
			//but only when computing the whole image, otherwise, grid search is mandatory
			if (region != null && clipped == false) {
				//copy data back
				if (d.isDataCopy())
					d.copyDataToRaster();
				// Tiles outside the region are written back without any pouring.
				break;
			}
			
			
			background = new boolean[rectHeight][rectWidth];
			//mark the foreground pixels inside the area in the tile data
			byte[] srcData = s.getByteDataArray(0);
			int srcBandOffset = s.getBandOffsets()[0];
			int srcPixelStride = s.getPixelStride();
			int srcLineStride = s.getScanlineStride();
			Shape areaShape = (region != null ? region.toShape() : null);
			for (int y = 0; y < rectHeight; y++) {
				for (int x = 0; x < rectWidth; x++) {
					// A pixel is foreground when its source byte is non-zero and, if an area
					// exists, the area contains its image coordinate.
					if ((srcData[srcBandOffset + y*srcLineStride + x*srcPixelStride] & 0xFF) > 0
							&& (areaShape == null || areaShape.contains(x+destRect.x, y+destRect.y))) {
						// Foreground pixels are set to -1 (0xFF) in the tile data before pouring.
						tileData[dataOffset + y * dataLineStride + x * dataPixelStride] = -1;
						background[y][x] = false;
					} else
						background[y][x] = true;
				}
			}
			
			//first get the corner rectangle checks, if they can touch each other
			final int xRectOffset = XToTileX(destRect.x) - super.getMinTileX();
			final int yRectOffset = YToTileY(destRect.y) - super.getMinTileY();
			boolean[] borderValues = null;
			//upper left corner
			if (background[0][0] == false
					&& (borderValues = horizontalBorder(xRectOffset - 1, yRectOffset - 1)) != null
					&& borderValues[borderValues.length - 1] == true) //lower right corner
			{
				pourCell(0, 0);
			}
			
			//STEP1: upper line
			
			//upper left corner, taken from the tile above
			if ((borderValues = horizontalBorder(xRectOffset, yRectOffset - 1)) != null) {
				if (background[0][0] == false
						&& borderTouchesFirst(borderValues, 0))
				{
					pourCell(0, 0);
				} 
				
				//given for all upper tiles
				for (int x = 1; x < rectWidth - 1; x++) {
					if (background[0][x] == false && borderTouches(borderValues, x))
						pourCell(x, 0);
				}
				
				//upper right corner
				if (background[0][rectWidth - 1] == false && borderTouchesLast(borderValues, rectWidth - 1))
					pourCell(rectWidth - 1, 0);
				
			} else if (fillTop){
				//at image border
				for (int x = 0; x < rectWidth; x++) {
					pourCell(x, 0);
				}
			}
			
			//STEP2: left side
			
			
			//upper left corner (again), taken from the left tile
			if ((borderValues = verticalBorder(xRectOffset - 1, yRectOffset)) != null) {
				if (background[0][0] == false
						&& borderTouchesFirst(borderValues, 0))
				{
					pourCell(0, 0);
				}
				
				//fill the left area
				for (int y = 1; y < rectHeight - 1; y++) {
					if (background[y][0] == false && borderTouches(borderValues, y))
						pourCell(0, y);
				}
				
				//lower left corner
				if (background[rectHeight - 1][0] == false && borderTouchesLast(borderValues, rectHeight - 1))
					pourCell(0, rectHeight - 1);
				
			} else if (this.fillLeft){
				//at image border
				for (int y = 0; y < rectHeight; y++) {
					pourCell(0, y);
				}
			}

			//STEP3: lower side
			if ((borderValues = horizontalBorder(xRectOffset, yRectOffset)) != null) {
				//given for all lower tiles
				int y1 = rectHeight - 1;
				for (int x = 0; x < rectWidth; x++) {
					if (background[y1][x] == false && borderValues[x])
						pourCell(x, y1);
				}
			} else if (fillBottom) {
				//at image border
				int y1 = rectHeight - 1;
				for (int x = 0; x < rectWidth; x++) {
					pourCell(x, y1);
				}
			}
			
			//STEP4: right side
			if ((borderValues = verticalBorder(xRectOffset, yRectOffset)) != null) {
				//given for all right tiles
				int x1 = rectWidth - 1;
				for (int y = 0; y < rectHeight; y++) {
					if (background[y][x1] == false && borderValues[y])
						pourCell(x1, y);
				}
				
			} else if (this.fillRight){
				//at image border
				int x1 = rectWidth - 1;
				for (int y = 0; y < rectHeight; y++) {
					pourCell(x1, y);
				}
			}
			
			//pour the cells at the grid cell positions inside the rectangle
			if (gridCells != null) {
				for (int m = 0; m < gridCells.size(); m++) {
					GridCell2 cell = (GridCell2) gridCells.get(m);
					// Grid cells are in image coordinates and are converted to rectangle
					// coordinates before pouring.
					if (destRect.contains(cell.x, cell.y))	{
						pourCell(cell.x - destRect.x, cell.y - destRect.y);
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
