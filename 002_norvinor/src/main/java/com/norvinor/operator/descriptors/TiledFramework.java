package com.norvinor.operator.descriptors;

import com.norvinor.operator.background.SortedPointList;
import com.norvinor.segmentation.RegionShape;

import java.awt.image.RenderedImage;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;

/**
 * An PointOpImage which has an underlying array of booleans which shows whether
 * or not each pixel has been visited
 * 
 */
public abstract class TiledFramework extends PointOpImage {

	/**
	 * pixel array of the destination that this class writes to
	 */
	protected byte[] pixels;
	
	/**
	 * Keeps a track of the pixels that have been filled
	 */
	protected boolean[][] visited;
	/**
	 * Set by initFromAccessor for the current rectangle; fillFrom depends on them, so that call
	 * must come first.
	 */
	protected int width;
	protected int height;
	protected int bandOffset;
	protected  int pixelStride;
	protected int scanlineStride;
	
	/**
	 * arrays which detail if the left or top pixels of connected with this tile
	 */
	private boolean[][][] leftTileMasks;
	/**
	 * Both grids are indexed [tile row][tile column][pixel along the edge].
	 */
	private boolean[][][] topTileMasks;
	/**
	 * Diagonal connected pixels are connected as one area
	 */
	private boolean diagonalConnected = true;
	
	/**
	 * Value to set fill pixels to 
	 */
	private byte fillValue;

	/**
	 * A list of sorted points
	 */
	protected SortedPointList pointList = null;

	protected RegionShape roi= null;
	/**
	 * Constructor: with a Vector of sources
	 */
	public TiledFramework(Vector sources, ImageLayout layout, Map c,
			List sourceList, byte maskBGValue,RegionShape r) {
		// Passing true cobbles the sources, so computeRect gets one source raster covering the
		// whole rectangle.
		super(sources, layout, c, true);
		fillValue = (byte) -1;
		// sourceList must hold the left masks at 0 and the top masks at 1; any other type fails
		// the cast.
		leftTileMasks = (boolean[][][]) sourceList.get(0);
		topTileMasks = (boolean[][][]) sourceList.get(1);
		roi = r;
	
	}

	/**
	 * Constructor: with a single source
	 */
	public TiledFramework(RenderedImage source, ImageLayout layout, Map c,
			List sourceList, byte maskBGValue, RegionShape r) {
		super(source, layout, c, true);
		// The two constructors differ in fill value: -1 with a Vector of sources, 0 with a single
		// source.
		fillValue = 0;
		leftTileMasks = (boolean[][][]) sourceList.get(0);
		topTileMasks = (boolean[][][]) sourceList.get(1);
		roi = r;

		// Outline points exist only when an area is given; computeRect seeds fills from them.
		if(roi!=null){
			// make a list of points from the outline of the area
			pointList = new SortedPointList(r.getOutline());
		}
	}

	
	protected final void initFromAccessor(RasterAccessor dst) {

		width = dst.getWidth();
		height = dst.getHeight();
		bandOffset = dst.getBandOffsets()[0];
		pixelStride = dst.getPixelStride();
		scanlineStride = dst.getScanlineStride();
		// Only the first bank is used, so the destination must be single-band byte data.
		pixels = dst.getByteDataArray(0);
	}
	
	
	/**
	 * Gets the top mask of the tile at some tile index, or null if there is none
	 */
	final protected boolean[] getTopMask(int y, int x){
		// Returns null for negative indices, indices beyond the grid or no masks. An empty grid
		// stops at the length test before [0] is read.
		if (topTileMasks != null && (y >= 0) && (x >= 0)
				&& (x < topTileMasks.length) && (y < topTileMasks[0].length)) {
			return topTileMasks[x][y];
		}
		return null;
	}


	/**
	 * Gets the left mask of the tile at some tile index, or null if there is none
	 */
	final protected boolean[] getLeftMask(int i, int j){
		if (leftTileMasks != null && (i >= 0) && (j >= 0)
				&& (j < leftTileMasks.length) && (i < leftTileMasks[0].length)) {
			return leftTileMasks[j][i];
		}
		return null;
	}

	/**
	 * Reads x-1 and x+1; callers keep x between 1 and list.length-2.
	 */
	protected static boolean hasNeighbourSet(boolean[] list, int x) {
		if ((list[x -1] == true) || (list[x] == true)
				|| (list[x +1] == true)
		) {

			return true;
		}
		return false;
	}

	/**
	 * x is not read; the list must hold at least two entries.
	 */
	protected static boolean hasEdgePixelSet(boolean[] list, int x) {

		if ((list[0] == true) || (list[1] == true)) {
			return true;
		}
		return false;
	}

	/**
	 * Needs x >= 1 for the x-1 read.
	 */
	protected static boolean hasLeftPairSet(boolean[] list, int x) {

		if ((list[x - 1] == true) || (list[x] == true)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Flood fills the unvisited region containing px, qy with the fill value
	 */
	protected final void fillFrom(int px, int qy) {

		// check that the point has not been visited already
		if (visited[qy][px] == true)
			return;

		Stack<int[]> stack = new Stack<int[]>(); // keeps the format x = x, y = y
		
		visited[qy][px] = true;
		// The seed is not bounds-checked; a px or qy outside the rectangle throws from the visited
		// lookup. Example: bandOffset 0, scanlineStride 100, pixelStride 1 puts pixel (3, 2) at
		// index 203.
		int index = bandOffset + (qy) * scanlineStride
				+ (px) * pixelStride;
		pixels[index] = fillValue;
		
		// add the point to the list
		stack.push(new int[] {  px, qy });
		
		// The explicit stack replaces recursion, so a region spanning the whole tile does not
		// deepen the call stack.
		while (stack.empty() == false) {
			// pop the next point
			int[] pop = (int[]) stack.pop();
			
			px = pop[0];
			qy = pop[1];

			int x;
			int y;
			int index2;

			/**
			 * Normal Fill the pixel above
			 */
			x = px;
			y = qy - 1;

			if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
				// check that the point has not been visited already
				if (visited[y][x] == false) {
					visited[y][x] = true;
					index2 = bandOffset + (y) * scanlineStride
							+ (x) * pixelStride;
					pixels[index2] = fillValue;
					stack.push(new int[] {x,  y });

				}
			}
			
			/**
			 * Normal Fill the pixel below
			 */
			x = px;
			y = qy + 1;

			if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
				// check that the point has not been visited already
				if (visited[y][x] == false) {
					visited[y][x] = true;
					index2 = bandOffset + (y) * scanlineStride
							+ (x) * pixelStride;
					pixels[index2] = fillValue;
					stack.push(new int[] {  x, y });

				}
			}
			
			/**
			 * Normal Fill the pixel to the right
			 */
			x = px + 1;
			y = qy;

			if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
				// check that the point has not been visited already
				if (visited[y][x] == false) {
					visited[y][x] = true;
					index2 = bandOffset + (y) * scanlineStride
							+ (x) * pixelStride;
					pixels[index2] = fillValue;
					stack.push(new int[] {  x, y });

				}
			}

		

			/**
			 * Normal Fill the pixel to the left
			 */
			x = px - 1;
			y = qy;

			if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
				// check that the point has not been visited already
				if (visited[y][x] == false) {
					visited[y][x] = true;
					index2 = bandOffset + (y) * scanlineStride
							+ (x) * pixelStride;
					pixels[index2] = fillValue;
					stack.push(new int[] {  x, y});

				}
			}
			
			// Diagonal steps are taken only when enabled, giving 8-connected instead of
			// 4-connected regions.
			if (diagonalConnected == true) {
				/**
				 * Fill the pixel at upper right
				 */
				x = px + 1;
				y = qy - 1;
	
				if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
					// check that the point has not been visited already
					if (visited[y][x] == false) {
						visited[y][x] = true;
						index2 = bandOffset + (y) * scanlineStride
								+ (x) * pixelStride;
						pixels[index2] = fillValue;
						stack.push(new int[] {  x, y });
	
					}
				}
	
				/**
				 * Fill the pixel Bottom Left
				 */
				x = px - 1;
				y = qy + 1;
	
				if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
					// check that the point has not been visited already
					if (visited[y][x] == false) {
						visited[y][x] = true;
						index2 = bandOffset + (y) * scanlineStride
								+ (x) * pixelStride;
						pixels[index2] = fillValue;
						stack.push(new int[] { x, y });
	
					}
				}
	
				/**
				 * Fill the pixel at Bottom Right
				 */
				x = px + 1;
				y = qy + 1;
	
				if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
					// check that the point has not been visited already
					if (visited[y][x] == false) {
						visited[y][x] = true;
						index2 = bandOffset + (y) * scanlineStride
								+ (x) * pixelStride;
						pixels[index2] = fillValue;
						stack.push(new int[] { x, y });
	
					}
				}
	
				/**
				 * Fill the pixel upper left
				 */
				x = px - 1;
				y = qy - 1;
	
				if ((x >= 0 && x < width) && (y >= 0 && y < height)) {
					// check that the point has not been visited already
					if (visited[y][x] == false) {
						visited[y][x] = true;
						index2 = bandOffset + (y) * scanlineStride
								+ (x) * pixelStride;
						pixels[index2] = fillValue;
						stack.push(new int[]  {x, y });
	
					}
				}
			}

		}// end while
	}



	

	/**
	 * Method to set whether or not pixels should be filled diagonally or not
	 * @param diag true to connect diagonal neighbours
	 */
	final public void setDiagonal(boolean diag){
		// Affects only fills started after this call.
		diagonalConnected = diag;
	}
}
