package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * Reconstructs the mask (source 0) from the marker (source 1) one tile at a time. Marker pixels
 * inside the mask seed fills, and edge flags from neighbouring tiles let regions continue across
 * tile borders.
 */
public final class ReconstructByMarkerTile extends TiledFramework {

    public ReconstructByMarkerTile(Vector sources, ImageLayout layout, Map renderHints, List params, RegionShape roi) {
        super(sources, layout, renderHints, params, (byte) 255, roi);

        this.setProperty("tiled framework", true);
    }

    protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        // The computation must be done using available data, therefore if roi is not null,
        //  destRect must be adjusted fitting in it. Algorithm must be aware of this for not
        //  modifying pixel data out of roi area.
        boolean intersectedWithROI = false;
        Rectangle tmp;
        // A ROI that overlaps the tile shrinks destRect to the overlap. A ROI that misses the tile
        // leaves destRect as is and intersectedWithROI false, which triggers the early return
        // below.
        if(this.roi != null &&
                (tmp = destRect.intersection(this.roi)).width >= 1 &&
                tmp.height >= 1) {
            intersectedWithROI = true;
            destRect = tmp;
        }
        RasterFormatTag[] formatTags = this.getFormatTags();

        RasterAccessor srcAccessor = new RasterAccessor(sources[0],
                mapDestRect(destRect, 0), formatTags[0], getSourceImage(0).getColorModel()),

                srcAccessor2 = new RasterAccessor(sources[1],
                        mapDestRect(destRect, 0), formatTags[1], getSourceImage(1).getColorModel()),

                destAccessor = new RasterAccessor(dest,
                        destRect, formatTags[2], getColorModel());
        switch (destAccessor.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                initFromAccessor(destAccessor);

                // The destination is written back unchanged and no fill runs.
                if(roi != null && !intersectedWithROI) {
                    // Tile lies outside the roi area
                    if(destAccessor.isDataCopy()) {
                        destAccessor.copyDataToRaster();
                    }
                    return;
                }
                visited = new boolean[this.height][this.width]; // All pixels of a tile must be visited for generating
                // correct boundaries.

                // Fill with zero values those pixels belonging to binary mask (source)
                byte[] srcData = srcAccessor.getByteDataArray(0);
                int kernelOffset = srcAccessor.getBandOffsets()[0],
                        kernelPSS = srcAccessor.getPixelStride(), kernelLSS = srcAccessor.getScanlineStride();
                // Only band 0 is read
                Shape contour = roi != null ? roi.toShape() : null;
                // visited is indexed [y][x]. true means background or outside the ROI, so fillFrom
                // can only spread through mask pixels still marked false.
                for (int y = 0; y < this.height; y++) {
                    for (int x = 0; x < this.width; x++) {
                        // Masking with 0xff reads the byte as unsigned, so any nonzero sample
                        // counts as foreground.
                        if((srcData[kernelOffset + y*kernelLSS + x*kernelPSS] & 0x000000ff) > 0 &&
                                (contour == null || contour.contains(x + destRect.x, y+destRect.y)))
                            visited[y][x] = false;
                        else
                            visited[y][x] = true;
                    }
                }

                // Mark starting foreground pixels packed in binary mask (source2)
                //  as first to be processed.
                byte[] srcData2 = srcAccessor2.getByteDataArray(0);
                int kernelOffset2 = srcAccessor2.getBandOffsets()[0],
                        kernelPSS2 = srcAccessor2.getPixelStride(), kernelLSS2 = srcAccessor2.getScanlineStride();

                // Compute neighbour tiles index (x, y)
                int ithTileX = XToTileX(destRect.x) - this.getMinTileX();
                int ithTileY = YToTileY(destRect.y) - this.getMinTileY();

                // Check top-left corner for starting foreground pixel
                if(visited[0][0] == false) {
                    boolean[] topMask = getTopMask(ithTileX -1, ithTileY -1);
                    if(topMask != null && topMask[topMask.length - 1])
                        fillFrom(0, 0);
                }

                // Check if neighbour tile (top) has border pixels set
                boolean[] upperMask = getTopMask(ithTileX, ithTileY -1);
                if(upperMask != null) {

                    // Check origin
                    if(visited[0][0] == false && hasEdgePixelSet(upperMask, 0))
                        fillFrom(0, 0);

                    // Check top edge
                    for (int i = 1; i < width - 1; i++) {
                        if(visited[0][i] == false && hasNeighbourSet(upperMask, i))
                            fillFrom(i, 0);
                    }
                    // Check top-right corner
                    if(visited[0][width - 1] == false && hasLeftPairSet(upperMask,
                            width - 1))
                        fillFrom(width - 1, 0);
                }

                // Check if neighbour tile (left) has flagged points
                boolean[] leftMask = getLeftMask(ithTileX -1, ithTileY);
                if(leftMask != null) {

                    // Check origin
                    if(visited[0][0] == false && hasEdgePixelSet(leftMask,
                            0))
                        fillFrom(0, 0);

                    // Check left edge
                    for (int i = 1; i < height - 1; i++){
                        // Same split as the top edge: rows 1 to height - 2 here, corners handled
                        // on their own.
                        if(visited[i][0] == false && hasNeighbourSet(
                                leftMask, i) )
                            fillFrom(0, i);
                    }

                    // Check bottom-left corner
                    if(visited[height - 1][0] == false &&
                            hasLeftPairSet(leftMask, height - 1))
                        fillFrom(0, height - 1);
                }

                // Check if previous neighbour tile (bottom) has flagged points
                boolean[] bottomMask = getTopMask(ithTileX, ithTileY);
                if(bottomMask != null) {
                    // Check bottom edge
                    int edge = height - 1;
                    // Every pixel of this edge, corners included, is tested directly against the
                    // flag at the same position.
                    for (int i = 0; i < width; i++) {
                        if(visited[edge][i] == false && bottomMask[i])
                            fillFrom(i, edge);
                    }
                }

                // Check if previous neighbour tile (right) has flagged points:
                //  if a pixel of the right edge is set, fill it and its neighbours.
                boolean[] rightMask = getLeftMask(ithTileX, ithTileY);
                if(rightMask != null) {
                    int edge = width - 1;
                    for (int i = 0; i < height; i++) {
                        if(visited[i][edge] == false && rightMask[i])
                            fillFrom(edge, i);
                    }
                }

                // Fill from each pixel set in the marker mask
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        if((srcData2[kernelOffset2 + i * kernelLSS2 + j * kernelPSS2] & 0x000000ff) > 0 &&
                                (contour == null || contour.contains(j + destRect.x, i+destRect.y)))
                            fillFrom(j, i);
                    }
                }

                // Only when the accessor worked on a copy must the results be clamped and copied
                // back into dest.
                if(destAccessor.isDataCopy()) {
                    destAccessor.clampDataArrays();
                    destAccessor.copyDataToRaster();
                }
                break;
            default:
                // Only byte destinations are handled.
                throw new IllegalArgumentException(
                        "Unsupported DataBuffer type.");
        }
    }
}
