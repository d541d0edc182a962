package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;

import java.awt.image.RenderedImage;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;

/**
 * An OpImage extension that gives access to the border data of neighbouring tiles.
 * @see HolesFillDescriptor
 * @see DistanceDescriptor
 */
public abstract class TileNeighborOpImage extends PointOpImage
{
	/** Byte data of the cached accessor. */
	protected byte[] data;
	/** Geometry of the cached accessor. */
	protected int width, height, bandOffset, pixelStride, scanlineStride;
    /** Border data of neighbour tiles, indexed by tile row (y), then tile column (x). */
    private byte[][][] firstTiles, secondTiles;
	/** The area defining the pixels of some shape in the current tile. */
	protected RegionShape region = null;

	/**
	 * Constructs a {@link TileNeighborOpImage}. 
	 * @param source a RenderedImage
	 * @param l image layout
	 * @param config configurations hints
	 * @param neighborTiles list holding the first and second arrays of neighbour tile border data, may be null
	 * @param shape the region shape, may be null
	 */
	public TileNeighborOpImage(RenderedImage source, ImageLayout l, 
	                           Map config, List neighborTiles, RegionShape shape)
	{
		// The final true marks the image as computable in place on the source in PointOpImage.
		super(source, l, config, true);
		if (neighborTiles != null)
		{
			// Both arrays are taken only when the list holds at least two entries; otherwise every
			// lookup returns null.
			if (neighborTiles.size() > 1)
			{
				firstTiles = (byte[][][]) neighborTiles.get(0);
				secondTiles = (byte[][][]) neighborTiles.get(1);
			}
		}
		region = shape;
	}   // constructor
	
	/**
	 * Caches accessor fields for direct access to the current tile, whether it be a source or destination tile.
	 * @param acc a image accessor to be cached
	 */
	protected final void cacheAccessor(RasterAccessor acc)
	{
		// These fields are shared state written per tile, so concurrent computeRect calls on one
		// instance would overwrite each other.
		width = acc.getWidth();
        height = acc.getHeight();
        bandOffset = acc.getBandOffsets()[0];
        pixelStride = acc.getPixelStride();
        scanlineStride = acc.getScanlineStride();
		// Band 0 only; subclasses handle single-band byte data.
		data = acc.getByteDataArray(0);
	}
	
	/** 
	 * Retrieves the border data of a tile from the second neighbour array.
	 * @param tx	the zero-based column X-position of the tile
	 * @param ty	the zero-based row Y-position of the tile
	 * @return	an array of bytes holding the border data or <code>null</code> if none exist
	 */
	protected final byte[] getSecondTile(int tx, int ty)
	{
		// first index is the y (row), and second is the x (column). For x and y >= 0
		if (secondTiles != null &&
			tx >= 0 && ty >= 0 && ty < secondTiles.length && tx < secondTiles[0].length)
		{
			// Bounds are checked against row 0 for the column count, so all rows are taken to have
			// the same length.
			return secondTiles[ty][tx];
		}
		else
		{
			// Negative or out-of-range indices, as for tiles at the image edge, give null rather
			// than an exception.
			return null;
		}
	}
	
	/** 
	 * Retrieves the border data of a tile from the first neighbour array.
	 * @param tx	the zero-based column X-position of the tile
	 * @param ty	the zero-based row Y-position of the tile
	 * @return	an array of bytes holding the border data or <code>null</code> if none exist
	 */
	protected final byte[] getFirstTile(int tx, int ty)
	{
		// first index is the y (row), and second is the x (column). For x and y >= 0
		if (firstTiles != null &&
			tx >= 0 && ty >= 0 && ty < firstTiles.length && tx < firstTiles[0].length)
		{
			// Bounds are checked against row 0 for the column count, so all rows are taken to have
			// the same length.
			return firstTiles[ty][tx];
		}
		else
		{
			// Null means no neighbour data; callers then fall back to the tile's own pixels.
			return null;
		}
	}
		
}
