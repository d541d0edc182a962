package com.norvinor.operator.background;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.measure.GridCell2;
import com.norvinor.measure.MomentStatistics;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

/**
 * The JAI OpImage implementation for the extraction of full grain boundaries.
 */
public final class GrainOutliner extends UntiledOpImage
{

    /** Working (read-write) image data */
    private byte[] data;

    /** Visited flags of the pixel scans */
    private boolean[][] visited;

    /**
     * Width of the destination rectangle, refreshed on every computeImage call.
     */
    private int width;

    private int height;

    /**
     * Offset, pixel stride and scanline stride of the destination band. Every pixel index is
     * bandOffset + y * scanlineStride + x * pixelStride.
     */
    private int bandOffset;

    private int pixelStride;

    private int scanlineStride;

    /**
     * The same layout values for the source raster, which may differ from the destination's.
     */
    private int srcBandOffset;

    private int srcPixelStride;

    private int srcScanlineStride;

    /** Tolerance used when simplifying the boundary spans */
    private final int simplifyTolerance;

    /** Number of pixels up to which an opening counts as small */
    private final int floodTolerance;

    /** Maximum distance bridged by a link */
    private float maxGapDistance;

    /**
     * Length bounds, in pixels along the contour, that a closed outline must meet. buildContour
     * also uses minLength to drop short exterior contours.
     */
    private double minLength;

    private double maxLength;

    /**
     * Interior angle, in radians, below which a contour vertex becomes a corner candidate in
     * markCorners.
     */
    private double angleThreshold;

    /** The allowed angle error */
    private double angleTolerance;
    /** The list of marked regions, waiting to be processed */
    private Stack<Region> regions;

    /**
     * Work stack of contour groups still to be closed. splicePath and tryCompleteRegion push onto
     * it while processStack drains it.
     */
    private Stack<ContourGroup> regionStack = new Stack<>();

    /** The list to store the final grain coordinates */
    private ArrayList<Point> grainCoordinates;
    
    /** The aspect ratio and area ranges a contour must fall in, or null */
    private double[] measureRanges;
    
    /**
     * Stays null unless the caller passes a JmvThread. Only then are stop requests honoured.
     */
    private JmvThread worker = null;

    /**
     * The second source and the project frame are accepted but not read here. The boxed numeric
     * arguments are unboxed, so a null value throws NullPointerException.
     */
    public GrainOutliner(RenderedImage source, RenderedImage sourceB, ImageLayout layout, Map sourceConfig,
            Integer minLength, Integer maxLength, Float maxBridgeWidth, Integer floodTolerance,
            Integer simplifyTolerance, Double angleThresh, double[] doubleMeasureRanges, Object worker, ProjectFrame projectFrame)
    {
        super(source, sourceConfig, layout);

        this.maxGapDistance = maxBridgeWidth;

        // Fixed tolerance used by findCandidates when comparing the bisector angles of two
        // corners.
        this.angleTolerance = 1.427996660722633;

        this.simplifyTolerance = simplifyTolerance;
        this.angleThreshold = angleThresh;
        this.minLength = minLength;
        this.maxLength = maxLength;
        
        this.floodTolerance = floodTolerance;

        if (worker instanceof JmvThread) {
            this.worker = (JmvThread) worker;
        }
        
        // The list is published as a property before any pixels are computed. Readers therefore
        // hold this same instance.
        grainCoordinates = new ArrayList<>(50);

        // set output properties
        setProperty("grainCoordinates", grainCoordinates);
        setProperty("untiled operation", true);
        
        measureRanges = doubleMeasureRanges;
    }

    /**
     * Runs the whole pipeline in stages: threshold and thin, mark background that touches the
     * border, trace regions, then close each region. Only TYPE_BYTE data is handled.
     */
    @Override
    protected final void computeImage(Raster[] rasterArr, WritableRaster rasterWr, Rectangle rect)
    {
        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        RasterAccessor src = new RasterAccessor(rasterArr[0],
                mapDestRect(rect, 0), formatTags[0], getSourceImage(0).getColorModel());
        RasterAccessor dst = new RasterAccessor(rasterWr,
                rect, formatTags[1], getColorModel());

        int dataType = dst.getDataType();
        // Get stride and offset information for all banks.
        width = dst.getWidth();
        height = dst.getHeight();

        bandOffset = dst.getBandOffsets()[0];
        pixelStride = dst.getPixelStride();
        scanlineStride = dst.getScanlineStride();

        srcBandOffset = src.getBandOffsets()[0];
        srcPixelStride = src.getPixelStride();
        srcScanlineStride = src.getScanlineStride();

        switch (dataType)
        {
            case DataBuffer.TYPE_BYTE:
                byte[] sb = src.getByteDataArray(0);

                data = dst.getByteDataArray(0);

                // visited[y][x] is true for kept edge pixels after this pass. It is later reset to
                // mean "border-connected background".
                visited = new boolean[height][width];

                // Copy the edge pixels to the working image, clearing the pixels
                // that match one of the thinning patterns below
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        int position = srcBandOffset + y * srcScanlineStride + x * srcPixelStride;

                        if ((sb[position] & 0xff) == 0)
                        {
                            visited[y][x] = false;
                        }
                        else
                        {
                            visited[y][x] = true;
                            int dstPos = bandOffset + y * scanlineStride + x * pixelStride;
                            // Border pixels are kept without the pattern test, because their 3x3
                            // neighbourhood would read outside the row or the image.
                            if ((x <= 0) || (x >= (width - 1)) || (y <= 0) || (y >= (height - 1)))
                            {
                                data[dstPos] = -128;
                            }
                            else
                            {
                                int up = sb[position - srcScanlineStride] & 0xff;
                                int upright = sb[position - srcScanlineStride + srcPixelStride] & 0xff;
                                int upleft = sb[position - srcScanlineStride - srcPixelStride] & 0xff;
                                int left = sb[position - srcPixelStride] & 0xff;
                                int down = sb[position + srcScanlineStride] & 0xff;
                                int downright = sb[position + srcScanlineStride + srcPixelStride] & 0xff;
                                int downleft = sb[position + srcScanlineStride - srcPixelStride] & 0xff;
                                int right = sb[position + srcPixelStride] & 0xff;

                                // Pixels that only bridge two edge pixels across a background gap,
                                // straight or diagonal, are cleared. This keeps thin edges 1 pixel
                                // wide and avoids closing openings by accident.
                                if ((up == 0) && (down == 0) && (left != 0) && (right != 0))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else if ((right == 0) && (left == 0) && (up != 0) && (down != 0))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else if ((up == 0) && (right == 0) && (upright != 0))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else if ((right == 0) && (down == 0) && (downright != 0))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else if ((down == 0) && ((left == 0) && (downleft != 0)))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else if ((left == 0) && ((up == 0) && (upleft != 0)))
                                {
                                    data[dstPos] = 0;
                                    visited[y][x] = false;
                                }
                                else
                                {
                                    data[dstPos] = -128;
                                }
                            }
                        }
                    }
                }

                // mark background pixels connected to the image border as '1'
                for (int i = 0; i < width; i++)
                {
                    if (!(visited[0][i]))
                    {
                        markConnected(i, 0);
                    }
                }
                for (int i = 0; i < width; i++)
                {
                    if (!(visited[height - 1][i]))
                    {
                        markConnected(i, height - 1);
                    }
                }
                for (int i = 0; i < height; i++)
                {
                    if (!(visited[i][0]))
                    {
                        markConnected(0, i);
                    }
                }
                for (int i = 0; i < height; i++)
                {
                    if (!(visited[i][width - 1]))
                    {
                        markConnected(width - 1, i);
                    }
                }
                // reset markers
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        if ((data[bandOffset + y * scanlineStride + x * pixelStride] & 0xff) == 1)
                        {
                            visited[y][x] = true;
                        }
                        else
                        {
                            visited[y][x] = false;
                        }
                    }
                }

                // initialization
                regions = new Stack<>();

                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        if (!visited[y][x])
                        {
                            traceRegion(x, y);
                        }
                    }
                }
                // Released here because the region-closing stages use only the data array, apart
                // from the visited-based fills already done.
                visited = null;

                while (!regions.isEmpty())
                {
                	// tell the thread in menu to exit if it was stopped
                	if (worker != null && worker.checkStoppedThread()) {
                		// The "OFF" RuntimeException is the signal that leaves computeImage when
                		// the worker thread is stopped. The same check appears in processStack and
                		// rasterizeLinks.
                		throw new RuntimeException("OFF");
                	}
                    Region rm = regions.pop();

                    // record the boundary spans of the region
                    walkBoundary(rm);

                    ContourGroup region;
                    if ((region = createRegion(rm)) != null)
                    {
                        processRegion(region);
                        
                        processStack(region);
                        
                    }
                }

                // binarize: values below 128 become 0, the others 255
                for (int i = 0; i < data.length; i++) {
                    if ((data[i] & 0xff) < 128) {
                        data[i] = 0;
                    }
                    else {
                        data[i] = (byte)255;
                    }
                }

                // Copy back only when the accessor worked on a copy. Otherwise the data array is
                // the raster's own buffer.
                if (dst.isDataCopy())
                {
                    dst.clampDataArrays();
                    dst.copyDataToRaster();
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }
    }

    /**
     * Returns null and erases the region (marks it 1) when its exterior contour is rejected. Holes
     * that fail buildContour are dropped silently.
     */
    private ContourGroup createRegion(Region rm) {
        Contour outer;
        if ((outer = buildContour(rm, false)) == null) {
            markRegionPixels(rm.rowIndex, rm.columnIndex);
            return null;
        }
        
        ArrayList<Contour> holes = new ArrayList<>();
        ArrayList<Region> children = rm.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Contour hole;
            if ((hole = buildContour(children.get(i), true)) != null) {
                holes.add(hole);
            }
        }
        return new ContourGroup(outer, holes);
    }

    /// <summary>
    /// Constructs the contour of a marked region from the simplified boundary spans.
    /// </summary>
    /// <param name="m_region">Region.</param>
    /// <param name="filter">true if the region is a hole, false if it's the exterior bound.</param>
    /// <returns>
    /// A closed Contour of the region's vertices, or null if the region has too few spans
    /// or an exterior bound is shorter than the minimum length.
    /// </returns>
    private Contour buildContour(Region m_region, boolean filter) {
        // The contour is null for fewer than 3 spans, or for an exterior with a total edge length
        // below minLength. Holes are kept at any length.
        Contour o_contour = null;
        ArrayList<GridCell2> cellList;
        if ((cellList = m_region.getSpans()).size() < 3) {
            // The region is just a pixel or line
            // Do not draw
        } else {
            ContourSimplifier l_simplifier;
            Vector<ContourSimplifier.IndexEntry> l_bestIndexes = (l_simplifier = new ContourSimplifier(cellList, simplifyTolerance)).simplify();
            // Ensure that the first vertice isn't too close to the last one.

            int l_lastIndex = l_bestIndexes.get(l_bestIndexes.size() - 1).index;
            int l_firstIndex = l_bestIndexes.get(0).index;

            GridCell2 lastCell = cellList.get(l_lastIndex),
                    firstCell = cellList.get(l_firstIndex);

            float l_distFirstToLastVertex = (float) Math.sqrt(
                    (lastCell.x - firstCell.x) * (lastCell.x - firstCell.x) +
                    (lastCell.y - firstCell.y) * (lastCell.y - firstCell.y));

            // When the last chosen vertex lies within 1.5 pixels of the first, the last one is
            // dropped so that the closing edge is not degenerate.
            if (l_distFirstToLastVertex < 1.5f) {
                l_bestIndexes.remove(l_bestIndexes.size() - 1);
            }

            float weight = 0;
            // Add vertice to the contour
            o_contour = new Contour();

            for (int l_vertex = 0; l_vertex < l_bestIndexes.size(); l_vertex++) {
                GridCell2 l_firstIndexedCell = cellList.get(l_bestIndexes.get(l_vertex).index);

                GridCell2 l_nextIndexedCell;
                if (l_vertex + 1 == l_bestIndexes.size()) {
                    l_nextIndexedCell = cellList.get(l_bestIndexes.get(0).index);
                } else {
                    l_nextIndexedCell = cellList.get(l_bestIndexes.get(l_vertex + 1).index);
                }
                // Edge length is euclidean distance between the edge extremities
                float l_edgeLength = (float) Math.sqrt(
                        ((l_firstIndexedCell.x - l_nextIndexedCell.x) *
                        (l_firstIndexedCell.x - l_nextIndexedCell.x)
                        + (l_firstIndexedCell.y - l_nextIndexedCell.y) *
                        (l_firstIndexedCell.y - l_nextIndexedCell.y)));

                // Each vertex's weight is the length of the edge to the next vertex, with the last
                // vertex wrapping to the first. The sum is the perimeter. Example: a 3x4 right
                // triangle gives the weights 3, 5 and 4 in some order, so the weight is 12.
                weight += l_edgeLength;

                GridNode l_createdVertex = new GridNode(l_firstIndexedCell.x, l_firstIndexedCell.y);
                l_createdVertex.setWeight(l_edgeLength);
                o_contour.add(l_createdVertex);
            }

            o_contour.trimToSize();

            // The spans are discarded once converted, so buildContour cannot be called twice on
            // the same region.
            m_region.clearSpans();

            if (!filter && weight < minLength) {
                o_contour = null;
            }
        }
        return o_contour;
    }

    /**
     * Marks the corners of the outer contour and of all holes of a region.
     *
     * @param region the region
     */
    private void processRegion(ContourGroup region) {
        // Corners are marked before updateBounds, since markCorners may still change the visited
        // flags on the nodes.
        markCorners(region.getOuter(), angleThreshold, false);
        region.getOuter().updateBounds();
        ArrayList<Contour> holes = region.getHoles();
        for (int b = 0; b < holes.size(); b++) {
            Contour contour;
            markCorners(contour = holes.get(b), angleThreshold, true);
            contour.updateBounds();
        }
    }

    /**
     * Mark the corners of a polygon.
     *
     * @param contour the contour
     * @param threshold angle threshold
     * @param isHole true if it's a hole
     * @return the number of marked corners
     */
    private int markCorners(Contour contour, double threshold,
            boolean isHole) {
        // circular processing queue
        ArrayBlockingQueue<GridNode> q = new ArrayBlockingQueue<>(3);
        // The queue holds three consecutive nodes, k1, k2 and k3. It is seeded with the last two
        // nodes so that node 0 is judged with its wrap-around neighbours. This needs at least 2
        // nodes.
        int n = 0;
        int preLastIdx = contour.size() - 1;
        q.offer(contour.get(preLastIdx - 1));
        q.offer(contour.get(preLastIdx));
        GridNode k1, k2, k3;
        for (int i = 0; i < contour.size(); i++) {
            q.offer(contour.get(i));
            GridNode[] points = q.toArray(
                    new GridNode[q.size()]);

            k1 = points[0];
            k2 = points[1];
            k3 = points[2];

            // calculate interior angle
            double a1 = Math.atan2(-(k1.row - k2.row), k1.col - k2.col);
            double a2 = Math.atan2(-(k3.row - k2.row), k3.col - k2.col);
            // The interior angle is measured counter-clockwise from k1 to k3 around k2 and lies in
            // [0, 2*pi). The row is negated because image rows grow downward. Example: with k2 at
            // (0,0), k1 at (1,0) and k3 at (0,-1), a1 is 0 and a2 is pi/2, so ia is pi/2.
            double ia = (a2 + 2 * Math.PI - a1) % (2 * Math.PI);

            // A short edge (weight under 5) between two unvisited neighbours is flagged as
            // visited. The second loop below then handles it.
            if (k2.getWeight() < 5 && !k1.isVisited() && !k3.isVisited()) {
                k2.setVisited(true);
            }
            if (ia < threshold) {
                double bisector = a1 + ia / 2;

                // a very sharp peak is not a corner if the pixel beside it
                // lies outside the image or is already marked
                if (ia < 0.3) {

                    // Steps one pixel along the bisector, rounded to the nearest integer. That
                    // pixel is tested against the marker of this contour type (2 for holes, 1 for
                    // exteriors).
                    int vx = k2.col - (int) Math.floor(Math.cos(bisector) + 0.5);
                    int vy = k2.row + (int) Math.floor(Math.sin(bisector) + 0.5);

                    int chkPix = isHole ? 2 : 1;

                    if (vx < 0 || vy < 0 || vx >= width || vy >= height
                            || (data[bandOffset + vy * scanlineStride + vx * pixelStride] & 0xFF) == chkPix) {
                        // Every path through the loop must poll exactly once, so that the queue
                        // stays at two nodes before the next offer.
                        q.poll();
                        continue;
                    }

                }
                // mark the corner of vertices
                k2.setTag(new Arrow(k2.col, k2.row, ia, bisector, isHole, k2));

                n++;
            }
            q.poll();
        }
        for (int i = 0; i < contour.size(); i++) {
            k2 = contour.get(i);
            if (k2.isVisited()) {
                // The result of angleAt is discarded, so this loop has no effect on the contour.
                angleAt(contour.previousAccepted(i), contour.nearestAccepted(i), contour.nearestAccepted(i));
            }
        }
        return n;
    }

    private static float distance(GridNode k1, GridNode k2) {
        return (float) Math.sqrt(((k1.col - k2.col) * (k1.col - k2.col)) + ((k1.row - k2.row) * (k1.row - k2.row)));
    }

    /**
     * Accepts a pair only if the relevant angles lie strictly between 2.5 and 5.026548245743669
     * rad. When k2 and k3 are closer than 3 pixels, only one angle, k1-k2-k4, is tested.
     */
    private static boolean isValidPair(GridNode k1, GridNode k2, GridNode k3, GridNode k4) {
        if (distance(k2, k3) < 3) {
            double v1 = angleAt(k1, k2, k4);
            if (v1 > 2.5 && v1 < 5.026548245743669) {
                return true;
            }
        } else {
            double v2 = angleAt(k1, k2, k3);
            if (v2 < 2.5 || v2 > 5.026548245743669) {
                return false;
            }
            double v1 = angleAt(k2, k3, k4);
            return v1 > 2.5 && v1 < 5.026548245743669;
        }
        return false;
    }


    /**
     * Finds all matching candidates in a given list.
     *
     * @param index index the current selected point
     * @param contour the list that current point belonged to
     * @param region the bundle of all lists
     * @param isHole type of list
     * @return an ArrayList containing QueueEntries of all selected points.
     */
    private ArrayList<QueueEntry> findCandidates(int index, Contour contour, ContourGroup region, boolean isHole) {
        GridNode k1;
        GridNode k2;
        GridNode k3;
        GridNode k4;
        Arrow a1 = contour.get(index).getTag();
        Polygon p = a1.getPolygon(maxGapDistance);
        ArrayList<QueueEntry> candidateList = new ArrayList<>(3);

        // create the point set whose elements are normal-sequence of current point
        if (isHole) {
            k1 = null;
            k2 = null;
            k3 = contour.nextAccepted(index);
            k4 = contour.nearestAccepted(index);
        } else {
            k1 = contour.previousAccepted(index);
            k2 = contour.nextAccepted(index);
            k3 = null;
            k4 = null;
        }

        // examine all points of the outer boundary in direction of current point
        Contour ol = region.getOuter();
        for (int j = 0; j < ol.size(); j++) {
            Arrow a2 = ol.get(j).getTag();
            if (a2 == null
                    || !(p.contains(a2.centerX, a2.centerY))
                    || a2 == a1) {
                continue;
            }
            float dist = distance(a1.getOwner(), a2.getOwner());
            double errorAngle;
            // Because && binds tighter than ||, a candidate is skipped when its angle error is
            // small and it lies beyond maxGapDistance, or whenever the straight line to it is
            // blocked.
            if ((errorAngle = Math.abs(Math.PI - Math.abs(a1.getAngle() - a2.getAngle()))) < angleTolerance && dist > maxGapDistance
                    || isLineBlocked(a1.getOwner(), a2.getOwner())) {
                continue;
            }
            // create point set whose elements are normal-sequence of below point
            if (isHole) {
                k1 = ol.previousAccepted(j);
                k2 = ol.nextAccepted(j);
            } else {
                k3 = ol.nextAccepted(j);
                k4 = ol.nearestAccepted(j);
            }
            // candidate validation check
            if (isValidPair(k1, k2, k3, k4)) {
                candidateList.add(new QueueEntry(ol, j, dist));
            }
        }
        ArrayList<Contour> holes = region.getHoles();
        for (int b = 0; b < holes.size(); b++) {
            Contour contour2 = holes.get(b);
            // Skipping the caller's own contour keeps a hole from linking to itself. The outer
            // loop above does not exclude the same contour, and only excludes the same arrow.
            if (!(p.intersects(contour2.getBounds())) || contour2 == contour) {
                continue;
            }
            for (int j = 0; j < contour2.size(); j++) {
                Arrow a2 = contour2.get(j).getTag();
                if (a2 == null
                        || !(p.contains(a2.centerX, a2.centerY))) {
                    continue;
                }

                float dist = distance(a1.getOwner(), a2.getOwner());
                double errorAngle;
                if ((errorAngle = Math.abs(Math.PI - Math.abs(a1.getAngle() - a2.getAngle()))) < angleTolerance && dist > maxGapDistance
                        || isLineBlocked(a1.getOwner(), a2.getOwner())) {
                    continue;
                }

                if (isHole) {
                    k1 = contour2.previousAccepted(j);
                    k2 = contour2.nextAccepted(j);
                } else {
                    k3 = contour2.nextAccepted(j);
                    k4 = contour2.nearestAccepted(j);
                }
                if (isValidPair(k1, k2, k3, k4)) {
                    candidateList.add(new QueueEntry(contour2, j, dist));
                }
            }
        }
        Collections.sort(candidateList);
        return candidateList;
    }

    /**
     * Walks forward from offset, adding node weights into length[0] and appending the passed nodes
     * to contour. It returns the first tagged node, end if end is reached, or -1 once maxLength
     * would be exceeded. The weight of offset itself is always added first.
     */
    private int advanceChain(Contour source, int offset, int end, float[] length, Contour contour) {
        // Advance one node and check if it's in length limits
        length[0] += source.get(offset).getWeight();
        int p = source.nextIndex(offset);

        while (p != end) {
            GridNode n = source.get(p);
            if (length[0] + n.getWeight() > maxLength) {
                // Too long
                return -1;
            } else {
                // Stop at the next corner candidate
                if (n.getTag() != null) {
                    return p;
                } else {
                    // Append to piece so that crossing is easier to check
                    contour.add(n);
                    length[0] += n.getWeight();
                }
            }
            p = source.nextIndex(p);
        }
        // Target point reached
        return end;
    }

    /**
     * Checks if a long enough part of the contour lies forward between the
     * node and the matched node.
     */
    private boolean hasForwardLength(int index, QueueEntry qe) {
        Contour l_list = qe.contour;

        // The length starts from the node's own edge plus the gap distance. It returns true as
        // soon as the forward walk reaches minLength before arriving at qe.index.
        float length = l_list.get(index).getWeight() + qe.distance;

        for (int i = l_list.nextIndex(index); i != qe.index; i = l_list.nextIndex(i)) {
            length += l_list.get(i).getWeight();
            if (length >= minLength) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if a long enough part of the contour lies backward between the
     * node and the matched node.
     *
     * @param index index of the node
     * @param qe the matched node
     * @return true if the minimum length is reached
     */
    private boolean hasBackwardLength(int index, QueueEntry qe) {
        Contour l_list = qe.contour;

        // cost = distance between lines
        float length = l_list.get(qe.index).getWeight() + qe.distance;

        // Same as hasForwardLength, but walks backward from index toward qe.index.
        for (int i = l_list.previousIndex(index); i != qe.index; i = l_list.previousIndex(i)) {
            length += l_list.get(i).getWeight();

            // length requirement satisfied
            if (length >= minLength) {
                return true;
            }
        }

        return false;
    }

    // finds a loop back to the current corner
    private boolean tryCompleteRegion(ContourGroup region) {
        // Go through regions, create all potential pieces from 
        // starting point and approximate couple l_match from them
        switch (region.getLevel())
        {
            case 1:

                try {
                    // stage 1

                    ContourGroup L_region = region;
                    GrainOutliner L_this = this;

                    // Check starting points
                    Contour ol = L_region.getOuter();
                    for (int i = 0; i < ol.size(); i++) {
                        GridNode l_startPoint = ol.get(i);
                        if (l_startPoint.getTag() == null) {
                            // Skip points without candidate

                            continue;
                        }

                        ArrayList<QueueEntry> l_candidates = L_this.findCandidates(i, ol, L_region, true);
                        if (l_candidates.isEmpty()) {
                            // Skip points without suitable pair

                            continue;
                        }

                        QueueEntry l_match1 = l_candidates.get(0);
                        if (l_match1.contour == ol && !L_this.hasBackwardLength(i, l_match1)) {
                            // The match on the same contour must leave a long enough part

                            continue;
                        }

                        // Find from the end match
                        l_candidates = L_this.findCandidates(l_match1.index, l_match1.contour, L_region, false);
                        // Keeps only mutual links: the closest candidate seen from the match must
                        // point back to the same start node on the outer contour.
                        if (!isFirstLink(l_candidates, i, ol)) {
                            continue;
                        } // The pair is also the closest

                        ArrayList<QueueEntry> l_matches = new ArrayList<>(4);
                        l_matches.add(l_match1);
                        l_matches.add(l_candidates.get(0));

                        // Advance from one node to the next and check if loop back is reachable
                        float[] l_length = new float[]{l_match1.distance};
                        // For a match on the outer contour, the walk stops at the match index.
                        // Otherwise it runs around to the start index.
                        int l_backPair = i,
                                l_finish = ol == l_match1.contour ? l_match1.index : i;

                        Contour l_list = ol;

                        Contour l_accepted = new Contour(10);
                        l_accepted.add(l_match1.getNode());
                        l_accepted.add(l_startPoint);

                        while (true) {
                            int l_nextEnd = l_list == ol ? l_finish :
                                    l_list == l_match1.contour ? l_match1.index : l_backPair;

                            // l_accepted gathers every node on the candidate loop. It is later
                            // used for the area and aspect-ratio check.
                            int l_forwardPair = L_this.advanceChain(l_list, l_backPair, l_nextEnd, l_length, l_accepted);
                            if (l_forwardPair == l_match1.index && l_list == l_match1.contour) {
                                // Success, reached the second match
                                // Check if length is ok and remove the unborn contour
                                if (L_this.isLengthInRange(l_length[0]) && L_this.isWithinMeasureRange(l_accepted)) {
                                    L_this.rasterizeLinks(l_matches, L_region);
                                    return true;
                                }

                                break;
                            }

                            // A length overflow or a return to the finish point on the outer
                            // contour abandons this start corner.
                            if (l_forwardPair == -1 || l_forwardPair == l_finish && l_list == ol) {
                                // Break if overflowed max length or back in origin
                                break;
                            }

                            l_backPair = l_forwardPair;

                            // Look for a link; without one continue along the current contour
                            l_candidates = L_this.findCandidates(l_forwardPair, l_list, L_region, false);
                            QueueEntry l_currentMatch = GrainOutliner.findNextLink(
                                    l_candidates, l_matches, l_finish, l_forwardPair);
                            ArrayList<QueueEntry> l_backCandidates;
                            if (l_currentMatch != null
                                    // the connection may not cross an existing one
                                    && !GrainOutliner.crossesAny(l_list.get(l_forwardPair), l_currentMatch.getNode(), l_matches)
                                    // may not turn back on itself on the outer contour
                                    && (l_currentMatch.contour != ol || L_this.hasForwardLength(l_forwardPair, l_currentMatch))
                                    // unique pair check
                                    && GrainOutliner.isFirstLink(l_backCandidates = L_this.findCandidates(
                                            l_currentMatch.index, l_currentMatch.contour, L_region, true), l_forwardPair, l_list)) {
                                // Considered valid
                                l_matches.add(l_backCandidates.get(0));
                                // Links are stored as pairs of entries: an even entry is the link
                                // start and the next odd entry is its end. rasterizeLinks depends
                                // on this layout.
                                l_matches.add(l_currentMatch);
                                l_accepted.add(l_list.get(l_forwardPair));
                                l_accepted.add(l_currentMatch.getNode());
                                l_length[0] += l_currentMatch.distance;
                                l_backPair = l_currentMatch.index;
                                l_list = l_currentMatch.contour;
                            }
                        }
                    }

                    // No loop could be closed, so the region is retried at the next level.
                    // Returning true keeps processStack from seeding a fill.
                    region.setLevel(2);
                    L_this.regionStack.push(L_region);

                    return true;
                } catch (Exception exc) {
                    return false;
                }

            case 2:
                return tryFillRegion(region);

            case 3:
                try {
                    return tryChordClose(region);
                } catch (Exception exc) {
                    return false;
                }

            default:
                return tryFillRegion(region);
        }
    }

    /// <summary>Try to fill the region bordered by closing l_match to the outer boundary.</summary>
    /// <param name="region">Region to fill.</param>
    /// <returns>true if a match was made or the region was queued for the next stage</returns>
    private boolean tryFillRegion(ContourGroup region) {
        // Check starting points

        Contour ol = region.getOuter();
        for (int i = 0; i < ol.size(); i++) {
            GridNode l_startPoint = ol.get(i);
            if (l_startPoint.getTag() == null) {

                continue;
            }

            ArrayList<QueueEntry> l_candidates = findCandidates(i, ol, region, true);
            if (l_candidates.isEmpty()) {

                continue;
            }

            // Close the contour
            QueueEntry l_match1 = l_candidates.get(0);

            if (l_match1.contour == ol && !hasBackwardLength(i, l_match1)) {

                continue;
            }

            ArrayList<QueueEntry> l_matches = new ArrayList<>(4);
            l_matches.add(l_match1);

            // Unlike level 1, the back entry is built directly from the start node, without
            // requiring the match to choose it in return.
            l_matches.add(new QueueEntry(ol, i, l_match1.distance));

            // Advance from one node to the next and check if goal index is reachable
            float[] l_length = new float[]{l_match1.distance};

            int l_finish = ol == l_match1.contour ? l_match1.index : i,
                    l_backPair = i;

            Contour l_currentList = ol;

            Contour l_accepted = new Contour(10);
            l_accepted.add(l_match1.getNode());
            l_accepted.add(l_startPoint);

            while (true) {
                int l_nextEnd = l_currentList == ol ? l_finish :
                        l_currentList == l_match1.contour ? l_match1.index : l_backPair;

                int l_forwardPair = advanceChain(l_currentList, l_backPair, l_nextEnd, l_length, l_accepted);
                if (l_forwardPair == l_match1.index && l_currentList == l_match1.contour) {
                    if (isLengthInRange(l_length[0]) && isWithinMeasureRange(l_accepted)) {
                        rasterizeLinks(l_matches, region);
                        return true;
                    }

                    break;
                }

                if (l_forwardPair == -1 || l_forwardPair == l_finish && l_currentList == ol) {
                    break;
                }

                l_backPair = l_forwardPair;

                // Look for a link; without one continue along the current contour
                l_candidates = findCandidates(l_forwardPair, l_currentList, region, false);
                QueueEntry l_currentMatch = findNextLink(l_candidates, l_matches, l_finish, l_forwardPair);
                if (l_currentMatch != null
                        // the connection may not cross an existing one
                        && !crossesAny(l_currentList.get(l_forwardPair), l_currentMatch.getNode(), l_matches)
                        // may not turn back on itself on the outer contour
                        && (l_currentMatch.contour != ol || hasForwardLength(l_forwardPair, l_currentMatch))) {
                    // Considered valid
                    l_matches.add(new QueueEntry(l_currentList, l_forwardPair, l_currentMatch.distance));
                    l_matches.add(l_currentMatch);
                    l_accepted.add(l_currentList.get(l_forwardPair));
                    l_accepted.add(l_currentMatch.getNode());
                    l_length[0] += l_currentMatch.distance;
                    l_backPair = l_currentMatch.index;
                    l_currentList = l_currentMatch.contour;
                }
            }
        }

        // Always returns true after queueing level 3, so a level-2 region is never seeded from
        // processStack.
        region.setLevel(3);
        regionStack.push(region);

        return true;
    }

    /// <summary> Try to fill the region bordered by a chord between two l_match vertices. </summary>
    /// <param name="region">Region to fill.</param>
    /// <returns>true if at least one l_match made, false otherwise.</returns>
    private boolean tryChordClose(ContourGroup region) {
        // Join the closest vertex couple, break on first success

        Contour ol = region.getOuter(); // Stage 3
        for (int i = 0; i < ol.size(); i++) {
            GridNode l_startNode = ol.get(i);
            if (l_startNode.getTag() == null) {
                continue;
            }

            Arrow l_arrow = (Arrow) ol.get(i).getTag();

            Polygon l_polygon = l_arrow.getPolygon(maxGapDistance);

            float l_bestDist = Float.MAX_VALUE, lc_dist;
            int l_bestPair = -1;
            int l_bestForward = 0;
            GridNode k;

            int p1 = ol.previousIndex(i);
            float lc_weight = ol.get(p1).getWeight(); // p1 is the node before the arrow's owner
            Contour forward = new Contour(10);
            forward.add(ol.get(p1));
            forward.add(l_arrow.getOwner());
            while (p1 != i) {
                // walk backwards and check the nodes inside the polygon
                p1 = ol.previousIndex(p1);

                k = ol.get(p1);
                forward.add(k);
                lc_weight += k.getWeight();

                if (!l_polygon.contains(k.col, k.row)) {
                    continue;
                }

                lc_dist = distance(l_arrow.getOwner(), k);
                if (lc_dist < l_bestDist && lc_dist <= maxGapDistance
                        && isLengthInRange(lc_weight + lc_dist)
                        && isWithinMeasureRange(forward)
                        && !isLineBlocked(l_arrow.getOwner(), k)) {
                    l_bestPair = p1;
                    l_bestDist = lc_dist;
                    l_bestForward = 1;
                }
            }

            p1 = ol.nextIndex(i);
            // The forward walk starts with the corner's edge and the next node's edge already
            // counted.
            lc_weight = ol.get(i).getWeight() + ol.get(p1).getWeight();
            Contour backward = new Contour(10);
            backward.add(l_arrow.getOwner());
            backward.add(ol.get(p1));
            // Repeat the same walking forward

            for (int j = ol.nextIndex(p1); j != i; j = ol.nextIndex(j)) {
                k = ol.get(j);
                backward.add(k);
                if (!l_polygon.contains(k.col, k.row)) {
                    // Nodes outside the polygon still add their weight, so lc_weight tracks the
                    // path length to each later node.
                    lc_weight += k.getWeight();
                    continue;
                }

                lc_dist = distance(l_arrow.getOwner(), k);

                if (lc_dist < l_bestDist && lc_dist <= maxGapDistance
                        && isLengthInRange(lc_weight + lc_dist)
                        && isWithinMeasureRange(backward)
                        && !isLineBlocked(l_arrow.getOwner(), k)) {
                    l_bestPair = j;
                    l_bestDist = lc_dist;
                    l_bestForward = 0;
                }
                lc_weight += k.getWeight();
            }

            ArrayList<QueueEntry> l_matches = null;
            if (l_bestPair != -1 && l_bestPair != i) {
                l_matches = new ArrayList<>(2);
                l_matches.add(new QueueEntry(ol, i, l_arrow.getOwner().getWeight()));
                // l_bestForward decides the pair order: 1 puts the best node after the corner, 0
                // puts it first. This makes the link run in the direction of the enclosed part.
                l_matches.add(l_bestForward, new QueueEntry(ol, l_bestPair, l_bestDist));
            }

            if (l_matches != null) {
                rasterizeLinks(l_matches, region);
                return true;
            }
        }
        return false;        
    }

    /**
     * Check if a contour length lies within the length range
     * @param l_length the length of the contour
     * @return true if valid, false otherwise
     */
    private boolean isLengthInRange(float l_length) {
        // Both bounds are inclusive.
        if (l_length <= maxLength && l_length >= minLength) {
            return true;
        }
        return false;
    }
    
    /**
     * Check if the selected contour falls within the aspect ratio and area ranges.
     * @param contour a contour selected to create a grain boundary
     * @return true if contour falls within measure range, false otherwise
     */
    private boolean isWithinMeasureRange(Contour contour){
        
        // With no ranges set, every contour passes.
        if (measureRanges != null){
            double area, aspRatio;
            MomentStatistics contourStat = new MomentStatistics(contour);
            area = contourStat.getArea();
            aspRatio = contourStat.getAspectRatio();
            //measureRanges[0] and [1] are the aspect ratio range, [2] and [3] the area range;
            //-1.0 as lower bound disables the check
            if (measureRanges[0] == -1.0
                    || ((aspRatio >= measureRanges[0]) && (aspRatio <= measureRanges[1]))) {
                if (measureRanges[2] == -1.0
                        || ((area >= measureRanges[2]) && (area <= measureRanges[3]))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * True only when the nearest candidate is exactly the given node on the given contour. An
     * empty list yields false.
     */
    private static boolean isFirstLink(ArrayList<QueueEntry> list, int index, Contour list2) {
        QueueEntry l_link;
        return !list.isEmpty() && (l_link = list.get(0)).contour == list2 && l_link.index == index;
    }

    /**
     * Finds the next link among the candidates, sorted by distance.
     *
     * @param p_candidates QueueEntrys of all candidates.
     * @param l_previousMatches Previous matches.
     * @param l_finish The index at which the walk on the origin contour ends.
     * @param l_currentPair Index of the current node.
     * @return The closest suitable candidate, or null.
     */
    private static QueueEntry findNextLink(ArrayList<QueueEntry> p_candidates, ArrayList<QueueEntry> l_previousMatches,
            int l_finish, int l_currentPair) {
        if (p_candidates.size() == 0) {
            return null;
        }

        // Advance on endings
        int l_backwardEnd = l_currentPair;

        // Find the last index at which the contour of the second match was left
        Contour l_backList = l_previousMatches.get(1).contour;
        // When the walk has left the second match's contour, the exit index recorded last on that
        // contour limits which of its nodes may still be used.
        if (l_backList != l_previousMatches.get(l_previousMatches.size() - 1).contour) {
            for (int i = l_previousMatches.size() - 2; i >= 0; i--) {
                if (l_previousMatches.get(i).contour == l_backList) {
                    l_backwardEnd = l_previousMatches.get(i).index;
                    break;
                }
            }
        }

        // check for closest point match
        for (int i = 0; i < p_candidates.size(); i++) {
            QueueEntry candidate = p_candidates.get(i);
            // Any new region will do
            if (l_backList != candidate.contour) {
                int j = 1;
                for (; j < l_previousMatches.size(); j++) {
                    if (l_previousMatches.get(j).contour == candidate.contour) {
                        break;
                    }
                }

                if (j >= l_previousMatches.size()) {
                    return candidate;
                }
            } else if (l_finish < l_backwardEnd) {
                if (candidate.index < l_finish || candidate.index > l_backwardEnd) {
                    return candidate;
                }
            } else if (candidate.index < l_finish && candidate.index > l_backwardEnd) {
                return candidate;
            }
        }

        // no suitable link
        return null;
    }

    /**
     * Checks if an interval crosses any in a list of already created pieces.
     *
     * @param k1 The start coordinate k1.
     * @param k2 The end coordinate k2.
     * @param p_pieces The vertex pairs, represented as QueueEntry, of all the
     * pieces to be checked.
     * @return true if l_k1k2 line piece intersects any others.
     */
    private static boolean crossesAny(GridNode k1, GridNode k2, ArrayList<QueueEntry> p_pieces) {
        // check each potential piece.
        Line2D l_k1k2 = new Line2D.Float(k1.col, k1.row, k2.col, k2.row);
        GridNode k3, k4;
        for (int i = 0; i < p_pieces.size(); i += 2) {
            k3 = p_pieces.get(i).getNode();
            k4 = p_pieces.get(i + 1).getNode();
            if (l_k1k2.intersectsLine(k3.col, k3.row, k4.col, k4.row)) {
                return true;
            }
        }
        return false;
    }

    /// <summary>Process all the found regions.</summary>
    /// <param name="region">Starting region.</param>
    // Performs region closing, and primary coupling
    private void processStack(ContourGroup region) {
        // Try to close the region into a proper shape
        regionStack.push(region);

        while (!regionStack.isEmpty())
        {
        	//if following applies, tell thread in menu to exit
            if (worker != null && worker.checkStoppedThread()) {
                throw new RuntimeException("OFF");
            }
        	
            region = regionStack.pop();

            float l_outerTotalWeight = region.getOuter().totalWeight();

            // Long contours with corners are split; contours in range are kept as they are
            if (l_outerTotalWeight > minLength && region.getOuter().getValidCount() > 0 && tryCompleteRegion(region)
                    || isLengthInRange(l_outerTotalWeight) && isWithinMeasureRange(region.getOuter())) {
                continue;
            }
            seedFromRegion(region);
        }
    }

    /// <summary> Finds a starting point for the flood fill from an exterior contour. </summary>
    /// <param name="region">Region to find initial point for.</param>
    private void seedFromRegion(ContourGroup region) {
        // Check starting points
        for (int i = 0; i < region.getOuter().size(); i++) {
            GridNode n = region.getOuter().get(i);
            if ((data[bandOffset + n.row * scanlineStride + n.col * pixelStride] & 0xff) >= 10) {
                markRegionPixels(n.col, n.row);
                return;
            }
        }
    }


    /**
     * Creates an orthogonal path from an arbitrary path
     *
     * @param fromLine the coordinate list recorded from a contour
     * @return A list of orthogonal points.
     */
    private static ArrayList<Point> toOrthogonalPath(ArrayList<Point> fromLine) {
        int fromLen = fromLine.size();
        Point curPos, lastPos;
        ArrayList<Point> result = new ArrayList<>(fromLen);

        if (fromLen > 0) {
            //the first point
            result.add(fromLine.get(0));

            for (int i = 1; i < fromLen; i++) {
                lastPos = fromLine.get(i - 1); //previous point
                curPos = fromLine.get(i); //current point
                
                /* For a diagonal step a corner point is added,
                 * e.g. (0,0)(1,1) becomes (0,0)(1,1)(0,1)
                 */
                result.add(curPos);
                if (((curPos.x - lastPos.x) * (curPos.y - lastPos.y)) != 0) {
                        result.add(new Point(lastPos.x, curPos.y));
                }
            }
        }
        return result;
    }

    /**
     * Draws all marked lines in a piece list to the boundary image.
     *
     * @param m_contours the QueueEntry list which contains extreme coords of each line
     * @param m_region the region the links belong to
     */
    private void rasterizeLinks(ArrayList<QueueEntry> m_contours, ContourGroup m_region) {
    	//tell the thread in menu that it is to exit if triggered
        if (worker != null && worker.checkStoppedThread()) {
            throw new RuntimeException("OFF");
        }

        // c_link: copies of the link end nodes, carrying the weights of the new edges
        ArrayList<GridNode> c_link = new ArrayList<>(m_contours.size());
        for (int c = 0; c < m_contours.size(); c++) {
            QueueEntry p_queueEntry = m_contours.get(c);
            GridNode k1 = p_queueEntry.getNode();
            
            k1.setTag(null); // the node is no longer a corner candidate
            GridNode k2 = new GridNode(k1.col, k1.row);

            // Even entries start a link: the line is drawn to the next entry, and the copy carries
            // the link length as its weight. For odd entries, the original node takes the link
            // length and its copy keeps the old edge weight.
            if (c % 2 == 0) {
                GridNode l_nextNode = m_contours.get(c + 1).getNode();

                ArrayList<Point> lpc = toOrthogonalPath(bresenhamLine(k1.col, k1.row, l_nextNode.col, l_nextNode.row));
                // Draw the link line
                for (int i = 0; i < lpc.size(); i++) {
                    Point p = lpc.get(i);
                    data[bandOffset + p.y * scanlineStride + p.x * pixelStride] = (byte) 1;
                }
                k2.setWeight(p_queueEntry.distance); // length of the link

            } else {
                k2.setWeight(k1.getWeight());
                k1.setWeight(p_queueEntry.distance);
            }
            c_link.add(k2);
        }

        // For each piece: its nodes, the holes it closes and its (start, end) indices on the outer contour
        ArrayList<Contour> freePieces = new ArrayList<>(m_contours.size() / 2);
        ArrayList<Contour> closeLists = new ArrayList<>(freePieces.size());
        ArrayList<GridPoint> closePositions = new ArrayList<>(freePieces.size());

        // A first link that starts on the outer contour forms its own two-node piece. Later links
        // that enter holes collect the hole nodes until the path comes back to the outer contour.
        int startIsHole = m_contours.get(0).contour != m_region.getOuter() ? 1 : 0;

        if (startIsHole == 0) {
        	Contour lll = new Contour(2);
            lll.add(c_link.get(0));
            lll.add(c_link.get(1));
            freePieces.add(lll);
            closeLists.add(new Contour(0));
            closePositions.add(new GridPoint(m_contours.get(0).index, m_contours.get(1).index));
        }
        int nextLinkCoord = 2;
        while (nextLinkCoord < m_contours.size()) {
            QueueEntry l_currentMatch = m_contours.get(nextLinkCoord + 1);
            
            Contour lk = new Contour(2);
            Contour lc = new Contour(2);
            int pos1 = m_contours.get(nextLinkCoord).index,
                    pos2;

            lk.add(c_link.get(nextLinkCoord));

            if (l_currentMatch.contour != m_region.getOuter()) {
                // the link leads into holes: go around them until the outer contour is reached
                int i;
                int current = i = nextLinkCoord + 1;
                QueueEntry qe;
                for (; i < m_contours.size() && (qe = m_contours.get(i)).contour != m_region.getOuter(); i += 2) {
                    // for the last link, wrap around to the first one
	                if (i == m_contours.size() - 1) {
	                    current = 0;
	                } else {
	                    current = i + 1;
	                }
		
                    lk.add(c_link.get(i));
                    Contour l_contourList = qe.contour;
                    int l_entry = qe.index,
                            l_exit = m_contours.get(current).index;
                    // rotate the hole so that the node after the entry node comes first
                    l_contourList.rotate(l_entry + 1);
                    int l_size = l_contourList.size();
                    List<GridNode> temp = l_contourList.subList(0,
                            l_entry > l_exit ? l_size - l_entry + l_exit - 1 : l_exit - l_entry - 1);
                    
                    lk.addAll(temp);
                    temp.clear();
                    lc.addAll(0, qe.contour);
                    
                    // A hole crossed by a link is removed from the region. Its nodes are kept in
                    // lc so that splicePath can insert them into the remaining contour.
                    m_region.getHoles().remove(qe.contour);
                    lk.add(c_link.get(current));
                }
                if (i > m_contours.size()) {
                    lk.add(c_link.get(1));
                    pos2 = 1;
                } else {
                    lk.add(c_link.get(current + 1));
                    pos2 = current + 1;
                }
                nextLinkCoord = i - 1;
            } else {
                pos2 = nextLinkCoord + 1;
                lk.add(c_link.get(nextLinkCoord + 1));
            }

            freePieces.add(lk);
            closeLists.add(lc);
            closePositions.add(new GridPoint(pos1, m_contours.get(pos2).index));
            
            nextLinkCoord += 2;
        }

        // Rotate the pieces so that the last piece closes the contour
        int current = 0;
        // The pieces are rotated so that the piece with the largest end index on the outer contour
        // comes last. This keeps earlier splices from shifting its indices.
        int end = closePositions.get(closePositions.size() - 1).end;
        for (int i = freePieces.size() - 2; i >= 0; i--) {
            if (end < closePositions.get(i).end) {
                current = i + 1;
                break;
            }
        }

        if (current > 0) {
            freePieces = rotateList(freePieces, current);
            closeLists = rotateList(closeLists, current);
            closePositions = rotateList(closePositions, current);
        }

        int L_offset = 0;

        nextLinkCoord = 0;
        while (nextLinkCoord < freePieces.size()) {
            try {
                // link pairs to original contour.
                // Using number of pieces added to always hit next at proper point
                GridPoint pieceBound = closePositions.get(nextLinkCoord);
                // Each earlier splice has shortened the outer contour by L_offset, so the recorded
                // indices are moved back by that amount.
                pieceBound.start = pieceBound.start - L_offset;
                pieceBound.end = pieceBound.end - L_offset;

                L_offset += splicePath(m_region,
                        freePieces.get(nextLinkCoord),
                        closeLists.get(nextLinkCoord), pieceBound);
            } catch (Exception ex) {
                // A failing piece is logged and skipped, and the remaining pieces are still
                // spliced.
                ex.printStackTrace();
            }
            nextLinkCoord++;
        }
        m_region.updateAll();
    }

    /**
     *
     * @param m_region The region being processed.
     * @param contourPiece The closed piece being introduced to the contour
     * @param cl Closers sequence, holes filled by piece
     * @param c_pieceBounds Pair of (start, end) indices for contour piece
     * @return Index shift for the following pieces
     */
    private int splicePath(ContourGroup m_region, Contour contourPiece,
            Contour cl, GridPoint c_pieceBounds) {

        Contour Ol = m_region.getOuter(); //outer contour list
        int start = c_pieceBounds.start; // index of added link 1
        int end = c_pieceBounds.end; // index of added link 2
        if (!Ol.get(c_pieceBounds.start).equals(contourPiece.firstElement()) || !Ol.get(c_pieceBounds.end).equals(contourPiece.lastElement())) {
            start = c_pieceBounds.start;
        }

        Contour l_result = new Contour();
        // When start precedes end, the head is moved out first, so the wrap-around case and the
        // plain case share the splice below.
        if (start < end) {
            // move the nodes before start into the result first
            List<GridNode> head = Ol.subList(0, start);
            l_result.addAll(head);
            head.clear();
            end -= start;
            start = Ol.size();
        }

        // point-wise list splicing
        l_result.addAll(contourPiece);
        List<GridNode> temp = Ol.subList(end + 1, start);
        l_result.addAll(temp);
        temp.clear();

        // insert closed holes
        if (cl.size() > 0) {
            Ol.addAll(end + 1, cl);
        }

        Ol.trimToSize();
        Ol.updateBounds();
        l_result.updateBounds();

        // check filled holes
        ArrayList<Contour> L_holes = m_region.getHoles(), filledHoles = new ArrayList<>();
        // Walks from the back so that removing by index does not skip entries. Holes inside the
        // new outer contour stay with it, and the rest go to the split-off region.
        for (int i = L_holes.size() - 1; i >= 0; i--) {
            if (l_result.containsContour(L_holes.get(i))) {
                filledHoles.add(L_holes.remove(i));
            }
        }
        // Final fixes
        m_region.setOuter(l_result);
        m_region.setHoles(filledHoles);
        
        ContourGroup l_newRegion = new ContourGroup(Ol, L_holes);
        l_newRegion.updateAll();
        regionStack.push(l_newRegion);
        // return size change
        return end - contourPiece.size() + 1;
    }

    /// <summary> Rotate the values of a list so that the value at startingIndex comes first. </summary>
    /// <param name="m_source">Source list to rotate.</param>
    /// <param name="m_startingIndex">Index of the value to become the first.</param>
    /// <returns>New list with values rotated.</returns>
    private static ArrayList rotateList(ArrayList m_source, int m_startingIndex) {
        int m_sz = m_source.size();
        ArrayList m_result = new ArrayList(m_sz);
        for (int i = m_startingIndex; i < m_sz; i++) {
            m_result.add(m_source.get(i));
        }
        for (int i = 0; i < m_startingIndex; i++) {
            m_result.add(m_source.get(i));
        }
        return m_result;
    }

    /**
     * Checks if there are boundary-pixels (value <= 2) between two
     * nodes.
     *
     * @param k1 first node
     * @param k2 second node
     * @return true if the line between the nodes is blocked
     */
    private boolean isLineBlocked(GridNode k1, GridNode k2) {
        ArrayList<Point> line = bresenhamLine(k1.col, k1.row, k2.col, k2.row);

        // The end pixels are excluded. A pixel with value 0, 1 or 2 on the inner line blocks it.
        for (int i = 1; i < line.size() - 1; i++) {
            Point p = line.get(i);
            if ((data[bandOffset + p.y * scanlineStride + p.x * pixelStride] & 0xff) <= 2) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counter-clockwise angle k1-k2-k3 in [0, 2*pi), computed the same way as in markCorners.
     */
    private static double angleAt(GridNode k1, GridNode k2, GridNode k3) {
        double a1, a2, ia;
        a1 = Math.atan2(-(k1.row - k2.row), k1.col - k2.col);
        a2 = Math.atan2(-(k3.row - k2.row), k3.col - k2.col);
        ia = (a2 + 2 * Math.PI - a1) % (2 * Math.PI);

        return ia;
    }



    /// <summary> Bounded depth-first flood fill algorithm. </summary>
    /// <param name="m_x">Starting X coordinate.</param>
    /// <param name="m_y">Starting Y coordinate.</param>
    /// <param name="m_parentReg">Marked region to put pixels into.</param>
    private void floodRegion(int m_x, int m_y, Region m_parentReg)
    {
        // Fills a 4-connected opening with pixels of value below 2, marking them 2, and tracks the
        // topmost-leftmost pixel. m_scanPix stores at most floodTolerance + 1 pixels, and filling
        // that buffer is what marks the opening as large.
        int m_xReg, m_yReg, // pixel position
                k1,
                k2,
                k3,
                m_regSize = 0; // number of filled pixels

        // topmost-leftmost pixel of the filled area
        int[] m_head = new int[2];

        // filled pixels, recorded up to the flood tolerance
        int[][] m_scanPix = new int[floodTolerance + 1][2];

        Stack<int[]> m_buffer = new Stack<>();
        int[] m_extr = new int[2];

        m_scanPix[m_regSize][0] = m_x;
        m_scanPix[m_regSize][1] = m_y;
        m_regSize++;
        k1 = bandOffset + m_y * scanlineStride + m_x * pixelStride;
        data[k1] = (byte) 2;
        visited[(int) m_y][(int) m_x] = true;
        m_head[0] = m_x;
        m_head[1] = m_y;
        m_extr[0] = m_x;
        m_extr[1] = m_y;
        m_buffer.push(m_extr);

        while (!m_buffer.empty()) {
            m_extr = m_buffer.pop();
            m_xReg = (int) m_extr[0];
            m_yReg = (int) m_extr[1];

            k1 = m_xReg;
            k2 = m_yReg - 1;
            if
            (
                k1 >= 0 &&
                k1 < width &&
                k2 >= 0 &&
                k2 < height &&
                (!visited[(int) k2][(int) k1]) && // If up is not visited, examine it
                ((data[k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride] & 0xff) < 2)
            ) {
                // If up is pixel
                visited[(int) k2][(int) k1] = true;
                data[k3] = (byte) 2;
                if (m_regSize < m_scanPix.length) {
                    m_scanPix[m_regSize][0] = (int) k1;
                    m_scanPix[m_regSize][1] = (int) k2;
                    m_regSize++;
                }
                // keep the topmost-leftmost pixel
                if (k2 < m_head[1] || (k2 == m_head[1] && k1 < m_head[0])) {
                    m_head[0] = (int) k1;
                    m_head[1] = (int) k2;
                }

                int[] m_coll = new int[2];
                m_coll[0] = (int) k1;
                m_coll[1] = (int) k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg;
            k2 = m_yReg + 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height &&
                    (!visited[(int) k2][(int) k1]) &&
                    ((data[k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride] & 0xff) < 2)) {
                // If down is pixel
                visited[(int) k2][(int) k1] = true;
                data[k3] = (byte) 2;
                if (m_regSize < m_scanPix.length) {
                    m_scanPix[m_regSize][0] = (int) k1;
                    m_scanPix[m_regSize][1] = (int) k2;
                    m_regSize++;
                }
                if (k2 < m_head[1] || (k2 == m_head[1] && k1 < m_head[0])) {
                    m_head[0] = (int) k1;
                    m_head[1] = (int) k2;
                }
                int[] m_coll = new int[2];
                m_coll[0] = (int) k1;
                m_coll[1] = (int) k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg + 1;
            k2 = m_yReg;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height &&
                    (!visited[(int) k2][(int) k1]) &&
                    ((data[k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride] & 0xff) < 2)) {
                // If right is pixel
                visited[(int) k2][(int) k1] = true;
                data[k3] = (byte) 2;
                if (m_regSize < m_scanPix.length) {
                    m_scanPix[m_regSize][0] = (int) k1;
                    m_scanPix[m_regSize][1] = (int) k2;
                    m_regSize++;
                }
                if (k2 < m_head[1] || (k2 == m_head[1] && k1 < m_head[0])) {
                    m_head[0] = (int) k1;
                    m_head[1] = (int) k2;
                }
                int[] m_coll = new int[2];
                m_coll[0] = (int) k1;
                m_coll[1] = (int) k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg - 1;
            k2 = m_yReg;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height &&
                    (!visited[(int) k2][(int) k1]) &&
                    ((data[k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride] & 0xff) < 2)) {
                // If left is pixel
                visited[(int) k2][(int) k1] = true;
                data[k3] = (byte) 2;
                if (m_regSize < m_scanPix.length) {
                    m_scanPix[m_regSize][0] = (int) k1;
                    m_scanPix[m_regSize][1] = (int) k2;
                    m_regSize++;
                }
                if (k2 < m_head[1] || (k2 == m_head[1] && k1 < m_head[0])) {
                    m_head[0] = (int) k1;
                    m_head[1] = (int) k2;
                }
                int[] m_coll = new int[2];
                m_coll[0] = (int) k1;
                m_coll[1] = (int) k2;
                m_buffer.push(m_coll);
            }
        }

        // Fewer than floodTolerance + 1 pixels means a small opening: it is set to 3 and ignored
        // afterwards. A large opening is traced from the pixel above its head as a hole of the
        // region.
        if (m_regSize < m_scanPix.length) {
            // Small opening: mark the filled pixels as free
            for (int i = 0; i < m_regSize; i++) {
                data[bandOffset + m_scanPix[i][1] * scanlineStride + m_scanPix[i][0] * pixelStride] = 3;
            }
        } else {
            // Large opening: trace its outer boundary as a hole of the parent region
            walkOuterBoundary(m_head[0], m_head[1] - 1, m_parentReg);
        }
    }

    /// <summary> Process a single region. </summary>
    /// <param name="m_x">X coordinate of the first pixel of a discovered region.</param>
    /// <param name="m_y">Y coordinate of the first pixel of a discovered region.</param>
    private void traceRegion(int m_x, int m_y)
    {
        Stack<int[]> m_buffer = new Stack<>();
        int[] m_extr;
        int m_xReg, m_yReg, k1, k2, k3;
        
        k3 = bandOffset + m_y * scanlineStride + m_x * pixelStride;

        int m_regSize = 1; // number of pixels in the region
        Region m_reg = new Region(m_x, m_y, false);

        data[k3] = (byte) -128;
        visited[m_y][m_x] = true;
        int[] m_coll = new int[2];
        m_coll[0] = m_x;
        m_coll[1] = m_y;
        m_buffer.push(m_coll);
        while (!m_buffer.empty())
        {
            m_extr = m_buffer.pop();
            m_xReg = m_extr[0];
            m_yReg = m_extr[1];

            k1 = m_xReg;
            k2 = m_yReg - 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If up is not pixel, flood the opening behind it
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128; //mark it as visited
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }

            k1 = m_xReg;
            k2 = m_yReg + 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If down is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }

            k1 = m_xReg + 1;
            k2 = m_yReg;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If right is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }

            k1 = m_xReg - 1;
            k2 = m_yReg;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If left is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }
        	
            k1 = m_xReg + 1;
            k2 = m_yReg - 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If up right is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }
            
            k1 = m_xReg - 1;
            k2 = m_yReg + 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If down left is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }
        	     
            k1 = m_xReg + 1;
            k2 = m_yReg + 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If down right is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }
            
            k1 = m_xReg - 1;
            k2 = m_yReg - 1;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height)
            {
                if (!visited[k2][k1])
                {
                    visited[k2][k1] = true;
                    k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
                    if ((data[k3] & 0xff) == 0)
                    {
                        // If up left is not pixel
                        floodRegion(k1, k2, m_reg);
                    }
                    else
                    {
                        m_regSize++;
                        data[k3] = (byte) -128;
                        int[] m_coll2 = new int[2];
                        m_coll2[0] = k1;
                        m_coll2[1] = k2;
                        m_buffer.push(m_coll2);
                    }
                }
            }
        }
        

        if (m_regSize > 10)
        {
            regions.push(m_reg);

        }
        else
        {
            // Remove small regions
            markRegionPixels(m_x, m_y);
        }
    }

    /// <summary> Marks the pixels (value > 3) connected to a start pixel with 1. </summary>
    /// <param name="m_x">Start X pixel.</param>
    /// <param name="m_y">Start Y pixel.</param>
    private void markRegionPixels(int m_x, int m_y)
    {
        int m_xReg, m_yReg, k1, k2, k3;
        Stack<int[]> m_buffer = new Stack<>();
        k1 = bandOffset + m_y * scanlineStride + m_x * pixelStride;
        data[k1] = (byte) 1;
        {
            int[] m_coll = new int[2];
            m_coll[0] = m_x;
            m_coll[1] = m_y;
            m_buffer.push(m_coll);
        }
        while (!m_buffer.empty()) {
            int[] m_extr = m_buffer.pop();
            m_xReg = m_extr[0];
            m_yReg = m_extr[1];

            k1 = m_xReg;
            k2 = m_yReg - 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg;
            k2 = m_yReg + 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg + 1;
            k2 = m_yReg;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg - 1;
            k2 = m_yReg;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }
        	
            k1 = m_xReg + 1;
            k2 = m_yReg - 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }
        	
            k1 = m_xReg - 1;
            k2 = m_yReg + 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }
        	     
            k1 = m_xReg + 1;
            k2 = m_yReg + 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }

            k1 = m_xReg - 1;
            k2 = m_yReg - 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && (data[k3] & 0xff) > 3) {
                data[k3] = (byte) 1;
                int[] m_coll = new int[2];
                m_coll[0] = k1;
                m_coll[1] = k2;
                m_buffer.push(m_coll);
            }
        }
    }

    /// <summary>Walks the boundary of a region and records a span at each change of direction.</summary>
    /// <param name="rm">Region.</param>
    private void walkBoundary(Region rm) {
        int vertex = 0, lastDirection = -1;
        // rowIndex is used as the x coordinate and columnIndex as y, matching how Region is built
        // in traceRegion.
        int startX = rm.rowIndex, startY = rm.columnIndex;
        int currentX = startX, currentY = startY;
        int searchStartIndex = 8 / 2;

        while (true) {
            boolean found = false;

            for (int i = searchStartIndex + 1;
                    i < searchStartIndex + 8;
                    i++) {
                vertex = i % 8;

                int k2 = DrawnObject.DIR_X[vertex] + currentX,
                        k3 = DrawnObject.DIR_Y[vertex] + currentY;

                if (k2 < 0 || k2 >= width || k3 < 0 || k3 >= height) {
                    continue;
                }

                int m_candidPos = bandOffset + k3 * scanlineStride + k2 * pixelStride;
                if ((data[m_candidPos] & 0xff) > 3) {
                    // set to void
                    data[m_candidPos] = (byte) -1;
                    found = true;
                    break;
                }
            }

            if (found) {
                int sx = currentX, sy = currentY;
                currentY += DrawnObject.DIR_Y[vertex];
                currentX += DrawnObject.DIR_X[vertex];

                if (vertex != lastDirection) {
                    rm.addSpan(sx, sy);
                }
                lastDirection = vertex;

                // The next search begins 5 directions after the last step, which is just past the
                // reverse direction, so the walk keeps the boundary on one side.
                searchStartIndex = (vertex + 8 / 2 + 1) % 8;
                if (currentY == startY && currentX == startX) {
                    break;
                }
            } else {
                break;
            }

        }
    }

    /**
     * Runs Bresenham's line algorithm and returns the traversed pixels for
     * given start and end coordinates.
     *
     * @param x1 start x-coordinate
     * @param y1 start y-coordinate
     * @param x2 end x-coordinate
     * @param y2 end y-coordinate.
     */
    private static ArrayList<Point> bresenhamLine(int x1, int y1, int x2, int y2) {
        ArrayList<Point> points = new ArrayList<>();
        int x, y, dx, dy, incr1, incr2, d, temp, direction, endPos, mode;
        
        dx = x2 - x1;
        dy = y2 - y1;

        if ((dx * dx) > (dy * dy)) {
            // slope < 1: step along x
            mode = 0;
            if (x2 < x1) {
				// swap the end points
                temp = x1;
                x1 = x2;
                x2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }

            dx = x2 - x1;
            dy = y2 - y1;

            if (dy >= 0) {
                direction = 1;
                d = 2 * dy - dx;
            } else {
                direction = 2;
                d = 2 * dy + dx;
            }
            
            // Initialize variables
            incr1 = 2 * (dy - dx);
            incr2 = 2 * dy;
            endPos = 2 * (dy + dx);
        } else {
            // slope >= 1: step along y
            mode = 1;
            
            // swap the end points
            if (y2 < y1) {
                temp = x1;
                x1 = x2;
                x2 = temp;
                temp = y1;
                y1 = y2;
                y2 = temp;
            }

            dx = x2 - x1;
            dy = y2 - y1;
            
            if (dx >= 0) {
                direction = 1;
                d = 2 * dx - dy;
            } else {
                direction = 2;
                d = 2 * dx + dy;
            }

            // Initialize variables
            
            incr1 = 2 * (dx - dy);
            incr2 = 2 * dx;
            endPos = 2 * (dx + dy);
        }
        
        x = x1;
        y = y1;
        boolean endFilter = true;

        while (endFilter) {
            // create pixels for each location and add to list
            points.add(new Point(x, y));
            switch (mode) {
                case 0:
                    if (x < x2) {
                        switch (direction) {
                            case 1:
                                if ((d <= 0)) {
                                    d = d + incr2;
                                    x++;
                                } else {
                                    d = d + incr1;
                                    x++;
                                    y++;
                                }

                                break;
                            case 2:
                                if ((d <= 0)) {
                                    // For a falling line, endPos (2*(dy+dx)) is the diagonal
                                    // increment, the mirror of incr1 in the rising case.
                                    d = d + endPos;
                                    x++;
                                    y--;
                                } else {
                                    d = d + incr2;
                                    x++;
                                }

                                break;
                        }
                    }
                    else endFilter = false;
                    break;
                case 1:
                    if (y < y2) {
                        switch (direction) {
                            case 1:
                                if (d <= 0) {
                                    d = d + incr2;
                                    y++;
                                } else {
                                    d = d + incr1;
                                    y++;
                                    x++;
                                }

                                break;
                            case 2:
                                if (d <= 0) {
                                    d = d + endPos;
                                    y++;
                                    x--;
                                } else {
                                    d = d + incr2;
                                    y++;
                                }

                                break;
                        }
                    }
                    else endFilter=false;
                    break;
            }
        }
        return points;

    }

    /// <summary>Marks all background pixels 4-connected to the start pixel with 1.</summary>
    /// <param name="m_y">Starting x index.</param>
    /// <param name="m_x">Starting y index.</param>
    private void markConnected(int m_y, int m_x) {
        int k1, k2, k3;
        Stack<int[]> m_buffer = new Stack<int[]>();
        k1 = bandOffset + m_x * scanlineStride + m_y * pixelStride;
        data[k1] = (byte) 1;
        visited[(int) m_x][(int) m_y] = true;
        // set to 1 and store to buffer
        {
            int[] m_coll = new int[2];
            m_coll[0] = m_y;
            m_coll[1] = m_x;
            m_buffer.push(m_coll);
        }

        while (!m_buffer.empty()) {
            int[] m_extr = m_buffer.pop();
            int currentY = m_extr[0],
                    currentX = m_extr[1];

            k1 = currentY;
            k2 = currentX - 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && !visited[k2][k1] && (data[k3] & 0xff) < 2) {
                visited[k2][k1] = true;
                data[k3] = (byte) 1;
                int[] rm1 = new int[2];
                rm1[0] = k1;
                rm1[1] = k2;
                m_buffer.push(rm1);
            }

            k1 = currentY;
            k2 = currentX + 1;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && !visited[k2][k1] && (data[k3] & 0xff) < 2) {
                visited[k2][k1]=true;
                data[k3] = (byte) 1;
                int[] rm1 = new int[2];
                rm1[0] = k1;
                rm1[1] = k2;
                m_buffer.push(rm1);
            }

            k1 = currentY + 1;
            k2 = currentX;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && !visited[k2][k1] && (data[k3] & 0xff) < 2) {
                visited[k2][k1] = true;
                data[k3] = (byte) 1;
                int[] rm1 = new int[2];
                rm1[0] = k1;
                rm1[1] = k2;
                m_buffer.push(rm1);
            }

            k1 = currentY - 1;
            k2 = currentX;
            k3 = bandOffset + k2 * scanlineStride + k1 * pixelStride;
            if (k1 >= 0 && k1 < width && k2 >= 0 && k2 < height
                    && !visited[k2][k1] && (data[k3] & 0xff) < 2) {
                visited[k2][k1] = true;
                data[k3] = (byte) 1;
                int[] rm1 = new int[2];
                rm1[0] = k1;
                rm1[1] = k2;
                m_buffer.push(rm1);
            }
        }
    }

    /// <summary> Version of flood fill algorithm only for finding the outer boundary. </summary>
    /// <param name="m_x">Starting X coordinate.</param>
    /// <param name="m_y">Starting Y coordinate.</param>
    /// <param name="m_parentReg">Marked region to add outer region to.</param>    
    private void walkOuterBoundary(int m_x, int m_y, Region m_parentReg) {
        Region outerBound = new Region(m_x, m_y, true);
        int k1, k2, k3;
        k1 = m_y; // current y
        k2 = m_x; // current x
        k3 = 0; // current direction

        int prevOrientation = -1,
                k4 = 6; // direction after which the search starts

        while (true) {
            boolean found = false;

            // Check surrounding cells, starting after the search direction
            for (int i = k4 + 1; i < k4 + 8; i++) {
                k3 = i % 8;
                int m_pos = k1 + DrawnObject.DIR_Y[k3];
                int m_scPos = k2 + DrawnObject.DIR_X[k3];
                if (m_scPos < 0 || m_scPos >= width
                        || m_pos < 0 || m_pos >= height) {
                    continue;
                }

                int k5 = bandOffset + m_pos * scanlineStride + m_scPos * pixelStride;
                if ((data[k5] & 0xff) != 2) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // Add piece
                int sx = k2, sy = k1;
                k1 += DrawnObject.DIR_Y[k3];
                k2 += DrawnObject.DIR_X[k3];

                if (k3 != prevOrientation) {
                    outerBound.addSpan(sx, sy);
                }
                prevOrientation = k3;

                // Check new direction
                k4 = (k3 + 5) % 8;
                if (k1 == m_y && k2 == m_x) {
                    break;
                }
            } else {
                // Dead end
                break;
            }
        }
        // Add final region
        m_parentReg.addChild(outerBound);
    }

    /**
     * Start and end indices of a piece on the outer contour. rasterizeLinks adjusts them in place
     * by the accumulated splice offset.
     */
    private final class GridPoint {

        private int start, end;

        GridPoint(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
