package com.norvinor.operator.background;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.JmvThreadProgress;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOperation;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Stack;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.RenderedOp;

/**
 * Labels the zero or non-zero pixels of a byte image tile by tile, one flood fill per tile, and
 * links labels across tile seams through shared edge buffers. Labels seen on the same seam are
 * gathered into equivalence sets, and marked labels are passed on to a JAI operation as a lookup
 * table.
 */
public final class RegionLabeler {

	private LabelGrid grid;
	/**
	 * Label 0 means unlabelled in the edge tables, so real labels start at 1.
	 */
	private int labelCounter = 1;
	private PlanarImage image;
	private int offsetX;
	private int offsetY;
	private ArrayList<Integer> equivalentLabels;
	private ArrayList<ArrayList<Integer>> equivalences;
	private BinaryOperation mode;
	/**
	 * FILL labels non-zero pixels with 4-connectivity, while every other mode labels zero pixels
	 * with 8-connectivity.
	 */
	private boolean eightConnected = true;
	private byte[] sourceData = null;
	private int bandOffset;
	private int pixelStride;
	private int scanlineStride;
	private SortedPointList mask = null;
	private Rectangle tileBounds;

	public RegionLabeler(PlanarImage image, BinaryOperation mode) {
		this.image = image;
		this.offsetX = image.getMinTileX();
		this.offsetY = image.getMinTileY();
		this.mode = mode;
		this.labelCounter = 1;

		// fill operation uses 4 connectivity
		if (mode.equals(BinaryOperation.FILL))
			eightConnected = false;

		// grid connectivity: 1 for distance transform, 2 for all others
		int connectivity = 2;
		if (mode.equals(BinaryOperation.DISTANCE))
			connectivity = 1;

		grid = new LabelGrid(connectivity, image.getNumXTiles(), image.getNumYTiles());
	}

	/**
	 * Post-increment hands out 1, 2, 3 and so on; a label is never reused within one labeler.
	 */
	private int nextLabel() {
		return labelCounter++;
	}

	public final PlanarImage process(JmvThread thread, ParameterBlock pb, RegionShape region) {
		JmvThreadProgress bar = thread.getStatusBar();

		// prepare source data
		PlanarImage source = (PlanarImage)pb.getRenderedSource(1);
		RasterAccessor rs;
		RasterFormatTag tag = new RasterFormatTag(source.getSampleModel(),
			RasterAccessor.findCompatibleTag(null, source.getSampleModel()));

		// get tile matrix counts
		int xtiles = image.getNumXTiles();
		int ytiles = image.getNumYTiles();

		// count intersecting tiles
		int tileCount = SwingUtils.countIntersectingTiles(image, region);
		int tilesDone = 0;

		// initialize lists
		equivalences = new ArrayList<>();
		equivalentLabels = new ArrayList<>();

		// process each tile
		Rectangle tileRect, intersection;
		bar.setMessage(mode.getDisplayName() + "...");
		for (int y = 0; y < ytiles; y++) {
			for (int x = 0; x < xtiles; x++) {
				// if this tile intersects with the operation shape
				if (region.intersects(image.getTileRect(x + offsetX, y + offsetY))) {
					// The tile intersection test above and the rectangle and raster here all add
					// the minimum tile offsets, so they refer to the same tile.
					tileRect = image.getTileRect(x + offsetX, y + offsetY);
					intersection = tileRect.intersection(region);

					// access source data of this tile
					rs = new RasterAccessor(source.getTile(x + offsetX, y + offsetY), intersection, tag, source.getColorModel());
					// When source data is set, recordPixel marks every label that covers a
					// non-zero source pixel.
					sourceData = rs.getByteDataArray(0);
					bandOffset = rs.getBandOffsets()[0];
					pixelStride = rs.getPixelStride();
					scanlineStride = rs.getScanlineStride();

					// label this tile
					IndexTable table = labelTile(x, y, region);

					// write results into grid
					EdgeBuffer grp = grid.createCell(x, y, intersection.width, intersection.height);
					// The tile's bottom row is stored in the buffer's bottom row and its right
					// column in the buffer's right column, because in IndexTable left and right
					// are the top and bottom rows, and top and bottom are the left and right
					// columns.
					System.arraycopy(table.getRightIndex(), 0, grp.getValues(), 0, table.getRightIndex().length);
					System.arraycopy(table.getBottomIndex(), 0, grp.getLabels(), 0, table.getBottomIndex().length);
					// The first entry of the right column is overwritten with the top-right
					// pixel's label, which is the corner the tile to the lower left reads.
					grp.getLabels()[0] = table.getLeftIndex()[table.getLeftIndex().length-1];
					grp.getLabels()[table.getBottomIndex().length-1] = table.getRightIndex()[table.getRightIndex().length-1];

					// increase progress bar
					tilesDone++;
					// tileCount comes from the same intersection test as the loop, so the
					// percentage reaches 100 on the last tile. A count of 0 never gets here,
					// because no tile is entered.
					bar.setProgress(100 * tilesDone / tileCount);

					// check for stop signal
					if (thread.checkStoppedThread())
						return null;
				}
			}
		}

		// propagate marked labels through their equivalence sets
		for (int a = 0; a < equivalences.size(); a++) {
			ArrayList<Integer> eq = equivalences.get(a);
			for (int i = 0; i < eq.size(); i++) {
				if (equivalentLabels.contains(eq.get(i))) {
					for (int c = 0; c < eq.size(); c++) {
						if (!equivalentLabels.contains(eq.get(c)))
							equivalentLabels.add(eq.get(c));
					}
					break;
				}
			}
		}

		// append lookup table
		pb.add(grid.markListedCells(equivalentLabels));

		// append clipping shape
		if (image.getBounds().equals(region))
			pb.add(null);
		else
			pb.add(region);

		// perform operation
		RenderedOp op = JAI.create(mode.getOperationName(), pb, null);

		// return completed progress
		bar.setProgress(100);
		return op;
	}

	public final PlanarImage processMasked(JmvThread thread, ParameterBlock pb, RegionShape region) {
		JmvThreadProgress bar = thread.getStatusBar();

		// get tile matrix counts
		int xtiles = image.getNumXTiles();
		int ytiles = image.getNumYTiles();

		// initialize lists
		equivalences = new ArrayList<>();
		equivalentLabels = new ArrayList<>();

		// process each tile
		Rectangle intersection;
		bar.setMessage(mode.getDisplayName() + "...");

		// count intersecting tiles
		int tileCount = SwingUtils.countIntersectingTiles(image, region);
		int tilesDone = 0;

		// get mask
		if (!image.getBounds().equals(region))
			mask = new SortedPointList(region.getOutline());

		for (int y = 0; y < ytiles; y++) {
			for (int x = 0; x < xtiles; x++) {
				// if this tile intersects with the operation shape
				if (region.intersects(image.getTileRect(x + offsetX, y + offsetY))) {
					// label this tile
					IndexTable table = labelTile(x, y, region);

					if (mask == null) {
						// labels touching the image border are marked
						if (y == 0) addLabels(table.getLeftIndex());
						if (y == ytiles-1) addLabels(table.getRightIndex());
						if (x == 0) addLabels(table.getTopIndex());
						if (x == xtiles-1) addLabels(table.getBottomIndex());
					}

					// write results into grid
					intersection = image.getTileRect(x + offsetX, y + offsetY).intersection(region);
					EdgeBuffer grp = grid.createCell(x, y, intersection.width, intersection.height);
					System.arraycopy(table.getRightIndex(), 0, grp.getValues(), 0, table.getRightIndex().length);
					System.arraycopy(table.getBottomIndex(), 0, grp.getLabels(), 0, table.getBottomIndex().length);
					grp.getLabels()[0] = table.getLeftIndex()[table.getLeftIndex().length-1];
					grp.getLabels()[table.getBottomIndex().length-1] = table.getRightIndex()[table.getRightIndex().length-1];

					// check for stop signal
					if (thread.checkStoppedThread())
						return null;

					// increase progress bar
					tilesDone++;
					bar.setProgress(100 * tilesDone / tileCount);

					// check for stop signal
					if (thread.checkStoppedThread())
						return null;
				}
			}
		}

		// propagate marked labels through their equivalence sets
		for (int a = 0; a < equivalences.size(); a++) {
			ArrayList<Integer> eq = equivalences.get(a);
			for (int i = 0; i < eq.size(); i++) {
				if (equivalentLabels.contains(eq.get(i))) {
					for (int c = 0; c < eq.size(); c++) {
						if (!equivalentLabels.contains(eq.get(c)))
							equivalentLabels.add(eq.get(c));
					}
					break;
				}
			}
		}

		// append lookup table
		pb.add(grid.markListedCells(equivalentLabels));

		// append clipping shape
		if (mask == null)
			pb.add(null);
		else
			pb.add(region);

		// perform operation
		RenderedOp op = JAI.create(mode.getOperationName(), pb, null);

		// return completed progress
		bar.setProgress(100);
		return op;
	}

	private void addLabels(int[] label) {
		int lb;
		for (int i = 0; i < label.length; i++) {
			if ((lb = label[i]) != 0) {
				if (!equivalentLabels.contains(lb))	equivalentLabels.add(lb);
			}
		}
	}

	/**
	 * Labels one tile, clipped to the region, and returns its edge labels. Seeds come from the
	 * tiles above and to the left, which the row-major loop has already finished, so the visiting
	 * order must stay fixed.
	 */
	private IndexTable labelTile(int x, int y, RegionShape region) {
		// prepare source data
		tileBounds = image.getTileRect(x + offsetX, y + offsetY).intersection(region);
		RasterFormatTag tag = new RasterFormatTag(image.getSampleModel(),
			RasterAccessor.findCompatibleTag(null, image.getSampleModel()));
		RasterAccessor rs = new RasterAccessor(image.getTile(x + offsetX, y + offsetY), tileBounds, tag, image.getColorModel());
		byte[] data = null;

		int label;

		// only byte data is supported
		if (rs.getDataType() == DataBuffer.TYPE_BYTE) {
			data = rs.getByteDataArray(0);
		}
		else
			throw new IllegalArgumentException("Unsupported DataBuffer type.");

		// get region dimensions
		int w = rs.getWidth();
		int h = rs.getHeight();
		int offset = rs.getBandOffsets()[0];
		int pixelStride = rs.getPixelStride();
		int scanlineStride = rs.getScanlineStride();

		int pixel;

		// create segmentation matrix
		boolean[][] segMatrix = new boolean[h][w];

		// table for edge labels
		IndexTable table = new IndexTable(w, h);

		if (eightConnected) {
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					pixel = data[offset + j * scanlineStride + i * pixelStride];
					if ((pixel & 0xFF) == 0) {
						segMatrix[j][i] = true;
					}
				}
			}
		}
		else {
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					pixel = data[offset + j * scanlineStride + i * pixelStride];
					if ((pixel & 0xFF) != 0) {
						segMatrix[j][i] = true;
					}
				}
			}
		}

		// Step 1: top left corner, check diagonal neighbor above left
		EdgeBuffer group_left;
		// Checks the diagonal corner of the upper-left tile. Only the 8-connected case really
		// needs this, but it runs for both modes.
		if (!segMatrix[0][0]) {
			group_left = grid.getCell(x - 1, y - 1);
			if (group_left != null && group_left.getEnd() != 0)
				fillRegion(segMatrix, 0, 0, group_left.getEnd(), table);
		}

		// Step 2: top edge, check 3 neighbors above
		EdgeBuffer group_top = grid.getCell(x, y - 1);
		if (group_top != null) {
			int labelTop = group_top.getValues()[0];
			if (labelTop != 0) {
				// Each label on the seam above spreads to the three pixels below it, or two at the
				// row ends. An already labelled pixel with a different label makes the two labels
				// equivalent.
				for (int i = 0; i < 2; i++) {
					if (!segMatrix[0][i]) {
						fillRegion(segMatrix, i, 0, labelTop, table);
					}
					else {
						// unite labels
						if (table.getLeftIndex()[i] != 0 &&
							table.getLeftIndex()[i] != labelTop) {
							unite(labelTop, table.getLeftIndex()[i]);
						}
					}
				}
			}

			for (int i = 1; i < w - 1; i++) {
				labelTop = group_top.getValues()[i];
				if (labelTop != 0) {
					for (int j = i - 1; j < i + 2; j++) {
						if (!segMatrix[0][j]) {
							fillRegion(segMatrix, j, 0, labelTop, table);
						}
						else {
							// unite labels
							if (table.getLeftIndex()[j] != 0 &&
								table.getLeftIndex()[j] != labelTop) {
								unite(labelTop, table.getLeftIndex()[j]);
							}
						}
					}
				}
			}

			labelTop = group_top.getValues()[w - 1];
			if (labelTop != 0) {
				for (int j = w - 2; j < w; j++) {
					if (!segMatrix[0][j]) {
						fillRegion(segMatrix, j, 0, labelTop, table);
					}
					else {
						// unite labels
						if (table.getLeftIndex()[j] != 0 &&
							table.getLeftIndex()[j] != labelTop) {
							unite(labelTop, table.getLeftIndex()[j]);
						}
					}
				}
			}

			// Step 3: top right corner, check diagonal neighbor above right
			EdgeBuffer group_right_top;
			if ((group_right_top = grid.getCell(x + 1, y - 1)) != null) {
				label = group_right_top.getStart();
				if (label != 0) {
					if (!segMatrix[0][w - 1]) {
						fillRegion(segMatrix, w - 1, 0, label, table);
					} else {
						if (table.getLeftIndex()[w - 1] == 0 ||
							table.getLeftIndex()[w - 1] == label) {
							// not necessary to merge
						} else if (table.getLeftIndex()[w - 1] != label) {
							// merge
							unite(label, table.getLeftIndex()[w - 1]);
						}
					}
				}
			}
		}
		else {
			// fill these objects immediately
			for (int i = 0; i < w; i++) {
				if (!segMatrix[0][i]) {
					fillRegion(segMatrix, i, 0, nextLabel(), table);
				}
			}
		}

		// Step 4: left edge, check 3 neighbors left
		EdgeBuffer group_left_left;
		// flood fill the left edge
		if ((group_left_left = grid.getCell(x - 1, y)) != null) {
			label = group_left_left.getLabels()[0];
			if (label != 0) {
				for (int i = 0; i < 2; i++) {
					if (!segMatrix[i][0]) {
						fillRegion(segMatrix, 0, i, label, table);
					}
					else {
						// unite
						if (table.getTopIndex()[i] == 0 ||
							table.getTopIndex()[i] == label) {
							// not necessary to merge
						}
						else if (table.getTopIndex()[i] != label) {
							unite(label, table.getTopIndex()[i]);
						}
					}
				}
			}

			for (int i = 1; i < h - 1; i++) {
				label = group_left_left.getLabels()[i];
				if (label != 0) {
					for (int j = i - 1; j < i + 2; j++) {
						if (!segMatrix[j][0]) {
							fillRegion(segMatrix, 0, j, label, table);
						}
						else {
							// unite labels
							if (table.getTopIndex()[j] != 0 &&
								table.getTopIndex()[j] != label) {
								unite(label, table.getTopIndex()[j]);
							}
						}
					}
				}
			}

			label = group_left_left.getLabels()[h - 1];
			if (label != 0) {
				for (int i = h - 2; i < h; i++) {
					if (!segMatrix[i][0]) {
						fillRegion(segMatrix, 0, i, label, table);
					}
					else {
						// unite
						if (table.getTopIndex()[i] == 0 ||
							table.getTopIndex()[i] == label) {
							// not necessary to merge
						}
						else if (table.getTopIndex()[i] != label) {
							unite(label, table.getTopIndex()[i]);
						}
					}
				}
			}
		}
		else {
			for (int i = 0; i < h; i++) {
				if (!segMatrix[i][0]) {
					fillRegion(segMatrix, 0, i, nextLabel(), table);
				}
			}
		}

		// Step 5: Check the bottom edge
		int lastRow = h - 1;
		// Bottom and right edge pixels still unlabelled here are reached only from inside or from
		// below or the right, so they get fresh labels, and later tiles link them up through the
		// seams.
		for (int i = 1; i < w; i++) {
			if (!segMatrix[lastRow][i]) {
				fillRegion(segMatrix, i, lastRow, nextLabel(), table);
			}
		}

		// Step 6: Check the right edge
		int lastCol = w - 1;
		for (int i = 1; i < h - 1; i++) {
			if (!segMatrix[i][lastCol]) {
				fillRegion(segMatrix, lastCol, i, nextLabel(), table);
			}
		}

		return table;
	}

	/**
	 * Adds label1 ~ label2 to the equivalence sets, merging two existing sets when each label is
	 * already in one of them.
	 */
	private void unite(int label1, int label2) {
		for (int a = 0; a < equivalences.size(); a++) {
			if (tryMerge(a, label1, label2))
				return;

			if (tryMerge(a, label2, label1))
				return;
		}

		// add new equivalence set
		ArrayList<Integer> eq = new ArrayList<>(2);
		eq.add(label1);
		eq.add(label2);
		equivalences.add(eq);
	}

	/**
	 * If set a holds s1, puts s2 into it, or takes in the other set that holds s2. Returns false
	 * only when s1 is not in set a.
	 */
	private boolean tryMerge(int a, int s1, int s2) {
		ArrayList<Integer> eq = equivalences.get(a);
		if (eq.contains(s1)) {
			// check if s2 is already contained in another set
			for (int c = 0; c < equivalences.size(); c++) {
				ArrayList<Integer> eq2 = equivalences.get(c);
				if (c == a) {
					if (eq2.contains(s2))
						return true;
				}
				else {
					if (eq2.contains(s2)) {
						eq.addAll(equivalences.remove(c));
						return true;
					}
				}
			}

			// add s2, no new set is necessary
			eq.add(s2);
			return true;
		}
		else
			return false;
	}

	/**
	 * Uses an explicit stack so that large regions cannot overflow the call stack. The seed is
	 * marked, stored in the edge table and recorded here.
	 */
	private void fillRegion(boolean[][] matrix, int x, int y, int label, IndexTable table) {
		// non recursive algorithm to eliminate stack overflows
        int max_x = matrix[0].length - 1;
        int max_y = matrix.length - 1;

        // stack to handle seed points
        Stack<int[]> stack = new Stack<>();

        // put current point onto stack
        matrix[y][x] = true;
        if (y == 0) table.getLeftIndex()[x] = label;
        else if (y == max_y) table.getRightIndex()[x] = label;
        else if (x == 0) table.getTopIndex()[y] = label;
        else if (x == max_x) table.getBottomIndex()[y] = label;
        recordPixel(x, y, label);

        stack.push(new int[]{x,y});
		int curr_pix[], curr_x, curr_y;

		// as long as stack isn't empty, try to process next entry
		while (!stack.empty()) {
			// pop next from stack
			curr_pix = stack.pop();
			curr_x = curr_pix[0];
			curr_y = curr_pix[1];

			// North, South, East, West
			visitNeighbor(stack, matrix, curr_x, curr_y-1, label, table, max_x, max_y);
			visitNeighbor(stack, matrix, curr_x, curr_y+1, label, table, max_x, max_y);
			visitNeighbor(stack, matrix, curr_x+1, curr_y, label, table, max_x, max_y);
			visitNeighbor(stack, matrix, curr_x-1, curr_y, label, table, max_x, max_y);

			if (eightConnected) {
				// NorthEast, SouthWest, SouthEast, NorthWest
				visitNeighbor(stack, matrix, curr_x+1, curr_y-1, label, table, max_x, max_y);
				visitNeighbor(stack, matrix, curr_x-1, curr_y+1, label, table, max_x, max_y);
				visitNeighbor(stack, matrix, curr_x+1, curr_y+1, label, table, max_x, max_y);
				visitNeighbor(stack, matrix, curr_x-1, curr_y-1, label, table, max_x, max_y);
			}
		}
	}

    private void visitNeighbor(Stack<int[]> stack, boolean[][] matrix, int x, int y, int label, IndexTable table, int max_x, int max_y) {
        // Only interior pixels are pushed, so the fill never goes on from an edge pixel. Edge
        // pixels are labelled and recorded in the table, and only later edge passes can link two
        // pieces that meet along the edge.
        if (x > 0 && x < max_x && y > 0 && y < max_y) {
            if (!matrix[y][x]) {
                matrix[y][x] = true;
                stack.push(new int[]{x,y});
				recordPixel(x, y, label);
            }
        }
        else if (x >= 0 && x <= max_x && y >= 0 && y <= max_y) {
            // check for table-edge condition
            if (y == 0 && !matrix[y][x]) {
                table.getLeftIndex()[x] = label;
                matrix[y][x] = true;
				recordPixel(x, y, label);
            }
            else if (y == max_y && !matrix[y][x]) {
                table.getRightIndex()[x] = label;
                matrix[y][x] = true;
				recordPixel(x, y, label);
            }
            else if (x == 0 && !matrix[y][x]) {
                table.getTopIndex()[y] = label;
                matrix[y][x] = true;
				recordPixel(x, y, label);
            }
            else if (x == max_x && !matrix[y][x]) {
                table.getBottomIndex()[y] = label;
                matrix[y][x] = true;
				recordPixel(x, y, label);
            }
        }
    }

    private void recordPixel(int x, int y, int label) {
        if (sourceData != null) {
            // check if pixel is an equivalent object
            if ((sourceData[bandOffset + (y) * scanlineStride + (x) * pixelStride] & 0xFF) > 0) {
                if (!equivalentLabels.contains(label)) {
					equivalentLabels.add(label);
				}
            }
        }
		else if (mask != null) {
			// check if pixel is masked
			if (mask.containsPoint(tileBounds.x + x, tileBounds.y + y)) {
				if (!equivalentLabels.contains(label)) {
					equivalentLabels.add(label);
				}
			}
		}
    }
}
