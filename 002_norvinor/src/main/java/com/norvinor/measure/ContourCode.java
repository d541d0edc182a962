/*
 * Holds a closed chain of 8-neighbor steps from a start pixel, rasterizes it into a byte grid with
 * inward layers, and keeps per-descriptor value lists. toMatrix finds the chain's bounds, then
 * calls drawChain once per layer depth from 1 to scale. Each pass marks the chain cells 1 and,
 * depending on the turn between consecutive steps, asks fillCorner, fillSide and fillEdge to write
 * the next layer value. The profile lists are transient and are recreated empty both on
 * construction and on deserialization, and getSample and sampleAt read them as one concatenated
 * sequence.
 */
package com.norvinor.measure;

import com.norvinor.drawing.DescriptorPanel;
import com.norvinor.drawing.DrawnObject;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stores a structure that describes a grid of pixels enclosed by a 
 * polygon, encoding the edges using 8-neighbor adjacency.
 */
public final class ContourCode implements Serializable {

	private static final long serialVersionUID = 9056317484468365515L;
	private int startX, startY, mode;
	private byte[] chainCode;
	private ArrayList<Double> samples;
	/**
	 * Not serialized: one list per descriptor name, rebuilt empty by readObject, so profiles set
	 * before serialization are not restored.
	 */
	private transient ArrayList<Double>[] profiles;

	public ContourCode(int startX, int startY, byte[] chainCode, int mode, ArrayList<Double> samples) {
		// The array must exist before initProfiles, which fills every slot with an empty list.
		this.profiles = new ArrayList[DescriptorPanel.descriptorNames.length];
		this.startX = startX;
		this.startY = startY;
		this.chainCode = chainCode;
		this.mode = mode;
		this.samples = samples;
		this.initProfiles();
	}

	public final byte[] getChainCode() {
		return chainCode;
	}

	public final int getStartX() {
		return startX;
	}

	public final int getStartY() {
		return startY;
	}

	public final int getMode() {
		return mode;
	}

	public final ArrayList<Double> getSamples() {
		return samples;
	}

	/**
	 * Folds angle2 - angle1 into -4..4. For example, 7 to 1 gives -6, which becomes 2, and 1 to 7
	 * gives 6, which becomes -2 because Java's remainder keeps the sign. A half turn stays as 4 or
	 * -4 depending on the order.
	 */
	private static int angleDelta(int angle1, int angle2) {
		int angle = angle2 - angle1;
		if (angle < -4) {
			angle = (angle + 8) % 8;
		} else if (angle > 4) {
			angle = (angle - 8) % 8;
		}
		return angle;
	}

	/**
	 * (p1, p2) is an x, y start cell and pixels is the layer depth. For depths over 2, each row
	 * offset edgeDepth-2 is scanned along angle, expecting the rising values edgeLength+edgeDepth;
	 * on a full run it writes pixels+2 at the run's end if that cell is empty. A mismatch on the
	 * first cell of any run abandons the whole edge. Depth 2 writes 4 straight at the start cell,
	 * and depth 1 writes nothing.
	 */
	private static void fillEdge(byte[][] grid, int p1, int p2, int angle, int pixels, byte[] greyScale) {
		int[] dx = DrawnObject.DIR_X, dy = DrawnObject.DIR_Y;
		if (pixels > 2) {
			for (int edgeDepth = 2; edgeDepth < pixels + 1; edgeDepth++) {
				boolean filled = true;
				int x, y;
				int edgeLength = 2;
				while (edgeLength < pixels - (edgeDepth - 2)) {
					x = p1 + (dx[angle] * (edgeLength - 2));
					if (grid[p2 + (dy[angle] * (edgeDepth - 2))][x] == greyScale[edgeLength + edgeDepth]) {
						edgeLength++;
					} else {
						if (edgeLength == 2) {
							return;
						}
						filled = false;
						break;
					}
				}
				if (filled) {
					x = p1 + (dx[angle] * (edgeLength - 2));
					y = p2 + (dy[angle] * (edgeDepth - 2));
					if (grid[y][x] == 0) {
						grid[y][x] = greyScale[pixels + 2];
					}
				}
			}
		} else if (pixels == 2) {
			if (grid[p2][p1] == 0) {
				grid[p2][p1] = greyScale[4];
			}
		}
	}

	/**
	 * Writes pixels+2 at distance pixels along a3 only if the cells at distances 1 to pixels-1
	 * already hold 3, 4, ... and the target is empty. The angle test counts a3 and a2 from the
	 * reverse of a1 and needs a3 to come first; for example, a1 2, a2 2, a3 0 gives 2 < 4, so it
	 * writes.
	 */
	private void fillCorner(byte[][] grid, int a1, int a2, int a3, int pixels, int x0, int y0, byte[] greyScale) {
		int[] dx = DrawnObject.DIR_X, dy = DrawnObject.DIR_Y;
		int x = x0, y = y0;
		boolean filled = true;
		for (int i = 1; i < pixels; i++) {
			x = x0 + (dx[a3] * i);
			if (grid[y0 + (dy[a3] * i)][x] != greyScale[i + 2]) {
				filled = false;
				break;
			}
		}
		if (filled) {
			x = x0 + (dx[a3] * pixels);
			y = y0 + (dy[a3] * pixels);
			if (grid[y][x] == 0) {
				if (((a3 - (a1 - 4) + 8) % 8) < ((a2 - (a1 - 4) + 8) % 8)) {
					grid[y][x] = greyScale[pixels + 2];
				}
			}
		}
	}

	/**
	 * The same ray test as fillCorner, but without the angle condition.
	 */
	private static void fillSide(byte[][] grid, int angle, int pixels, int x0, int y0, byte[] greyScale) {
		int[] dx = DrawnObject.DIR_X, dy = DrawnObject.DIR_Y;
		int x, y;
		boolean filled = true;
		for (int i = 1; i < pixels; i++) {
			x = x0 + (dx[angle] * i);
			if (grid[y0 + (dy[angle] * i)][x] != greyScale[i + 2]) {
				filled = false;
				break;
			}
		}
		if (filled) {
			x = x0 + (dx[angle] * pixels);
			y = y0 + (dy[angle] * pixels);
			if (grid[y][x] == 0) {
				grid[y][x] = greyScale[pixels + 2];
			}
		}
	}

	/**
	 * One pass draws layer drawDepth = pixels-2 with the value pixels. The branch depends on
	 * angleDelta(prev, angle) and on the parity of angle: even codes fill along angle-2, and odd
	 * codes fill along angle-1 and angle-3. Larger turns add fills from the cell one step back
	 * along angle-4.
	 */
	private void drawChain(byte[][] grid, int x0, int y0, byte[] greyScale, int pixels) {
		int x = x0, y = y0, turn;
		int[] dx = DrawnObject.DIR_X, dy = DrawnObject.DIR_Y;
		// prev starts at the last code, so the first step's turn includes the wrap from the
		// chain's end to its start.
		byte prev = chainCode[chainCode.length - 1], angle, next;
		int drawDepth = pixels - 2;
		// Seeds this layer drawDepth rows above the start. toMatrix puts the start at row scale,
		// so this index stays at or above 0.
		grid[y0 - drawDepth][x] = greyScale[pixels];
		grid[y][x] = greyScale[1];
		for (int i = 0; i < chainCode.length; i++) {
			angle = chainCode[i];
			if (i == chainCode.length - 1) {
				next = chainCode[0];
			} else {
				next = chainCode[i + 1];
			}
			x += dx[angle];
			y += dy[angle];
			grid[y][x] = greyScale[1];
			// A turn of -3 matches no branch, so such a cell gets only its chain mark.
			turn = angleDelta(prev, angle);
			if (turn == -2) {
				fillCorner(grid, angle, next, (angle - 1 + 8) % 8, drawDepth, x, y, greyScale);
			} else if (turn == -1 || turn == 0) {
				if (angle % 2 == 0) {
					fillCorner(grid, angle, next, (angle - 2 + 8) % 8, drawDepth, x, y, greyScale);
				} else {
					fillCorner(grid, angle, next, (angle - 1 + 8) % 8, drawDepth, x, y, greyScale);
					fillCorner(grid, angle, next, (angle - 3 + 8) % 8, drawDepth, x, y, greyScale);
				}
			} else if (turn == 1) {
				if (angle % 2 == 0) {
					fillCorner(grid, angle, next, (angle - 2 + 8) % 8, drawDepth, x, y, greyScale);
				} else {
					fillCorner(grid, angle, next, (angle - 1 + 8) % 8, drawDepth, x, y, greyScale);
					fillCorner(grid, angle, next, (angle - 3 + 8) % 8, drawDepth, x, y, greyScale);
					// The edge is filled only when the next step does not turn the other way.
					if (angleDelta(angle, next) >= 0) {
						int newAngle = (angle - 2 + 8) % 8;
						fillEdge(grid, x + dx[newAngle], y + dy[newAngle], newAngle, drawDepth, greyScale);
					}
				}
			} else if (turn == 2) {
				if (angle % 2 == 0) {
					int newAngle = (angle - 2 + 8) % 8;
					fillCorner(grid, angle, next, newAngle, drawDepth, x, y, greyScale);
					int newAngle2 = (angle - 4 + 8) % 8;
					int x2 = x + dx[newAngle2];
					int y2 = y + dy[newAngle2];
					// Repeats the corner test from the cell one step back along angle-4.
					fillCorner(grid, angle, next, newAngle, drawDepth, x2, y2, greyScale);
					newAngle2 = (prev - 1 + 8) % 8;
					fillEdge(grid, x2 + dx[newAngle2], y2 + dy[newAngle2], newAngle2, drawDepth, greyScale);
				} else {
					fillCorner(grid, angle, next, (angle - 1 + 8) % 8, drawDepth, x, y, greyScale);
					fillCorner(grid, angle, next, (angle - 3 + 8) % 8, drawDepth, x, y, greyScale);
					int newAngle2 = (angle - 2 + 8) % 8;
					fillEdge(grid, x + dx[newAngle2], y + dy[newAngle2], newAngle2, drawDepth, greyScale);
				}
			} else if (turn == 3 || turn == 4 || turn == -4) {
				if (angle % 2 == 0) {
					int newAngle = (angle - 2 + 8) % 8;
					fillCorner(grid, angle, next, newAngle, drawDepth, x, y, greyScale);
					int newAngle2 = (angle - 4 + 8) % 8;
					int x2 = x + dx[newAngle2];
					int y2 = y + dy[newAngle2];
					fillSide(grid, newAngle, drawDepth, x2, y2, greyScale);
					// A turn of 3 fills one edge along prev. A half turn instead fills two more
					// sides and two edges around (x2, y2).
					if (turn == 3) {
						fillEdge(grid, x2 + dx[prev], y2 + dy[prev], prev, drawDepth, greyScale);
					} else {
						fillSide(grid, newAngle2, drawDepth, x2, y2, greyScale);
						newAngle = (newAngle2 - 2 + 8) % 8;
						fillSide(grid, newAngle, drawDepth, x2, y2, greyScale);
						newAngle = (newAngle2 - 1 + 8) % 8;
						fillEdge(grid, x2 + dx[newAngle], y2 + dy[newAngle], newAngle, drawDepth, greyScale);
						newAngle = (newAngle2 + 1 + 8) % 8;
						fillEdge(grid, x2 + dx[newAngle], y2 + dy[newAngle], newAngle, drawDepth, greyScale);
					}
				} else {
					fillCorner(grid, angle, next, (angle - 1 + 8) % 8, drawDepth, x, y, greyScale);
					fillCorner(grid, angle, next, (angle - 3 + 8) % 8, drawDepth, x, y, greyScale);
					int newAngle = (angle - 2 + 8) % 8;
					fillEdge(grid, x + dx[newAngle], y + dy[newAngle], newAngle, drawDepth, greyScale);
					int newAngle2 = (angle - 4 + 8) % 8;
					int x2 = x + dx[newAngle2];
					int y2 = y + dy[newAngle2];
					if (turn == 4 || turn == -4) {
						newAngle = (newAngle2 - 1 + 8) % 8;
						fillSide(grid, newAngle, drawDepth, x2, y2, greyScale);
						newAngle = (newAngle2 - 3 + 8) % 8;
						fillSide(grid, newAngle, drawDepth, x2, y2, greyScale);
					}
					newAngle = (newAngle2 + 1 + 8) % 8;
					fillSide(grid, newAngle, drawDepth, x2, y2, greyScale);
					fillEdge(grid, x2 + dx[newAngle2], y2 + dy[newAngle2], newAngle2, drawDepth, greyScale);
					if (turn == 4 || turn == -4) {
						newAngle = (newAngle2 - 2 + 8) % 8;
						fillEdge(grid, x2 + dx[newAngle], y2 + dy[newAngle], newAngle, drawDepth, greyScale);
					}
				}
			}
			// Updated last, so the next turn compares consecutive codes.
			prev = angle;
		}

	}

	/**
	 * Returns null for a scale below 1. Cells hold 0 when empty, 1 on the chain, and k+2 for layer
	 * depth k. For example, with scale 2 and a chain spanning 5 columns by 3 rows, the grid is 7
	 * rows by 9 columns, and the passes with pixels 3 and 4 write the layer values 3 and 4.
	 */
	public final byte[][] toMatrix(int scale) {
		if (scale < 1) {
			return null;
		}
		Rectangle gridSize = null;
		if (chainCode != null) {
			int[] dx = DrawnObject.DIR_X, dy = DrawnObject.DIR_Y;
			int startX = this.startX, startY = this.startY;
			int gridLeft = Integer.MAX_VALUE, gridTop = Integer.MAX_VALUE, gridRight = Integer.MIN_VALUE, gridBottom = Integer.MIN_VALUE, angle;
			int x = startX, y = startY;
			// The bounds cover the cells reached after each step; the start counts only if the
			// chain returns to it.
			for (int i = 0; i < chainCode.length; i++) {
				angle = chainCode[i];
				x += dx[angle];
				gridLeft = Math.min(gridLeft, x);
				gridRight = Math.max(gridRight, x);
				y += dy[angle];
				gridTop = Math.min(gridTop, y);
				gridBottom = Math.max(gridBottom, y);
			}
			gridSize = new Rectangle(gridLeft, gridTop, gridRight - gridLeft + 1, gridBottom - gridTop + 1);

		}
		// A margin of scale on every side keeps fills up to depth scale inside the array.
		byte[][] grid = new byte[gridSize.height + 2 * scale][gridSize.width + 2 * scale];

		// greyScale[i] equals i, so an index maps straight to the value written.
		byte[] greyScale = new byte[3 + scale];
		for (int i = 0; i < greyScale.length; i++) {
			greyScale[i] = (byte) i;
		}
		// Shift coords, account for surface to scan
		int x0 = startX - gridSize.x + scale, y0 = scale;

		// Passes must run in increasing depth, since each fill checks for the lower layer values
		// already written.
		for (int i = 3; i < 3 + scale; i++) {
			this.drawChain(grid, x0, y0, greyScale, i);
		}

		return grid;

	}

	/**
	 * Set a profile
	 */
	public final synchronized void setProfile(ArrayList<Double> profile, int index) {
		// Out-of-range indices are ignored without error.
		if (index >= 0 && index < DescriptorPanel.descriptorNames.length) {
			profiles[index] = profile;
		}
	}

	public final ArrayList<Double> getProfile(int index) {
		ArrayList<Double> profile = null;
		// Returns null for an out-of-range index.
		if (index >= 0 && index < DescriptorPanel.descriptorNames.length) {
			profile = profiles[index];
		}
		return profile;
	}

	/**
	 * Skips the first MeasureIndex.names.length columns. For example, with 4 names and profiles of
	 * sizes 3 and 5, column 9 gives offset 5, which passes the first list (count 3) and reads
	 * index 2 of the second. Offsets past the total return 0.0.
	 */
	public final Double getSample(int column) {
		int ind2 = column - MeasureIndex.names.length;
		Double s = new Double(0d);
		int count = 0;
		for (int i = 0; i < profiles.length; i++) {
			if (ind2 >= count && ind2 < count + profiles[i].size()) {
				s = (Double) profiles[i].get(ind2 - count);
				break;
			}
			count += profiles[i].size();
		}
		return s;
	}

	/**
	 * Uses the same concatenated lookup as getSample, without the column offset.
	 */
	public final Double sampleAt(int ind) {
		Double s = new Double(0d);
		int count = 0;
		for (int i = 0; i < profiles.length; i++) {
			if (ind >= count && ind < count + profiles[i].size()) {
				s = (Double) profiles[i].get(ind - count);
				break;
			}
			count += profiles[i].size();
		}
		return s;
	}

	private void initProfiles() {
		for (int i = 0; i < profiles.length; i++) {
			profiles[i] = new ArrayList();
		}
	}

	/**
	 * defaultReadObject restores the non-transient fields. The transient array comes back null, so
	 * it is rebuilt here with empty lists.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		profiles = new ArrayList[DescriptorPanel.descriptorNames.length];
		initProfiles();
	}

	/**
	 * Returns the internal array itself, so writes through it change this object's profiles.
	 */
	public final ArrayList[] getProfiles() {
		return this.profiles;
	}
}
