/*
 * Rasterizes a shape into an image and analyses its nonzero pixels. Flood fills collect a region's
 * pixels and area, a chain-code tracer follows its outline, and centralMoments summarises the
 * pixel coordinates. All scans share the visited grid; markBackground rebuilds it by marking zero
 * pixels, so any unvisited cell is foreground not yet claimed by a fill. computeArea must run
 * before pixels or startPoint are read, and findEnclosedRegions resets the grid before its own
 * 4-connected scan.
 */
package com.norvinor.measure;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DrawnObject;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;

public final class RegionAnalyzer
{
	private PlanarImage image;
	private RandomIter iterator;
	private Rectangle bounds;
	/**
	 * Local x, y of the first pixel filled by computeArea, where perimeter starts its trace.
	 */
	private int[] startPoint;
	/**
	 * Indexed [y][x] in local coordinates; true means background or already claimed by a fill.
	 */
	private boolean visited[][];
	private int width;
	private int height;
	/**
	 * Holds int[]{x, y} local coordinates of the region filled by computeArea; null until then,
	 * and once set computeArea returns cachedArea without filling again.
	 */
	private Vector pixels = null;
	private Shape shape;
	private int cachedArea;

	public RegionAnalyzer(Shape shape)
	{
		this.shape = shape;
		cachedArea = 0;
		image = Canvas.toImage(shape);
		// The image bounds need not start at the origin, so every pixel read adds bounds.x and
		// bounds.y to local coordinates.
		bounds = image.getBounds();
		iterator = RandomIterFactory.create(image, null);
		width = image.getWidth();
		height = image.getHeight();
		startPoint = new int[2];
		markBackground(iterator, 0);
	}

	@Override
	protected final void finalize()
	{
		// Releases the iterator and the image; any Throwable from super.finalize is passed on
		// unchecked through sneakyThrow.
		try
		{
			shape = null;
			iterator.done();
			iterator = null;
			image.dispose();
			image = null;
			super.finalize();
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// Marks every zero-valued pixel as already visited
	private void markBackground(RandomIter iter, int unused)
	{
		int rgb[] = new int[1];
		visited = new boolean[height][width];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				iter.getPixel(x + bounds.x, y + bounds.y, rgb);
				if (rgb[0] == 0)
				{
					visited[y][x] = true;
				}
			}
		}
	}

	public final DrawnObject createObject(ClassLabel label)
	{
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (!visited[y][x])
				{
					// Raster order makes (x, y) the topmost, then leftmost pixel of the region, so
					// the trace starts on its outline. computeArea runs first so that pixels is
					// filled before centralMoments reads it.
					int area = computeArea();
					ContourCode region = new ContourCode(shape.getBounds().x + x, shape.getBounds().y + y, traceContour(x, y), area, centralMoments(pixels));
					return new DrawnObject(label, region, new Vector<ContourCode>());
				}
			}
		}
		// Reached when every pixel is background or already claimed.
		return null;
	}

	public final ContourCode firstRegion()
	{
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (!visited[y][x])
				{
					int area = computeArea();
					return new ContourCode(shape.getBounds().x + x, shape.getBounds().y + y, traceContour(x, y), area, centralMoments(pixels));
				}
			}
		}
		return null;
	}

	// Collects the regions that do not touch the image border; each contour is traced from the pixel above the region
	public final Vector<ContourCode> findEnclosedRegions()
	{
		Vector<ContourCode> regions = new Vector<>();
		markBackground(iterator, 0);
		int[] count = new int[1];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// The fill marks the whole region visited even when it touches the border, so each
				// region is examined once; count[0] then holds its pixel total, leaving out border
				// pixels other than the start.
				if (!visited[y][x] && !fillTouchesBorder(x, y, count))
				{
					byte[] chain = traceHoleContour(x, y - 1);
					regions.add(new ContourCode(shape.getBounds().x + x, shape.getBounds().y + y - 1, chain, count[0], null));
				}
			}
		}
		regions.trimToSize();
		return regions.size() == 0 ? null : regions;
	}

	// Chain code of the contour through (x, y), in local coordinates
	private byte[] traceHoleContour(int x, int y)
	{
		int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};
		int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};
		Byte direction = null;
		int cy = y;
		int cx = x;
		int searchStart = 6;
		Vector<Byte> chain = new Vector<>();
		int[] rgb = new int[1];
		// Reads at (x, y) plus the bounds offset, as traceContour does.
		iterator.getPixel(x + bounds.x, y + bounds.y, rgb);
		int value = rgb[0];
		while (true)
		{
			boolean found = false;
			// Tries the seven directions after searchStart, counter-clockwise from east = 0
			// through north = 2 to south-east = 7, skipping cells off the grid and cells whose
			// value differs from the start pixel.
			for (int k = searchStart + 1; k < searchStart + 8; k++)
			{
				byte dir = (byte) (k % 8);
				int nx = dx[dir] + cx;
				int ny = dy[dir] + cy;
				if (nx < 0 || nx >= width || ny < 0 || ny >= height)
				{
					continue;
				}
				iterator.getPixel(nx + bounds.x, ny + bounds.y, rgb);
				if (rgb[0] != value)
				{
					continue;
				}
				direction = dir;
				found = true;
				break;
			}
			if (!found)
			{
				break;
			}
			chain.addElement(direction);
			cy += dy[direction.intValue()];
			cx += dx[direction.intValue()];
			// d + 4 is the reverse of the last move, so starting at d + 5 sweeps round from just
			// past the cell the tracer came from.
			searchStart = (direction.byteValue() + 5) % 8;
			if (cy == y && cx == x)
			{
				break;
			}
		}
		byte[] codes = new byte[chain.size()];
		for (int k = 0; k < codes.length; k++)
		{
			codes[k] = chain.get(k);
		}
		return codes;
	}

	// 4-connected fill from (x, y); counts the filled pixels and reports whether the region reaches the border
	private boolean fillTouchesBorder(int x, int y, int[] count)
	{
		int[][] neighbours = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}};
		Stack<Integer[]> stack = new Stack<>();
		count[0] = 1;
		boolean touchesBorder = false;
		// A start pixel on the edge counts as touching the border, since the loop below checks
		// only its neighbours.
		if (x == 0 || x == width - 1 || y == 0 || y == height - 1)
		{
			touchesBorder = true;
		}
		visited[y][x] = true;
		stack.push(new Integer[]{x, y});
		while (!stack.empty())
		{
			Integer[] point = stack.pop();
			int px = point[0];
			int py = point[1];
			for (int[] offset : neighbours)
			{
				int nx = px + offset[0];
				int ny = py + offset[1];
				if (nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ny][nx])
				{
					if (nx != 0 && nx != width - 1 && ny != 0 && ny != height - 1)
					{
						count[0]++;
					}
					else
					{
						touchesBorder = true;
					}
					visited[ny][nx] = true;
					stack.push(new Integer[]{nx, ny});
				}
			}
		}
		return touchesBorder;
	}

	// 8-connected fill of the first unvisited region; the result is cached
	public final int computeArea()
	{
		if (pixels == null)
		{
			// Eight neighbours, diagonals included, unlike the 4-connected fill in
			// fillTouchesBorder.
			int[][] neighbours = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}, {1, -1}, {-1, 1}, {1, 1}, {-1, -1}};
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if (!visited[y][x])
					{
						startPoint[0] = x;
						startPoint[1] = y;
						pixels = new Vector<>();
						// An explicit stack keeps large regions from deepening the call stack.
						Stack<int[]> stack = new Stack<>();
						int area = 1;
						pixels.addElement(new int[]{x, y});
						visited[y][x] = true;
						stack.push(new int[]{x, y});
						while (!stack.empty())
						{
							int[] point = stack.pop();
							int px = point[0];
							int py = point[1];
							for (int[] offset : neighbours)
							{
								int nx = px + offset[0];
								int ny = py + offset[1];
								if (nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ny][nx])
								{
									pixels.addElement(new int[]{nx, ny});
									area++;
									visited[ny][nx] = true;
									stack.push(new int[]{nx, ny});
								}
							}
						}
						cachedArea = area;
						return area;
					}
				}
			}
		}
		// Also 0 when computeArea finds no unvisited pixel, since pixels then stays null.
		return cachedArea;
	}

	public final double perimeter()
	{
		computeArea();
		// Traces from startPoint, which computeArea set to the first pixel of its region.
		return FeatureExtractor.parity(traceContour(startPoint[0], startPoint[1]));
	}

	public final Vector getPixels()
	{
		computeArea();
		return pixels;
	}

	// Chain code of the contour through local (x, y), traced in image coordinates
	private byte[] traceContour(int x, int y)
	{
		int startX = x + bounds.x;
		int startY = y + bounds.y;
		int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};
		int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};
		Byte direction = null;
		int cy = startY;
		int cx = startX;
		// With 4, the first search direction is 5. Example: pixels at (0,0) and (1,0) with the
		// same value; from (0,0) directions 5, 6 and 7 fail, 0 matches, giving chain [0];
		// searchStart becomes 5, and from (1,0) the sweep reaches 4 and returns to the start,
		// giving [0, 4].
		int searchStart = 4;
		Vector<Byte> chain = new Vector<>();
		int right = bounds.x + bounds.width;
		int bottom = bounds.y + bounds.height;
		int[] rgb = new int[1];
		iterator.getPixel(startX, startY, rgb);
		int value = rgb[0];
		while (true)
		{
			boolean found = false;
			for (int k = searchStart + 1; k < searchStart + 8; k++)
			{
				int dir = k % 8;
				int nx = dx[dir] + cx;
				int ny = dy[dir] + cy;
				if (nx < bounds.x || nx >= right || ny < bounds.y || ny >= bottom)
				{
					continue;
				}
				iterator.getPixel(nx, ny, rgb);
				if (rgb[0] != value)
				{
					continue;
				}
				direction = (byte) dir;
				found = true;
				break;
			}
			if (!found)
			{
				// An isolated pixel has no matching neighbour, so its chain is empty.
				break;
			}
			chain.addElement(direction);
			cy += dy[direction.intValue()];
			cx += dx[direction.intValue()];
			searchStart = (direction.byteValue() + 5) % 8;
			if (cy == startY && cx == startX)
			{
				break;
			}
		}
		byte[] codes = new byte[chain.size()];
		for (int k = 0; k < codes.length; k++)
		{
			codes[k] = chain.get(k);
		}
		return codes;
	}

	// Returns mean x, mean y, then the central moments xy, xx, yy, xxy, xyy, xxx, yyy
	public static ArrayList<Double> centralMoments(Vector points)
	{
		ArrayList<Double> list = new ArrayList<>(11);
		int sumX = 0;
		int sumY = 0;
		for (int k = 0; k < points.size(); k++)
		{
			sumX += ((int[]) points.elementAt(k))[0];
			sumY += ((int[]) points.elementAt(k))[1];
		}
		// An empty vector gives NaN means from 0 / 0 in double. The moment sums below are not
		// divided by the point count; for points (0,0) and (2,0) the mean is (1, 0), xx is 2 and
		// every other moment is 0.
		double meanX = (double) sumX / points.size();
		double meanY = (double) sumY / points.size();
		double xx = 0.0;
		double yy = 0.0;
		double xy = 0.0;
		double xxy = 0.0;
		double xyy = 0.0;
		double xxx = 0.0;
		double yyy = 0.0;
		for (int k = 0; k < points.size(); k++)
		{
			double px = ((int[]) points.elementAt(k))[0];
			double py = ((int[]) points.elementAt(k))[1];
			xy += (px - meanX) * (py - meanY);
			xx += (px - meanX) * (px - meanX);
			yy += (py - meanY) * (py - meanY);
			xxy += (px - meanX) * (px - meanX) * (py - meanY);
			xyy += (px - meanX) * (py - meanY) * (py - meanY);
			xxx += (px - meanX) * (px - meanX) * (px - meanX);
			yyy += (py - meanY) * (py - meanY) * (py - meanY);
		}
		list.add(Double.valueOf(meanX));
		list.add(Double.valueOf(meanY));
		list.add(Double.valueOf(xy));
		list.add(Double.valueOf(xx));
		list.add(Double.valueOf(yy));
		list.add(Double.valueOf(xxy));
		list.add(Double.valueOf(xyy));
		list.add(Double.valueOf(xxx));
		list.add(Double.valueOf(yyy));
		return list;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so a checked throwable escapes without a throws
		// clause; the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
