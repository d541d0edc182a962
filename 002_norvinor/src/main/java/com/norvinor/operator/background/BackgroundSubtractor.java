/*
 * Runs a two-pass distance transform over a tiled byte image, limited to a region, holding up to
 * three adjacent tiles, and optionally two tile rows, in one short work buffer at a time. render
 * first sweeps tiles from bottom-right to top-left with propagateBackward, then from top-left to
 * bottom-right with propagateForward. Each batch saves its tiles' border rows and columns into a
 * LabelGrid, and neighbouring batches read them back as boundary values. loadTileRow sets the span
 * sizes, tileWidth, tileHeight and workBuffer shared by the other methods, so it must run before
 * each transform. At the end the grid's packed cell values and the region are appended to the
 * parameter block and the operation named by mode is created.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.JmvThreadProgress;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.descriptors.TiledDistanceOpImage;
import com.norvinor.operator.factory.BinaryOperation;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.RenderedOp;

public final class BackgroundSubtractor {
	private PlanarImage source;
	private BinaryOperation mode;
	/**
	 * Grid of per-tile EdgeBuffer cells, indexed from zero. The minTileX and minTileY offsets
	 * below are added back whenever a tile rectangle is requested.
	 */
	private LabelGrid tileBuffer;
	private int minTileX;
	private int minTileY;
	private int tileWidth;
	private int tileHeight;
	/**
	 * Boundary data for the bounded neighbour lookup: values just outside the buffer's right edge,
	 * bottom edge, top edge and left edge, plus the two diagonal corner values.
	 */
	private short[] rightColumn = null;
	/**
	 * Per tile column, the top rows saved during the backward pass for the row in progress.
	 * prevColumns holds those of the completed row below.
	 */
	private short[][] columnCache = null;
	private short[][] prevColumns = null;
	private short[] bottomRow = null;
	private short[] topRow = null;
	private short[] leftColumn = null;
	private short cornerTopLeft = 0;
	private short cornerTopRight = 0;
	/**
	 * Filled by loadTileRow: the widths of the one to three tiles in the batch, their x offsets in
	 * the work buffer, and one or two row heights.
	 */
	private int[] spanWidths = null;
	private int[] spanOffsets = null;
	private int[] spanHeights = null;
	/**
	 * Batch pixels in row-major order, tileWidth values per row. A value of 0 marks a background
	 * pixel, and the transform lowers positive values.
	 */
	private short[] workBuffer;
	private int maxValue = -1;

	public BackgroundSubtractor( PlanarImage source, BinaryOperation mode ) {
		this.source = source;
		this.minTileX = source.getMinTileX();
		this.minTileY = source.getMinTileY();
		this.mode = mode;
		// LabelGrid receives 3 as its first argument for the DISTANCE mode and 2 otherwise.
		int cacheSize = 2;
		if( mode.equals( BinaryOperation.DISTANCE ) ) {
			cacheSize = 3;
		}
		this.tileBuffer = new LabelGrid( cacheSize, source.getNumXTiles(), source.getNumYTiles() );
	}

	@Override
	protected final void finalize() throws Throwable {
		rightColumn = null;
		bottomRow = null;
		columnCache = null;
		prevColumns = null;
		leftColumn = null;
		topRow = null;
		source = null;
		tileBuffer = null;
		super.finalize();
	}

	public final PlanarImage render( JmvThread thread, ParameterBlock renderParams, RegionShape regions ) {
		JmvThreadProgress progressBar = thread.getStatusBar();
		int numXTiles = source.getNumXTiles();
		int numYTiles = source.getNumYTiles();
		// Progress is reported as 100 * processedTiles / totalTiles, so 3 of 10 tiles gives 30.
		int totalTiles = SwingUtils.countTiles( source, regions );
		int incrementalTiles = SwingUtils.countTilesPerRow( source, regions );
		int processedTiles = 0;
		progressBar.setMessage( mode.getDisplayName() + "..." );
		// With a single tile no edges need sharing, so both passes are skipped and only the
		// operation is created.
		if( totalTiles > 1 ) {
			columnCache = new short[numXTiles][];
			prevColumns = new short[numXTiles][];
			for( int y = numYTiles - 1; y >= 0; y-- ) {
				for( int x = numXTiles - 1; x >= 0; x-- ) {
					if( regions.intersects( source.getTileRect( x + minTileX, y + minTileY ) ) ) {
						// propagateBackward covers this tile and up to two tiles to its left. The
						// extra decrement combines with the loop's own, so the next batch starts
						// two tiles further left.
						propagateBackward( x, y, regions );
						x--;
						// A tile skipped when the batch ends at column 1 is counted here, so
						// progress still reaches every tile.
						if( x == 1 ) {
							processedTiles++;
						}
						processedTiles++;
						progressBar.setProgress( 100 * processedTiles / totalTiles );
						if( thread.checkStoppedThread() ) {
							return null;
						}
					}
				}
				// A two-row batch also covered the row above, so that row is skipped and its tiles
				// are added to progress.
				if( spanHeights != null && spanHeights.length == 2 ) {
					y--;
					processedTiles += incrementalTiles;
				}
			}
			// The backward-pass caches are dropped before the forward pass. The forward pass reads
			// edges only through the grid and the topRow and leftColumn fields.
			columnCache = null;
			prevColumns = null;
			bottomRow = null;
			rightColumn = null;
			// maxValue is raised in the reverse scan of every transform, so resetting it here
			// leaves it holding the forward pass's maximum.
			maxValue = 0;
			for( int y = 0; y < numYTiles; y++ ) {
				for( int x = 0; x < numXTiles; x++ ) {
					if( regions.intersects( source.getTileRect( x + minTileX, y + minTileY ) ) ) {
						propagateForward( x, y, regions );
						x++;
						if( x == numXTiles - 2 ) {
							processedTiles++;
						}
						processedTiles++;
						progressBar.setProgress( 100 * processedTiles / totalTiles );
						if( thread.checkStoppedThread() ) {
							return null;
						}
					}
				}
				if( spanHeights != null && spanHeights.length == 2 ) {
					y++;
					processedTiles += incrementalTiles;
				}
			}
		}
		// The parameter block receives the packed grid values, then either null (when the source
		// bounds equal the region) or the region itself.
		renderParams.add( tileBuffer.packCellValues() );
		if( source.getBounds().equals( regions ) ) {
			renderParams.add( null );
		}
		else {
			renderParams.add( regions );
		}
		RenderedOp result = JAI.create( mode.getOperationName(), renderParams, null );
		progressBar.setProgress( 100 );
		return result;
	}

	private void propagateForward( int tileX, int tileY, RegionShape selection ) {
		// An offset of 1 loads this tile, the next one or two to the right, and possibly the row
		// below.
		loadTileRow( tileX, tileY, selection, 1 );
		// Running sum of widths: widths 512, 512 and 100 give offsets 0, 512 and 1024.
		int xCoord = 0;
		for( int i = 0; i < spanWidths.length; i++ ) {
			spanOffsets[i] = xCoord;
			xCoord += spanWidths[i];
		}
		// The corner above-left is the last value of the diagonal tile's saved bottom row, when
		// that tile has a cell.
		topRow = getBottomRow( tileX - 1, tileY - 1 );
		if( topRow != null ) {
			cornerTopLeft = topRow[topRow.length - 1];
		}
		// topRow is the concatenation of the saved bottom rows of up to three tiles above.
		// concatRows skips absent cells.
		topRow = concatRows( getBottomRow( tileX, tileY - 1 ), getBottomRow( tileX + 1, tileY - 1 ), getBottomRow( tileX + 2, tileY - 1 ) );
		leftColumn = getTopRow( tileX - 1, tileY );
		// This local shadows the rightColumn field, which the forward pass leaves null. The saved
		// edge of the rightmost span tile is instead written into the buffer's last column.
		short[] rightColumn = getTopRow( tileX + spanWidths.length - 1, tileY );
		int rightEdge = tileWidth - 1;
		for( int y = 0; y < spanHeights[0]; y++ ) {
			workBuffer[y * tileWidth + rightEdge] = rightColumn[y];
		}
		if( spanHeights.length == 2 ) {
			rightColumn = getTopRow( tileX + spanWidths.length - 1, tileY + 1 );
			// The second row's last column starts at buffer row spanHeights[0]. With
			// spanHeights[0]=512 and tileWidth=1124, that is index 512*1124+1123.
			rightEdge = spanHeights[0] * tileWidth + tileWidth - 1;
			for( int y = 0; y < spanHeights[1]; y++ ) {
				workBuffer[y * tileWidth + rightEdge] = rightColumn[y];
			}
			leftColumn = concatRows( leftColumn, getTopRow( tileX - 1, tileY + 1 ), null );
		}
		int lastTileY = tileY + spanHeights.length - 1;
		// The saved bottom rows of the batch's last tile row are copied into the last buffer row
		// before the transform.
		short[] bottomRow = concatRows( getBottomRow( tileX, lastTileY ), getBottomRow( tileX + 1, lastTileY ), getBottomRow( tileX + 2, lastTileY ) );
		int bottomEdge = tileHeight - 1;
		for( int x = 0; x < tileWidth; x++ ) {
			workBuffer[bottomEdge * tileWidth + x] = bottomRow[x];
		}

		// Main work
		// Distance transform is performed on entire buffer
		distanceTransform( workBuffer );
		// Checks whether the tile just past the batch on the right is also in the region.
		boolean leftSpanWrongSize = selection.intersects( source.getTileRect( tileX + spanWidths.length + minTileX, tileY + minTileY ) );

		// Save tile edges
		for( int i = 0; i < spanWidths.length; i++) {
			// render steps two tiles per batch, so a third tile starts the next batch. Its edges
			// are not saved here when that next tile is in the region.
			if( i == spanWidths.length - 1 && spanWidths.length == 3 && leftSpanWrongSize ) break;

			// Save right column
			short[] tileBuff = getTopRow( tileX + i, tileY );
			// The right column of span i is the buffer column spanOffsets[i] + spanWidths[i] - 1,
			// read over the first row's height.
			rightEdge = spanOffsets[i] + spanWidths[i] - 1;
			for( int y = 0; y < spanHeights[0]; y++ ) {
				tileBuff[y] = workBuffer[y * tileWidth + rightEdge];
			}

			// Save bottom row
			tileBuff = getBottomRow( tileX + i, tileY );
			bottomEdge = (spanHeights[0] - 1) * tileWidth + spanOffsets[i];
			for( int x = 0; x < spanWidths[i]; x++ ) {
				tileBuff[x] = workBuffer[bottomEdge + x];
			}
			
			if( spanHeights.length == 2 ) {
				// Save right column
				tileBuff = getTopRow( tileX + i, tileY + 1 );
				rightEdge = spanHeights[0] * tileWidth + spanOffsets[i] + spanWidths[i] - 1;
				for( int y = 0; y < spanHeights[1]; y++ ) {
					tileBuff[y] = workBuffer[y * tileWidth + rightEdge];
				}

				// Save bottom row
				tileBuff = getBottomRow( tileX + i, tileY + 1 );
				bottomEdge = (tileHeight - 1) * tileWidth + spanOffsets[i];
				for( int x = 0; x < spanWidths[i]; x++ ) {
					tileBuff[x] = workBuffer[bottomEdge + x];
				}

			}
		}
	}

	private void propagateBackward( int tileX, int tileY, RegionShape selection ) {
		// An offset of -1 loads this tile, up to two tiles to its left, and possibly the row
		// above.
		loadTileRow( tileX, tileY, selection, -1 );
		// Checks whether the tile just left of the batch is in the region. That decides what is
		// kept for the next batch and whether the row is finished.
		boolean leftSpanWrongSize = selection.intersects( source.getTileRect( tileX - spanWidths.length + minTileX, tileY + minTileY ) );
		// The spans were gathered right to left, but the buffer is their union in image order, so
		// the widths are reversed to match.
		if( spanWidths.length > 1 ) {
			int[] revSpans = new int[spanWidths.length];
			int max = spanWidths.length - 1;
			for( int x = 0; x <= max; x++ ) {
				revSpans[x] = spanWidths[max - x];
			}
			spanWidths = revSpans;
		}
		int totalSpan = 0;
		for( int i = 0; i < spanWidths.length; i++ ) {
			spanOffsets[i] = totalSpan;
			totalSpan += spanWidths[i];
		}

		// Allocate edge storage for each tile of the span
		for( int i = spanWidths.length - 1; i >= 0; i-- ) {
			// Maps span index i back to its tile column: with three spans, i=0 is tileX-2 and i=2
			// is tileX.
			int tileXPos = tileX - (spanWidths.length - 1 - i);
			tileBuffer.createCell( tileXPos, tileY, spanWidths[i], spanHeights[0] );
			if( spanHeights.length == 2 ) {
				tileBuffer.createCell( tileXPos, tileY - 1, spanWidths[i], spanHeights[1] );
			}
			columnCache[tileXPos] = new short[spanWidths[i]];
			// Stops before allocating the leftmost of three tiles when the tile left of the batch
			// is in the region. That tile then begins the next batch.
			if( i - 1 == 0 && spanWidths.length == 3 && leftSpanWrongSize ) break;
		}
		// The first value of the top row saved for the tile to the right, in the row below,
		// supplies the lower-right diagonal corner.
		if( tileX + 1 < prevColumns.length && prevColumns[tileX + 1] != null ) {
			cornerTopRight = prevColumns[tileX + 1][0];
		}
		// The top rows saved for the row below, for up to three tile columns, become the values
		// just below the buffer.
		bottomRow = concatRows( spanWidths.length < 3 ? null : prevColumns[tileX - 2], spanWidths.length < 2 ? null : prevColumns[tileX - 1], prevColumns[tileX] );

		// Main work
		// Distance transform is performed on entire buffer
		distanceTransform( workBuffer );

		for( int tileXPos = spanWidths.length - 1; tileXPos >= 0; tileXPos-- ) {
			int tilePos = tileX - (spanWidths.length - 1 - tileXPos);

			// Save right column
			short[] tileBuff = getTopRow( tilePos, tileY );
			int leftEdge = spanOffsets[tileXPos] + spanWidths[tileXPos] - 1;
			// In a two-row batch the upper tile row fills the first spanHeights[1] buffer rows, so
			// this row's right column is read starting at that buffer row.
			int bottomLeftEdge = spanHeights.length == 2 ? spanHeights[1] * tileWidth + leftEdge : leftEdge;
			for( int y = 0; y < spanHeights[0]; y++ ) {
				tileBuff[y] = workBuffer[y * tileWidth + bottomLeftEdge];
			}

			// Save bottom row
			tileBuff = getBottomRow( tilePos, tileY );
			bottomLeftEdge = (tileHeight - 1) * tileWidth + spanOffsets[tileXPos];
			for( int x = 0; x < spanWidths[tileXPos]; x++ ) {
				tileBuff[x] = workBuffer[bottomLeftEdge + x];
			}

			// Deal with second row (y - 1)
			if( spanHeights.length == 2 ) {

				// Right column first
				tileBuff = getTopRow( tilePos, tileY - 1 );
				// The upper row's right column uses the same buffer column, starting from buffer
				// row 0.
				int topLeftEdge = leftEdge;
				for( int y = 0; y < spanHeights[1]; y++ ) {
					tileBuff[y] = workBuffer[y * tileWidth + topLeftEdge];
				}

				// Now bottom row
				tileBuff = getBottomRow( tilePos, tileY - 1 );
				bottomLeftEdge = (spanHeights[1] - 1) * tileWidth + spanOffsets[tileXPos];
				for( int x = 0; x < spanWidths[tileXPos]; x++ ) {
					tileBuff[x] = workBuffer[bottomLeftEdge + x];
				}

			}

			// Save top row
			for( int x = spanOffsets[tileXPos], y = 0; y < spanWidths[tileXPos]; y++, x++ ) {
				columnCache[tilePos][y] = workBuffer[x];
			}
			if( tileXPos - 1 == 0 && spanWidths.length == 3 && leftSpanWrongSize ) break;
		}
		// When more tiles wait on the left, a full-height buffer column is kept as their
		// right-hand boundary: the start of the middle span with three spans, otherwise column 0.
		if( leftSpanWrongSize ) {
			rightColumn = new short[tileHeight];
			int xCoord = spanWidths.length == 3 ? spanOffsets[1] : 0;
			for( int y = 0; y < tileHeight; y++ ) {
				rightColumn[y] = workBuffer[y * tileWidth + xCoord];
			}
		}
		else {
			rightColumn = null;
		}
		// If no tile to the left remains in the region, the row is finished. Its top rows move to
		// prevColumns for the next row up, and the current cache is cleared.
		if( !selection.intersects( source.getTileRect( tileX - (spanWidths.length == 3 ? 2 : spanWidths.length) + minTileX, tileY + minTileY ) ) ) {
			for( int i = 0; i < columnCache.length; i++ ) {
				prevColumns[i] = columnCache[i];
				columnCache[i] = null;
			}
		}
	}

	private void loadTileRow( int left, int top, RegionShape region, int rowOffset ) {
		ArrayList<Rectangle> spans = new ArrayList<Rectangle>( 3 );
		// Clips up to three horizontally adjacent tile rectangles to the region. Empty
		// intersections are removed, so the batch may hold one to three spans.
		spans.add( source.getTileRect( left + minTileX, top + minTileY ).intersection( region ) );
		spans.add( source.getTileRect( left + rowOffset + minTileX, top + minTileY ).intersection( region ) );
		spans.add( source.getTileRect( left + rowOffset + rowOffset + minTileX, top + minTileY ).intersection( region ) );
		for( int i = spans.size() - 1; i >= 0; i-- ) {
			Rectangle r = spans.get( i );
			if( r.width < 1 || r.height < 1 ) {
				spans.remove( i );
			}
		}
		spanWidths = new int[spans.size()];
		spanOffsets = new int[spans.size()];
		// spans.get(0) is enlarged in place by union with the other spans, giving the buffer's
		// full bounds.
		Rectangle partialRegion = spans.get( 0 );
		spanWidths[0] = partialRegion.width;
		for( int i = 1; i < spans.size(); i++ ) {
			Rectangle r = spans.get( i );
			spanWidths[i] = r.width;
			partialRegion.add( r );
		}
		// The tile one row away, in the same direction as the tile step, also joins the batch when
		// it is non-empty and either row is under 512 pixels high. For example, heights 512 and
		// 200 give a 712-pixel-high buffer.
		Rectangle r = source.getTileRect( left + minTileX, top + rowOffset + minTileY ).intersection( region );
		if( r.height > 0 && (spans.get( 0 ).height < 512 || r.height < 512) ) {
			spanHeights = new int[2];
			spanHeights[0] = partialRegion.height;
			spanHeights[1] = r.height;
			partialRegion.height = spanHeights[0] + spanHeights[1];
			// When the extra row lies above, as in the backward pass, the buffer's top moves up to
			// it.
			if( r.y < partialRegion.y ) {
				partialRegion.y = r.y;
			}
		}
		else {
			spanHeights = new int[1];
			spanHeights[0] = partialRegion.height;
		}
		RasterFormatTag tag = new RasterFormatTag( source.getSampleModel(), RasterAccessor.findCompatibleTag( null, source.getSampleModel() ) );
		byte[] buffer;
		RasterAccessor src = new RasterAccessor( source.getData( partialRegion ), partialRegion, tag, source.getColorModel() );
		switch( src.getDataType() ) {
		case DataBuffer.TYPE_BYTE:

			buffer = src.getByteDataArray( 0 );
			break;
		// Only byte data is handled. For other types the method returns before setting the buffer
		// or the tile size.
		default:
			return;
		}
		tileWidth = src.getWidth();
		tileHeight = src.getHeight();
		int bandOffset = src.getBandOffsets()[0];
		int pixelStride = src.getPixelStride();
		int scanlineStride = src.getScanlineStride();
		workBuffer = new short[tileWidth * tileHeight];
		// When the region matches the source bounds, non-zero pixels start at 10455 and zero
		// pixels stay 0.
		if( source.getBounds().equals( region ) ) {
			for( int y = 0; y < tileHeight; y++ ) {
				for( int x = 0; x < tileWidth; x++ ) {
					int curIndex = bandOffset + x * pixelStride + y * scanlineStride;
					if( buffer[curIndex] != 0 ) {
						workBuffer[y * tileWidth + x] = 10455;
					}
				}
			}
			return;
		}
		// Otherwise every pixel starts at 10455, and only zero pixels inside the region mask
		// become 0. Buffer pixel (3,4) is tested at image point (partialRegion.x+3,
		// partialRegion.y+4).
		Arrays.fill( workBuffer, (short)10455 );
		Shape mask = region.toShape();
		for( int y = 0; y < tileHeight; y++ ) {
			for( int x = 0; x < tileWidth; x++ ) {
				int curIndex = bandOffset + x * pixelStride + y * scanlineStride;
				if( buffer[curIndex] == 0 && mask.contains( x + partialRegion.x, y + partialRegion.y ) ) {
					workBuffer[y * tileWidth + x] = 0;
				}
			}
		}
	}

	/**
	 * Sets the pixel to the smallest neighbour value plus its weight over the 20 offsets. The
	 * pixel's own value is not among the candidates, and reaching 41 ends the search early.
	 */
	private static void minimizeFromNeighbors( int currentOffset, short[] buffer, int[] neighborOffsets, int[] valueToAdd ) {
		int min = Short.MAX_VALUE;
		for( int i = 0; i < 20; i++ ) {
			int perhaps = buffer[neighborOffsets[i]] + valueToAdd[i];
			if( perhaps < min ) {
				min = perhaps;
				if( min == 41 ) break;
			}
		}
		buffer[currentOffset] = (short)min;
	}

	/**
	 * Works like minimizeFromNeighbors for pixels within two of the buffer edge. Each offset is
	 * tested against the buffer bounds before it is read.
	 */
	private void minimizeFromNeighborsBounded( int currentOffset, short[] buffer, int x, int y, int[] neighborOffsets, int[] valueToAdd, int[] stepColumn, int[] stepRow ) {
		int min = Short.MAX_VALUE;
		for( int i = 0; i < 20; i++ ) {
			int cX = x + stepColumn[i];
			int cY = y + stepRow[i];
			int cIndex = 0;

			// Out-of-buffer neighbours one step below, right, above or left take the saved edge
			// arrays or corners. Any other out-of-buffer neighbour, such as cX = tileWidth+1,
			// takes the pixel's own current value.
			if( cX < 0 || cY < 0 || cY >= tileHeight || cX >= tileWidth ) {
				if( cY == tileHeight && bottomRow != null ) {
					if( cX == tileWidth && rightColumn != null ) {
						cIndex = cornerTopRight;
					}
					else if( cX >= 0 && cX < tileWidth ) {
						cIndex = bottomRow[cX];
					}
					else {
						cIndex = buffer[currentOffset];
					}
				}
				else if( cX == tileWidth && rightColumn != null && cY >= 0 && cY < tileHeight ) {
					cIndex = rightColumn[cY];
				}
				else if( cY == -1 && topRow != null ) {
					if( cX == -1 && leftColumn != null ) {
						cIndex = cornerTopLeft;
					}
					else if( cX >= 0 && cX < tileWidth ) {
						cIndex = topRow[cX];
					}
					else {
						cIndex = buffer[currentOffset];
					}
				}
				else if( cX == -1 && leftColumn != null && cY >= 0 && cY < tileHeight ) {
					cIndex = leftColumn[cY];
				}
				else {
					cIndex = buffer[currentOffset];
				}
			} else {
				cIndex = buffer[neighborOffsets[i]];
			}
			int perhaps = cIndex + valueToAdd[i];
			if( perhaps < min ) {
				min = perhaps;
				if( min == 41 ) break;
			}
		}
		buffer[currentOffset] = (short)min;
	}

	private void distanceTransform( short[] buffer ) {
		// Offsets reach two rows and two columns away, so pixels with x or y under 2, or above
		// size-3, need the bounded lookup. For tileWidth 100, x=98 is bounded.
		int maxX = tileWidth - 3;
		int maxY = tileHeight - 3;
		int twoTileWidth = tileWidth << 1;
		int[] valueToAdd = TiledDistanceOpImage.chamferWeights;
		int[] stepColumn = TiledDistanceOpImage.colOffsets;
		int[] stepRow = TiledDistanceOpImage.rowOffsets;
		// A top-left to bottom-right scan, then a reverse scan, both use all 20 neighbours. Zero
		// pixels are never changed.
		for( int y = 0; y < tileHeight; y++ ) {
			for( int x = 0; x < tileWidth; x++ ) {
				int currentOffset = x + y * tileWidth;
				if( buffer[currentOffset] > 0 ) {
					int[] neighborOffsets = new int[] {
									currentOffset - twoTileWidth - 1,	currentOffset - twoTileWidth,	currentOffset - twoTileWidth + 1,
									currentOffset - tileWidth - 2,		currentOffset - tileWidth + 2,
									currentOffset - 2,					currentOffset + 2,
									currentOffset + tileWidth - 2,		currentOffset + tileWidth + 2,
									currentOffset + twoTileWidth - 1,	currentOffset + twoTileWidth,	currentOffset + twoTileWidth + 1,
									currentOffset - tileWidth - 1,		currentOffset - tileWidth,		currentOffset - tileWidth + 1,
									currentOffset - 1,					currentOffset + 1,
									currentOffset + tileWidth - 1,		currentOffset + tileWidth,		currentOffset + tileWidth + 1
								};
					if( x < 2 || x > maxX || y < 2 || y > maxY ) {
						try {
							minimizeFromNeighborsBounded( currentOffset, buffer, x, y, neighborOffsets, valueToAdd, stepColumn, stepRow );
						} catch( Exception e ) {
							e.printStackTrace();
						}
					}
					else minimizeFromNeighbors( currentOffset, buffer, neighborOffsets, valueToAdd );
				}
			}
		}
		for( int y = tileHeight - 1; y >= 0; y-- ) {
			for( int x = tileWidth - 1; x >= 0; x-- ) {
				int currentOffset = x + y * tileWidth;
				if( buffer[currentOffset] > 0 ) {
					int[] neighborOffsets = new int[] {
									currentOffset - twoTileWidth - 1,	currentOffset - twoTileWidth,	currentOffset - twoTileWidth + 1,
									currentOffset - tileWidth - 2,		currentOffset - tileWidth + 2,
									currentOffset - 2,					currentOffset + 2,
									currentOffset + tileWidth - 2,		currentOffset + tileWidth + 2,
									currentOffset + twoTileWidth - 1,	currentOffset + twoTileWidth,	currentOffset + twoTileWidth + 1,
									currentOffset - tileWidth - 1,		currentOffset - tileWidth,		currentOffset - tileWidth + 1,
									currentOffset - 1,					currentOffset + 1,
									currentOffset + tileWidth - 1,		currentOffset + tileWidth,		currentOffset + tileWidth + 1
								};
					if( x < 2 || x > maxX || y < 2 || y > maxY ) {
						minimizeFromNeighborsBounded( currentOffset, buffer, x, y, neighborOffsets, valueToAdd, stepColumn, stepRow );
					}
					else minimizeFromNeighbors( currentOffset, buffer, neighborOffsets, valueToAdd );
					// maxValue tracks the largest value left after the reverse scan.
					if( buffer[currentOffset] > maxValue ) {
						maxValue = buffer[currentOffset];
					}
				}
			}
		}
	}

	/**
	 * Joins up to three arrays in order, treating null as empty. Lengths 512, null and 100 give
	 * 612 values, and three nulls give null.
	 */
	private static short[] concatRows( short[] first, short[] second, short[] third ) {
		if( first == null && second == null && third == null ) {
			return null;
		}
		int firstLength = 0;
		int secondLength = 0;
		int thirdLength = 0;
		if( first != null ) {
			firstLength = first.length;
		}
		if( second != null ) {
			secondLength = second.length;
		}
		if( third != null ) {
			thirdLength = third.length;
		}
		short[] combined = new short[firstLength + secondLength + thirdLength];

		for( int x = 0; x < firstLength; x++ ) {
			combined[x] = first[x];
		}
		for( int x = 0; x < secondLength; x++ ) {
			combined[firstLength + x] = second[x];
		}
		int offset = firstLength + secondLength;
		for( int x = 0; x < thirdLength; x++ ) {
			combined[offset + x] = third[x];
		}
		return combined;
	}

	/**
	 * Returns the label array of the cell at these zero-based tile indices, or null when the grid
	 * has no cell there. The code above uses it for right columns.
	 */
	private short[] getTopRow( int tileX, int tileY ) {
		EdgeBuffer tile = tileBuffer.getCell( tileX, tileY );
		if( tile == null ) {
			return null;
		}
		return tile.getLabelsAsShorts();
	}

	/**
	 * Returns the value array of the cell, or null when there is none. The code above uses it for
	 * bottom rows.
	 */
	private short[] getBottomRow( int tileX, int tileY ) {
		EdgeBuffer tile = tileBuffer.getCell( tileX, tileY );
		if( tile == null ) {
			return null;
		}
		return tile.getValuesAsShorts();
	}
}
