package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * An OpImage extension that computes a chamfer distance transform of a binary image, optionally
 * restricted to the pixels of a given region shape.
 * 
 * <p>
 * <b>Algorithm.</b> A distance map of the size of the destination tile is initialized: zero source pixels
 * (inside the shape, if any) get distance zero, all other pixels get the maximum distance value.
 * When border data of the neighbouring tiles are available, the last row and/or column of the map
 * are taken from them. A forward and a backward pass of relaxation over a 5-by-5 chamfer kernel
 * are then performed, and the resulting distances are scaled to unsigned bytes in the destination tile.
 * 
 * <p>
 * Pixels close to the tile boundary use the border data of the neighbouring tiles, or the centre
 * pixel itself when no such data exist.
 */
public final class TiledDistanceOpImage extends TileNeighborOpImage
    {
    /** 
	 * Chamfer weights of the 20 neighbours of the 5-by-5 kernel, in the order of
	 * {@link #rowOffsets} and {@link #colOffsets}.
	 */
    public static final int[] chamferWeights = new int[]{92, 82, 92,
														 92, 92, 82, 82, 92, 92,
														 92, 82, 92,
														 58, 41, 58, 41, 41, 58, 41, 58
													    };

	/** Constants used to explicit row and column offsets (to be added to a center pixel) in a 5-by-5 chamfer kernel. */
	public static final int[] rowOffsets = {-2, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 2, -1, -1, -1, 0, 0, 1, 1, 1},
							  colOffsets = {-1, 0, 1, -2, 2, -2, 2, -2, 2, -1, 0, 1, -1, 0, 1, -1, 1, -1, 0, 1};

	/** Border data of the tile above the current tile. */
	private byte[] topBorder = null;
	/** Border data of the tile left of the current tile. */
	private byte[] leftBorder = null;
	/** Distance value sampled for the top-left corner of the current tile. */
	private int cornerValue = 0;


	/**
	 * Constructs a {@link TiledDistanceOpImage}
	 * @param source a RenderedImage
	 * @param l image layout
	 * @param config configurations hints
	 * @param twoTiles list holding the two arrays of neighbour tile border data
	 * @param shape	region of interest 
	 */
	public TiledDistanceOpImage(RenderedImage source, ImageLayout l, 
	                            Map config, List twoTiles, RegionShape shape)
	{
		super(source, l, config, twoTiles, shape);
		setProperty("tiled framework", true);
	}

	/** 
	 * {@inheritDoc}
	 * Computes the distance map of the destination rectangle, using the border data of the neighbouring tiles. 
	 */
	protected final synchronized void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		// Stays false when the tile does not meet the region, so the tile is copied through
		// unchanged below.
		boolean insideRegion = false;

		if (region != null)
		{
			Rectangle insideRect = destRect.intersection(region);
			// An empty intersection has zero or negative width or height, so only a real overlap
			// narrows the rectangle.
			if (insideRect.width >= 1 && insideRect.height >= 1)
			{
				destRect = insideRect;
				insideRegion = true;
			}
		}


		// Accessors on the source and destination pixels
		RasterFormatTag[] formatTags = getFormatTags();
		
		// The source accessor covers the same narrowed rectangle as the destination, so both share
		// pixel coordinates from here on.
		RasterAccessor srcRA =
			new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0], getSourceImage(0).getColorModel());
		RasterAccessor dstRA =
			new RasterAccessor(dest, destRect, formatTags[1], getColorModel());

		switch (dstRA.getDataType())
        {
        case DataBuffer.TYPE_BYTE:
        	
	        // Sets width, height, strides and data from the destination, so every loop below
	        // covers only the narrowed rectangle.
	        cacheAccessor(dstRA); // Saves the image accessor fields.
	        
	        // With a region that misses this tile, no distance is computed and only a data copy
	        // needs writing back.
	        if (region != null && !insideRegion) // No operation can be performed on the tile, copy it on output.
	        {
	        	if (dstRA.isDataCopy()) dstRA.copyDataToRaster();
	        	return;
	        }
	        
	        
	        // Some more shortcuts
	        byte srcBinData[] = srcRA.getByteDataArrays()[0];
	        int srcBandOffset = srcRA.getBandOffsets()[0];
	        int srcPixelStride = srcRA.getPixelStride(), srcScanlineStride = srcRA.getScanlineStride();
			
	        // One short per pixel, row-major with stride width; pixels left unset start at zero,
	        // which counts as background.
	        short [] distances = new short[width * height];
	        
	        // Initialize the distance map. Zero pixels belonging to the
	        // shape get distance zero, all others the maximum distance value.
	        Shape shapeToFill = (region != null) ? region.toShape() : null;
	        if (shapeToFill != null) // Fill the map with region's pixels (if any).
	        {
	        	// The map starts at the maximum everywhere, so pixels outside the shape never
	        	// become zero seeds even when their source is zero.
	        	Arrays.fill(distances, (short)(10455));
	        	for (int y = 0; y < height; y++)
	        	{
	        		for (int x = 0; x < width; x++)
	        		{
	        			// Shape coordinates are image coordinates, hence the destRect offset added
	        			// to the tile-local x and y.
	        			if (srcBinData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride] == 0 &&
	        			    shapeToFill.contains(x + destRect.x, y + destRect.y))
	        			{
	        				// Zero pixel belonging to the shape
	        				distances[y * width + x] = 0;
	        			}
	        		}
	        	}
	        }
	        else // Non-zero pixels get the maximum distance value.
	        {
		        for (int y = 0; y < height; y++)
		        {
	                for (int x = 0; x < width; x++)
	                {
		                // Without a shape, zero source pixels keep the initial zero and are the
		                // seeds of the transform.
		                if (srcBinData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride] != 0)
		                {
			               // 10455 equals 255 * 41, the map value of the largest byte distance.
			               distances[y * width + x] = 10455; // Maximum distance value
		                }
	                }
		        }  // y
	        }
	        
	        // Border data of the neighbouring tiles replace the last row and/or column
	        // of the distance map, which are then left out of the relaxation.
	        
	        int col, row;
	        
	        // Tile indices of the destination rectangle relative to the first tile.
	        final int tx = XToTileX(destRect.x) - getMinTileX();
	        // Tile indices are zero-based so they index the neighbour border arrays directly.
	        final int ty = YToTileY(destRect.y) - getMinTileY();
	        
	        int posX, posY;
	        
	        // TOP FIRST (upper left tile boundary corner)
	        topBorder = getSecondTile(tx - 1, ty - 1); // Leftmost, top tile or null
	        if (topBorder != null) // Get corner reference value
	        {
	        	// The last cell of the up-left tile's bottom row is the pixel diagonally adjacent
	        	// to this tile's top-left corner.
	        	cornerValue = toDistance(topBorder[topBorder.length - 1]); // Last cell of the border vector
	        }
	        
	        // TOP (Upper tile boundary)
	        topBorder = getSecondTile(tx, ty - 1); // Top tile or null
	        // The left tile's first-array entry is read as the column touching this tile's left
	        // edge, indexed by row.
	        leftBorder = getFirstTile(tx - 1, ty); // Left tile or null
	        // This tile's own first-array entry supplies its last column, and its second-array
	        // entry below supplies its last row.
	        byte[] rightBorder = getFirstTile(tx, ty); // Right column data or null
	        byte[] downBorder = getSecondTile(tx, ty);  // Bottom row data or null

	        
	        posX = 0;
	        posY = 0;
	    	int rightMax = width - 1; // START WITH ALL INTERIOR PIXEL PROCESSING
	    	int downMax = height - 1;
	        if (downBorder != null)
	        {
	        	// The replaced last row is fixed input, so relaxation stops one row earlier.
	        	downMax--; // Leave the last row out
        	
		        posY = height - 1; // Bottom row input (if any) goes to last row of the distance map
		        for (col = posX; col < width; col++)
		        {
			        // toDistance maps a stored byte b back to b * 41 - 20; for example, a byte of
			        // 3 gives 103.
			        distances[posY * width + col] = toDistance(downBorder[col]);
		        } // Go to next pixel in a row
	        }
	        if (rightBorder != null) 
	        {
	        	// The replaced last column is likewise fixed input and is left out of relaxation.
	        	rightMax--; // Leave the last column out
        	
		        posX = width - 1; // Right column input (if any) goes to last column of the distance map
		        for (row = 0; row < height; row++)
		        {
			        distances[row * width + posX] = toDistance(rightBorder[row]);
		        } // Go to next pixel in a column
	        } 
	        
	        
	        // Must run after the border rows and columns are written, since relaxation reads them
	        // as neighbours.
	        propagateDistances(distances, rightMax, downMax);
	        
             
            // Set each pixel of the region in computed distances
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
	                // With a shape, pixels outside it keep whatever the destination already holds.
	                if (shapeToFill != null && !shapeToFill.contains(x + destRect.x, y + destRect.y))
	                {
	                	// Pixels outside the shape are left untouched
	                	continue;
	                }
	                final int distance = distances[y * width + x];
	                // Rounds to the nearest multiple of 41; for example, 103 gives 123 / 41 = 3,
	                // the inverse of toDistance.
	                final int color = (distance == 0) ? 0 : (int) (distance + 20) / 41;
	                // Values above 255, such as the 10455 of unreached pixels, saturate at 255.
	                data[bandOffset + x * pixelStride + y * scanlineStride] = 
	                	(color > 255) ? (byte)255 : (byte)color;
                }
            }
            
            // Copy the computed data to the destination tile.
	        if (dstRA.isDataCopy())
	        {
				// Only needed when the accessor worked on a copy; otherwise the raster was written
				// in place.
				dstRA.clampDataArrays();
				dstRA.copyDataToRaster();
			}
	        break;
        default:
        	// Only byte destinations are handled.
        	throw new IllegalArgumentException("Unsupported DataBuffer type.");
        } // switch DataBuffer.xxx 
	} // computeRect()  

	/** 
	 * Propagates distances with a forward and a backward pass of relaxation over
	 * the 5-by-5 neighbourhood of each non-zero pixel.
	 * @param distances	the distance map, of the size of the destination tile
	 * @param rightMax	the maximum column to be processed for relaxation; <code>width - 2</code>
	 * when right column data are available, else <code>width - 1</code>
	 * @param downMax	the maximum row to be processed for relaxation; <code>height - 2</code>
	 * when bottom row data are available, else <code>height - 1</code>
	 */
	private void propagateDistances(short[] distances, int rightMax, int downMax)
	{
        // Perform right-down propagation of destRect distances.
		final int rightMaxInterior = width - 3, downMaxInterior = height - 3;
	    // Two rows and two columns, the outer reach of the 5-by-5 kernel.
	    final int progVertStride = width << 1, progColStride = 2;
		for (int y = 0; y <= downMax; y++)
		{
			// The forward pass brings distances from above and left, and the backward pass below
			// brings them from below and right; both are needed for a full transform.
			for (int x = 0; x <= rightMax; x++)
			{
				final int idx = x + y * width;
				  
				// Skip pixels equal to zero (background) for relaxation purpose.
                if (distances[idx] > 0)
                {

					// Indices of the 20 neighbours, in the order of the offset tables. 
					int [] neighborElements = {idx - progVertStride - 1, idx - progVertStride, idx - progVertStride + 1, 
											   idx - width - progColStride, idx - width + progColStride,
											   idx - progColStride, idx + progColStride,
											   idx + width - progColStride, idx + width + progColStride,
											   idx + progVertStride - 1, idx + progVertStride, idx + progVertStride + 1,
											   idx - width - 1, idx - width, idx - width + 1,
											   idx - 1, idx + 1, 
											   idx + width - 1, idx + width, idx + width + 1
											};
					                                  
					// Interior means all 20 neighbours lie in the map, at least two pixels from
					// every edge.
					if (x >= 2 && x <= rightMaxInterior && y >= 2 && y <= downMaxInterior)
					{
						// We have full range on the 5x5 block
						relaxInteriorPixel(idx, distances, neighborElements);
						// The interior case is handled, so the border code is skipped.
						continue;
					}
					// Else pixel is at borders/corners
					relaxBorderPixel(idx, distances, x, y, neighborElements);
				}
			}
		}
		
		
		// Then reverse scanning
		for (int y = downMax; y >= 0; y--)
		{
			// The reverse pass uses the same rightMax and downMax, so fixed border input is never
			// overwritten.
			for (int x = rightMax; x >= 0; x--)
			{
				final int idx = x + y * width;
                if (distances[idx] > 0)
                {

					// Indices of the 20 neighbours, in the order of the offset tables. 
					int [] neighborElements = {idx - progVertStride - 1, idx - progVertStride, idx - progVertStride + 1, 
											   idx - width - progColStride, idx - width + progColStride,
											   idx - progColStride, idx + progColStride,
											   idx + width - progColStride, idx + width + progColStride,
											   idx + progVertStride - 1, idx + progVertStride, idx + progVertStride + 1,
											   idx - width - 1, idx - width, idx - width + 1,
											   idx - 1, idx + 1, 
											   idx + width - 1, idx + width, idx + width + 1
											};
					if (x >= 2 && x <= rightMaxInterior && y >= 2 && y <= downMaxInterior)
					{
						// We have full range on the 5x5 block
						relaxInteriorPixel(idx, distances, neighborElements);
						continue;
					}
					// Else pixel is at borders/corners
					relaxBorderPixel(idx, distances, x, y, neighborElements);
				}
			}
		}

	}

	/**
	 * Relaxes an interior pixel belonging to the region shape of interest, with all neighborhood elements used on the 5-by-5 kernel.
	 * @param index			an absolute pixel index
	 * @param distances		the distance map
	 * @param neighborIndices a linear indexing of all pixels taken into account for the relaxation of the current, "centered" pixel located by index
	 */
	private static void relaxInteriorPixel(int index, short[] distances, int [] neighborIndices)
	{
		// Starting above any reachable sum, so the first neighbour always replaces it.
		int distance1 = Short.MAX_VALUE; // 32767
		for (int elem = 0; elem < 20; elem++)
		{
			int newDistance = distances[neighborIndices[elem]] + chamferWeights[elem];
			if (newDistance < distance1)
			{
				distance1 = newDistance;
				// 41 is the lightest weight added to a zero neighbour, so no other neighbour can
				// do better.
				if (newDistance == 41)
				{
					// Ends the scan early; the result equals what a full scan would give.
					break; // 41 is the smallest reachable value.
				}
			}
		} 
		
		// Save the relaxation result
	    distances[index] = (short) distance1;
	    return;
	}
	
	/**
	 * Translates an 8-bit distance value to the scaled distance of the distance map.
	 * @param value	8-bit (unsigned) distance value
	 * @return the scaled distance, zero for a zero value
	 */
	private static short toDistance(byte value)
	{
		// Zero stays zero so seeds from neighbour tiles remain exact.
		if (value == 0)
		{
			return 0;
		}
		// Unsigned byte times 41 minus 20, the middle of the range that rounds back to the same
		// byte.
		return (short) ((value & 0xFF)  * 41 - 20); 
	}

	/**
	 * Relaxes a border pixel belonging to the region shape of interest, using the border data of the
	 * neighbouring tiles where available.
	 * @param index absolute index in the distance map
	 * @param distances		the distance map
	 * @param x column of the pixel to be relaxed and referenced by index, relative to the destination tile 
	 * @param y row of the pixel to be relaxed and referenced by index, relative to the destination tile
	 * @param neighborIndices a linear indexing of all pixels taken into account for the relaxation of the current, "centered" pixel located by index
	 */
	private void relaxBorderPixel(int index, short[] distances, int x, int y, int [] neighborIndices)
	{
		// Starting above any reachable sum, so the first neighbour always replaces it.
		int distance = Short.MAX_VALUE;
		for (int elem = 0; elem < 20; elem++)
		{
			int posX = x + colOffsets[elem], posY = y + rowOffsets[elem];
			final int temp;
			// There is no neighbour data beyond this tile's bottom or right edge, so the pixel's
			// own value stands in.
			if (posY >= height || posX >= width) // Beyond the right or bottom edge: use current center pixel
			{
				temp = distances[index];
			}
			else if (posX < 0 || posY < 0) // Start with left and/or top tile cases
			{
				if (posY < 0 && topBorder != null) // Relax with border value, unless empty tile
				{
					if (posX < 0 && leftBorder != null) // Up-left corner
					{
						// Only the single diagonal pixel has a known corner value; the rest of the
						// corner block does not.
						if (posY == -1 && posX == -1)
						{
							temp = cornerValue;
						}
						else
						{
							// Falls back to the current center pixel.
							temp = distances[index];
						}
					}
					else if (posX >= 0 && posY == -1) // Getting the distance of the top border
					{
						// Only the row directly above (-1) exists in the border data, so posY of
						// -2 falls back to the centre.
						int pix = topBorder[posX] & 0xFF;
						temp = (pix == 0) ? 0 : pix * 41 - 20;
					}
					else
					{
						// Falls back to the current center pixel.
						temp = distances[index];
					}
				}
				else if (posX == -1 && leftBorder != null && posY >= 0) // When only left column can be sampled
				{
					// Only the column directly left (-1) exists, so posX of -2 falls back to the
					// centre.
					int pix = leftBorder[posY] & 0xFF;
					temp = (pix == 0) ? 0 : pix * 41 - 20;
				}
				else // Use current center pixel as a default
				{
					temp = distances[index];
				}
			}
			else // Inside the distance map.
			{
				// The offset tables and neighbour index list share one order, so elem selects the
				// same neighbour in both.
				temp = distances[neighborIndices[elem]];
			}
			// Relax current pixel with the neighbour distance
			final int newDist = temp + chamferWeights[elem];
			{
				if (newDist < distance)
				{
					distance = newDist;
					if (newDist == 41)  
					{
						// 41 is the smallest reachable value, no other neighbour can do better.
						break;
					}
				}
			}
		} // next elem neighbor
		
        //  Save current relaxed result in the distance map
	    distances[index] = (short) distance;
	}
}
