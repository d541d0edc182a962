/*
 * Turns a tiled image with one byte per sample into drawn objects. Each tile is scanned for groups
 * of non-zero pixels; each group's outline is traced as a chain of direction codes, and the group
 * is filled to get a mask and a pixel count. Groups that stay inside a tile are measured and
 * handed out at once, after an optional check against a limiting outline. Groups that reach a seam
 * shared with another tile are kept as Blob records in grid cells, with label arrays along the
 * tile's bottom and right edges, so a later tile can join its own fragments to them. buildRegions
 * then turns the joined blobs into objects. Per-tile state lives in fields, and merging reads the
 * cells above and to the left, so those tiles must be traced first.
 */
package com.norvinor.operator.background;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.measure.Blob;
import com.norvinor.measure.ContourCode;
import com.norvinor.measure.RoiMeasure;
import com.norvinor.segmentation.RegionShape;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * Finds objects in a thresholded image by contour tracing, one tile at a time.
 * Blobs that touch the bottom or right edge of a tile are kept in the tile's
 * grid cell, so that when the tracer moves on to the neighbouring tile it can
 * merge them with the parts found there.
 * <br>This class is thread unsafe.
 */
public final class RegionTracer {

    /**
     * One flag per pixel of the current tile, row-major with the tile width as stride. A flag is
     * true for zero pixels and for pixels already taken by a traced group. With accumulate set,
     * pixels recorded in that group's holes are also true.
     */
    private boolean[] visited;
    /**
     * Size of the current tile's raster after clipping to the image bounds. traceTile sets it, and
     * the tracing and filling helpers use it as their limits.
     */
    private int width;
    private int height;
    private ObjectFactory context;
    private PlanarImage image;
    /**
     * Every object built by addObject or kept by buildRegions, in creation order.
     */
    private ArrayList<DrawnObject> regions = new ArrayList<DrawnObject>();
    private ObjectExtractLayer canvas;
    /**
     * Image coordinates of the current tile's top-left pixel; adding them to a tile-local position
     * gives an image position.
     */
    private Point origin;
    /**
     * Layout of the current tile's sample array: pixel (x, y) of band 0 is at bandOffset + y *
     * scanlineStride + x * pixelStride.
     */
    private int bandOffset;
    private int pixelStride;
    private int scanlineStride;
    /**
     * Inclusive area limits shared by traceTile and buildRegions.
     */
    private int minArea;
    private int maxArea;
    /**
     * Outline that touchesLimit tests against; it is only set when side flags are given.
     */
    private Shape shape;
    /**
     * Tile-local bounding box of the contour traced last by traceContour. floodFill and fillRegion
     * read it, so it must be set before they run.
     */
    private Rectangle bounds;
    /**
     * Switches used by touchesLimit in shape mode 0: index 0 is the left, 1 the top, 2 the right
     * and 3 the bottom side of the shape's bounding box.
     */
    private boolean[] sideFlags;
    /**
     * -1 turns the limit test off, 0 tests the bounding box sides, and any other value, taken from
     * the region shape's type, tests points along the outline against the shape itself.
     */
    private int shapeMode = -1;
    /**
     * Hole size above which countRegions flags a hole; the constructor derives it from the minimum
     * area.
     */
    private int borderLimit;
    /**
     * When set, hole areas are added to object areas and no hole contours are kept.
     */
    private boolean accumulate;
    private ClassLabel classifier;

    /**
     * Constructs a tracer which builds <code>DrawnObject</code>s
     * from the specified <code>PlanarImage</code> in a tile-wise manner.
     *
     * @param context The object project
     * @param image The image to be analyzed
     * @param minBlobSize The size threshold (minimum object area)
     * @param maxBlobSize The size threshold (maximum object area)
     * @param flags The boolean flags which specify which image sides to limit
     * @param shape The shape whose outline limits the objects, or <code>null</code>
     * to use the project's shape
     * @param accumulate If <code>true</code> the areas of holes are added to the
     * object area instead of being kept as separate contours
     * @param classLabel A class for classifying the objects into
     */
    public RegionTracer(
            ObjectFactory context, PlanarImage image,
            int minBlobSize, int maxBlobSize, boolean[] flags, RegionShape shape,
            boolean accumulate, ClassLabel classLabel) {
        this.image = image;
        this.context = context;
        // A minimum below 1 is raised to 1, so the lower limit never drops below a single pixel.
        if (minBlobSize < 1) {
            minBlobSize = 1;
        }
        this.minArea = minBlobSize;
        // Example: minBlobSize 10 gives 4 * 3 + 10 - 2 = 20. minBlobSize 1 gives -1, so a hole of
        // any size exceeds it.
        int per = (int) (4 * Math.sqrt((double) minBlobSize - 1) + minBlobSize - 2);
        this.borderLimit = per;
        this.maxArea = maxBlobSize;
        this.sideFlags = flags;
        this.accumulate = accumulate;
        this.classifier = classLabel;
        // The object layer initialises every object built here; buildRegions also adds objects to
        // its object list.
        canvas = context.getProject().getDrawing().getObjectModel().getObjectLayer();
        // Without side flags, shapeMode stays -1 and touchesLimit always returns false. With flags
        // but no shape, the image bounds serve as the limiting rectangle.
        if (flags != null) {
            if (shape == null) {
                this.shapeMode = 0;
                this.shape = image.getBounds();
            } else {
                this.shapeMode = shape.getType();
                this.shape = shape.toShape();
            }
        }
    }

    /**
     * Tidies up.
     */
    @Override
    protected final void finalize() throws Throwable {
        // Clears the references to the per-tile arrays, the image and the collaborators before the
        // superclass finalizer runs.
        this.visited = null;
        this.sideFlags = null;
        this.classifier = null;
        this.context = null;
        this.image = null;
        this.canvas = null;
        this.regions = null;
        super.finalize();
    }

    /**
     * Extracts contours and bounds of blobs out of the specified image tile.
     *
     * @param tileX Tile X coordinate
     * @param tileY Tile Y coordinate
     * @param dest Destination
     */
    public final void traceTile(int tileX, int tileY, ArrayList<DrawnObject> dest) {
        // Indexes of the last tile column and row. Together with the first ones below, they decide
        // which sides of this tile border another tile.
        int maxX = (image.getMinTileX() + image.getNumXTiles()) - 1;
        int maxY = (image.getMinTileY() + image.getNumYTiles()) - 1;
        int minX = image.getMinTileX();
        int minY = image.getMinTileY();
        // Each flag is true when a neighbouring tile lies on that side: isXmin on the left, isXmax
        // on the right, isYmin above, isYmax below. Example: in a 3 x 2 grid starting at 0, tile
        // (1, 0) has neighbours to its left, to its right and below, but none above.
        boolean isXmin = false;
        boolean isXmax = false;
        boolean isYmin = false;
        boolean isYmax = false;
        if (tileX > minX) {
            isXmin = true;
        }
        if (tileX < maxX) {
            isXmax = true;
        }
        if (tileY > minY) {
            isYmin = true;
        }
        if (tileY < maxY) {
            isYmax = true;
        }
        // Tile origin in image coordinates; every image-space start point and bounds below is
        // built by adding it.
        origin = new Point(image.tileXToX(tileX), image.tileYToY(tileY));
        // Clipping to the image bounds can make edge tiles smaller, so width and height can change
        // from tile to tile.
        Rectangle rect = image.getTileRect(tileX, tileY).intersection(image.getBounds());
        RasterFormatTag tag = new RasterFormatTag(
                image.getSampleModel(), RasterAccessor.findCompatibleTag(null, image.getSampleModel()));
        RasterAccessor dst = new RasterAccessor(image.getTile(tileX, tileY), rect, tag, image.getColorModel());
        // This tile's grid cell, which receives the blobs that reach its bottom and right seams.
        GridCell cell = context.getObjects().getCell(tileX, tileY);
        int type = dst.getDataType();
        width = dst.getWidth();
        height = dst.getHeight();
        // Only band 0 is read, whatever the band count.
        bandOffset = dst.getBandOffsets()[0];
        pixelStride = dst.getPixelStride();
        scanlineStride = dst.getScanlineStride();
        // Only 8-bit data is handled; any other data type raises IllegalArgumentException before a
        // pixel is read.
        switch (type) {
            case DataBuffer.TYPE_BYTE:
                byte[] bytes = dst.getByteDataArray(0);
                // Allocated fresh for each tile. Zero pixels start out visited, so the scan below
                // only starts on non-zero pixels.
                visited = new boolean[height * width];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if ((bytes[bandOffset + (y * scanlineStride) + (x * pixelStride)] & 0xFF) == 0) {
                            visited[(y * width) + x] = true;
                        }
                    }
                }
                byte[] chain;
                boolean[] mask;
                // Stays null when accumulate is set, so objects then carry no hole contours.
                Vector<ContourCode> holes = null;
                // Raster-order scan: the first unvisited pixel of a group is the leftmost pixel of
                // its topmost row, which the concavity handling in traceContour expects.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (visited[(y * width) + x] == false) {
                            // traceContour sets bounds, which sizes the mask and is read by
                            // floodFill, so the order of these calls is required.
                            chain = traceContour(x, y, bytes);
                            mask = new boolean[bounds.width * bounds.height];
                            // The fill marks the whole 8-connected group as visited, so later scan
                            // positions skip it, and returns its pixel count.
                            int area = floodFill(x, y, mask);
                            // A group is a fragment when it reaches a tile side that has a
                            // neighbour. Fragments go through the seam logic below; every other
                            // group is finished in the last branch.
                            if ((isXmin && bounds.x == 0)
                                    || (isYmin && bounds.y == 0)
                                    || (isXmax && (bounds.x + bounds.width == width))
                                    || (isYmax && (bounds.y + bounds.height == height))) {

                                boolean isNew = true;
                                Blob blob = null;
                                // Joins with fragments of the tile above. That cell's firstCounts
                                // holds, for each column, the label of the blob that reached its
                                // bottom row, or 0.
                                if (isYmin && bounds.y == 0) {
                                    GridCell other = context.getObjects().getCell(tileX, tileY - 1);
                                    int label = -1;
                                    for (int mx = 0; mx < bounds.width; mx++) {
                                        // Only the mask's top row, indexes 0 to bounds.width - 1,
                                        // can touch the seam, and only because bounds.y is 0 here.
                                        if (mask[mx]) {
                                            // The columns one to the left and one to the right are
                                            // checked too, so diagonal contact across the seam
                                            // counts, as it does in the 8-connected fill.
                                            for (int ox = -1; ox < 2; ox++) {
                                                int nx = bounds.x + mx + ox;
                                                if (nx >= 0 && nx < width) {
                                                    // Skipping a label equal to the last one seen avoids
                                                    // joining the same neighbour again along a run of
                                                    // touching columns. A label seen again after another
                                                    // one is caught by the equals test below.
                                                    if (other.getFirstCounts()[nx] != 0
                                                            && other.getFirstCounts()[nx] != label) {
                                                        label = other.getFirstCounts()[nx];
                                                        Blob neighbor = other.findFirstMeasure(label);
                                                        // When this fragment was already joined to one blob
                                                        // and now touches another, the two blobs become one.
                                                        // The first blob's points go into the neighbour, its
                                                        // mask and area are merged in, and the object store
                                                        // replaces the old blob with the merged one.
                                                        if (blob != null) {
                                                            if (!blob.equals(neighbor)) {
                                                                for (int i = 0; i < blob.getPoints().size(); i++) {
                                                                    neighbor.addPoint(blob.getPoints().get(i));
                                                                }
                                                                Blob nblob = mergeRegion(
                                                                        blob.getMask(), blob.getLabel(),
                                                                        blob.getBounds(),
                                                                        neighbor);
                                                                context.getObjects().replaceMeasurement(blob, nblob);
                                                                blob = nblob;
                                                            }
                                                        } else {
                                                            // First contact: the fragment's mask, area and
                                                            // image-space bounds are merged into the neighbour,
                                                            // which from then on is this fragment's blob.
                                                            blob = mergeRegion(mask, area,
                                                                    new Rectangle(
                                                                            origin.x + bounds.x,
                                                                            origin.y + bounds.y,
                                                                            bounds.width,
                                                                            bounds.height),
                                                                    neighbor);
                                                        }
                                                        // A joined fragment is never emitted as an object
                                                        // here; the merged blob carries it on.
                                                        isNew = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The same joining for the tile to the left. It uses that cell's
                                // secondCounts, indexed by row, and the mask's left column at
                                // index bounds.width * my.
                                if (isXmin && bounds.x == 0) {
                                    GridCell other = context.getObjects().getCell(tileX - 1, tileY);
                                    int label = -1;
                                    for (int my = 0; my < bounds.height; my++) {
                                        if (mask[bounds.width * my]) {
                                            for (int oy = -1; oy < 2; oy++) {
                                                int ny = bounds.y + my + oy;
                                                if (ny >= 0 && ny < height) {
                                                    if (other.getSecondCounts()[ny] != 0
                                                            && other.getSecondCounts()[ny] != label) {
                                                        label = other.getSecondCounts()[ny];
                                                        Blob neighbor = other.findSecondMeasure(label);
                                                        if (blob != null) {
                                                            if (!blob.equals(neighbor)) {
                                                                for (int i = 0; i < blob.getPoints().size(); i++) {
                                                                    neighbor.addPoint(blob.getPoints().get(i));
                                                                }
                                                                Blob nblob = mergeRegion(
                                                                        blob.getMask(), blob.getLabel(),
                                                                        blob.getBounds(),
                                                                        neighbor);
                                                                context.getObjects().replaceMeasurement(blob, nblob);
                                                                blob = nblob;
                                                            }
                                                        } else {
                                                            blob = mergeRegion(mask, area,
                                                                    new Rectangle(
                                                                            origin.x + bounds.x,
                                                                            origin.y + bounds.y,
                                                                            bounds.width,
                                                                            bounds.height),
                                                                    neighbor);
                                                        }
                                                        isNew = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // A fragment that found no neighbouring blob and reaches no right
                                // or bottom seam is complete, so it is handled like an interior
                                // group. Example: a group touching only the top seam, where the
                                // tile above has no label in the adjacent columns.
                                if (isNew
                                        && ((isXmin && bounds.x == 0) || (isYmin && bounds.y == 0))
                                        && !(isXmax && (bounds.x + bounds.width == width))
                                        && !(isYmax && (bounds.y + bounds.height == height))) {

                                    // An out-of-range group is dropped with continue. No
                                    // registration is lost, because this path excludes the right
                                    // and bottom seams.
                                    if (isAreaInRange(area)) {
                                        Rectangle rect1 = new Rectangle(bounds.x + origin.x, bounds.y + origin.y, bounds.width, bounds.height);
                                        // Objects that reach the limiting outline are skipped.
                                        if (touchesLimit(origin.x + x, origin.y + y, chain, rect1)) {
                                            continue;
                                        }
                                        if (accumulate) {
                                            // The hole pixels are counted into the area. With scan
                                            // true, fillRegion also marks the hole pixels it
                                            // records as visited, which keeps the scan from
                                            // starting new groups on them.
                                            area += countRegions(mask, rect1, true)[0];
                                        } else {
                                            // Otherwise each hole becomes its own contour,
                                            // collected in a new vector for each object.
                                            holes = new Vector<ContourCode>();
                                            collectHoles(holes, mask, rect1);
                                        }
                                        // The start point is in image coordinates; the moments are
                                        // relative to the top-left corner of the bounds.
                                        ContourCode cc = new ContourCode(origin.x + x, origin.y + y, chain,
                                                area, computeMoments(mask, area, bounds));
                                        addObject(cc, holes, dest);
                                    } else {
                                        continue;
                                    }
                                }
                                // A fragment reaching the bottom seam is registered in this cell.
                                // Its label goes into firstCounts for each column where the mask's
                                // bottom row is set, where the tile below will look for it.
                                if (isYmax && (bounds.y + bounds.height == height)) {
                                    // A fragment already joined to a neighbour reuses the merged
                                    // blob, so a group spanning several tiles keeps one blob.
                                    if (blob == null) {
                                        blob = new Blob(
                                                context.nextId(),
                                                x - bounds.x,
                                                mask, area,
                                                new Rectangle(
                                                        origin.x + bounds.x,
                                                        origin.y + bounds.y,
                                                        bounds.width,
                                                        bounds.height));
                                    }
                                    cell.addFirstMeasure(blob);
                                    // The label is the blob's first point. A 0 in the counts
                                    // arrays marks a column without a blob, so a first point of 0
                                    // would not be found by the tile below.
                                    int label = blob.getPoints().get(0);
                                    for (int my = 0; my < bounds.width; my++) {
                                        if (mask[((bounds.height - 1) * bounds.width) + my]) {
                                            cell.getFirstCounts()[bounds.x + my] = label;
                                        }
                                    }
                                }
                                // The same for the right seam: labels go into secondCounts for
                                // each row where the mask's right column, index bounds.width * (my
                                // + 1) - 1, is set.
                                if (isXmax && (bounds.x + bounds.width == width)) {
                                    if (blob == null) {
                                        blob = new Blob(
                                                context.nextId(),
                                                x - bounds.x,
                                                mask, area,
                                                new Rectangle(
                                                        origin.x + bounds.x,
                                                        origin.y + bounds.y,
                                                        bounds.width,
                                                        bounds.height));
                                    }
                                    cell.addSecondMeasure(blob);
                                    int label = blob.getPoints().get(0);
                                    for (int my = 0; my < bounds.height; my++) {
                                        if (mask[(bounds.width * (my + 1)) - 1]) {
                                            cell.getSecondCounts()[bounds.y + my] = label;
                                        }
                                    }
                                }
                            } else if (isAreaInRange(area)) {
                                Rectangle rect1 = new Rectangle(bounds.x + origin.x, bounds.y + origin.y, bounds.width, bounds.height);
                                if (touchesLimit(origin.x + x, origin.y + y, chain, rect1)) {
                                    continue;
                                }
                                if (accumulate) {
                                    area += countRegions(mask, rect1, true)[0];
                                } else {
                                    holes = new Vector<ContourCode>();
                                    collectHoles(holes, mask, rect1);
                                }
                                ContourCode cc = new ContourCode(origin.x + x, origin.y + y, chain,
                                        area, computeMoments(mask, area, bounds));
                                addObject(cc, holes, dest);
                            }
                        }
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }
    }

    /*
     * Fills the 8-connected region at the given tile pixel, marking it visited
     * and in the mask of the current bounds. Returns the number of pixels.
     */
    private int floodFill(final int x, final int y, boolean[] mask) {
        // An explicit stack instead of recursion, so a large group grows a heap structure rather
        // than the call stack.
        Stack<Integer[]> pix = new Stack<Integer[]>();
        int pixelCount = 1;
        // Each pixel is marked visited when it is pushed, not when popped, so no pixel is pushed
        // or counted twice.
        visited[(y * width) + x] = true;
        mask[((y - bounds.y) * bounds.width) + (x - bounds.x)] = true;
        pix.push(new Integer[]{x, y});
        int[] points = null;
        Integer[] p = null;
        int x1 = 0;
        int y1 = 0;
        while (!pix.empty()) {
            p = pix.pop();
            x1 = p[0];
            y1 = p[1];
            // All eight neighbours are tried in turn under one rule: inside the tile and not yet
            // visited. Zero pixels were marked visited beforehand, so they never join a group.
            points = new int[]{x1 - 1, y1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                // The mask position is relative to the bounds set by traceContour, so the mask
                // holds bounds.width * bounds.height entries.
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1, y1 - 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1, y1 + 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 + 1, y1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 + 1, y1 - 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 - 1, y1 + 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 + 1, y1 + 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 - 1, y1 - 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && visited[(points[1] * width) + points[0]] == false) {
                pixelCount++;
                visited[(points[1] * width) + points[0]] = true;
                mask[((points[1] - bounds.y) * bounds.width)
                        + (points[0] - bounds.x)] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
        }
        return pixelCount;
    }

    /**
     * Follows the outer boundary of the group holding tile pixel (x, y) by Moore neighbour
     * tracing, over pixels whose value equals the start pixel's. It returns the chain of direction
     * indexes into DrawnObject.DIR_X and DIR_Y. It also leaves the tile-local bounding box of the
     * visited boundary pixels in the bounds field.
     */
    private byte[] traceContour(int x, int y, byte[] data) {
        int[] dx = DrawnObject.DIR_X;
        int[] dy = DrawnObject.DIR_Y;
        byte max = 8;
        bounds = new Rectangle();
        bounds.x = x;
        bounds.y = y;
        int maxx = x;
        int maxy = y;
        byte toGo = 0;
        int curX = x;
        int curY = y;
        // An initial dir of 4 makes the first search run through directions 5, 6, 7, 0, 1, 2 and
        // 3.
        int o = (max / 2);
        int dir = o;
        int index = 0;
        int pix = 0;
        boolean done;
        ArrayList<Byte> chain = new ArrayList<Byte>();
        /* Get pixel at current position. */
        pix = data[bandOffset + (scanlineStride * y) + (pixelStride * x)] & 0xFF;
        int starty = 0;
        int startx = 0;
        boolean lethal = false;
        // The test needs the row below and both neighbouring columns to lie inside the tile.
        if (curY + 1 < height && curX + 1 < width && curX - 1 >= 0) {
            /* A start pixel whose lower-left neighbour is in the region while the
             pixel below is not, and whose right or lower-right neighbour is in the
             region, may lead into a concavity. */
            int x0 = dx[5] + curX;
            int y0 = dy[5] + curY;
            int x1 = dx[6] + curX;
            int y1 = dy[6] + curY;
            int x2 = dx[0] + curX;
            int y2 = dy[0] + curY;
            int x3 = dx[7] + curX;
            int y3 = dy[7] + curY;
            // starty and startx hold the sample indexes of the lower-left and right neighbours.
            // When lethal is set, stepping onto the lower-left neighbour later triggers the extra
            // handling below.
            starty = bandOffset + (scanlineStride * y0) + (pixelStride * x0);
            startx = bandOffset + (scanlineStride * y2) + (pixelStride * x2);
            int o3 = bandOffset + (scanlineStride * y3) + (pixelStride * x3);
            int o1 = bandOffset + (scanlineStride * y1) + (pixelStride * x1);
            if ((data[starty] & 0xFF) == pix) {
                if ((data[o1] & 0xFF) != pix) {
                    if ((data[startx] & 0xFF) == pix || (data[o3] & 0xFF) == pix) {
                        lethal = true;
                    }
                }
            }
        }
        do {
            done = false;
            // Find neighbor in same color.
            for (o = dir + 1; o < dir + max; o++) {
                toGo = (byte) (o % max);
                int nextX = dx[toGo] + curX;
                int nextY = dy[toGo] + curY;
                if (nextX >= 0 && nextX < this.width && nextY >= 0 && nextY < height) {
                    index = (bandOffset + (scanlineStride * nextY) + (pixelStride * nextX));
                    if ((data[index] & 0xFF) == pix) {
                        done = true;
                        // The start pixel seeds the bounds; after that they grow only with pixels
                        // reached by a step.
                        if (nextX < bounds.x) {
                            bounds.x = nextX;
                        }
                        if (nextY < bounds.y) {
                            bounds.y = nextY;
                        }
                        if (nextX > maxx) {
                            maxx = nextX;
                        }
                        if (nextY > maxy) {
                            maxy = nextY;
                        }
                        break;
                    }
                }
            }
            if (done) {
                /* Add direction code to chain. */
                chain.add(toGo);
                curX += dx[toGo];
                curY += dy[toGo];
                /* Find next dir. search start point from current dir + 5 steps. */
                if (lethal && index == starty) {
                    boolean eat = true;
                    o = max;
                    // Steps 2 and 3 skip the check (o = 8) and always take the extra step, while
                    // steps 4, 6 and 7 never take it. Step 5 checks directions 4 to 7, step 0
                    // checks 6 and 7, and step 1 checks 7.
                    switch (toGo) {
                        case 5:
                            o = 4;
                            break;
                        case 6:
                            eat = false;
                            break;
                        case 7:
                            eat = false;
                            break;
                        case 0:
                            o = 6;
                            break;
                        case 1:
                            o = 7;
                            break;
                        case 2:
                            o = 8;
                            eat = true;
                            break;
                        case 3:
                            o = 8;
                            eat = true;
                            break;
                        case 4:
                            eat = false;
                            break;
                    }
                    for (int i = o; i < max; i++) {
                        int nx = dx[i] + curX;
                        int ny = dy[i] + curY;
                        if (nx >= 0 && ny < height) {
                            index = (bandOffset + (scanlineStride * ny) + (pixelStride * nx));
                            if ((data[index] & 0xFF) == pix) {
                                eat = false;
                            }
                        }
                    }
                    // After the extra step, toGo 2 makes the next dir 7, so the following search
                    // starts at direction 0.
                    if (eat) {
                        toGo = 0;
                        chain.add(toGo);
                        curX += dx[toGo];
                        curY += dy[toGo];
                        toGo = 2;
                    }
                }
                // The next search starts at (toGo + 6) mod 8. Example: after step 0, dir becomes 5
                // and the search begins at 6.
                dir = (toGo + 5) % max;
            } else {
                // Only the first search can fail, when the start pixel has no neighbour of the
                // same value; the chain is then empty.
                break;
            }
        } while (curY != y || curX != x);
        // Example: boundary pixels spanning x 1 to 6 and y 2 to 4 give bounds (1, 2, 6, 3).
        bounds.width = maxx - bounds.x + 1;
        bounds.height = maxy - bounds.y + 1;
        final byte[] aChain = new byte[chain.size()];
        for (int i = 0; i < aChain.length; i++) {
            aChain[i] = chain.get(i).byteValue();
        }
        return aChain;
    }

    /*
     Fills the 4-connected background region of the mask that contains the
     given pixel and counts its pixels off the rectangle's border into area[0].
     Returns whether the region reaches the border of the rectangle. If scan is
     set and it does not, its pixels are marked as visited in the tile.
     */
    private boolean fillRegion(final int ex, final int ey, boolean[] mask, Rectangle r, int[] area, boolean scan) {
        boolean bHasBorder = false;
        int pixelCount = 1;
        // width and height are the rectangle's here and shadow the tile-size fields; ts keeps the
        // tile width for indexing visited.
        int width = r.width;
        int height = r.height;
        int ts = this.width;
        // Mask position (px, py) maps to tile index (bounds.y + py) * ts + bounds.x + px. With
        // scan set, the rectangle must therefore have the size of the bounds field.
        int ys = bounds.y * ts;
        ArrayList<Integer> iBlob = new ArrayList<Integer>();
        Stack<Integer[]> pix = new Stack<Integer[]>();
        // The start pixel is counted even when it lies on the rectangle's border. Neighbours on
        // the border are filled but neither counted nor recorded.
        area[0] = pixelCount;
        if (ex == 0 || ex == width - 1 || ey == 0 || ey == height - 1) {
            bHasBorder = true;
        }
        // Filling writes into mask, so callers pass a copy, and their scans then skip the filled
        // regions.
        mask[(ey * width) + ex] = true;
        pix.push(new Integer[]{ex, ey});
        int[] points = null;
        Integer[] p = null;
        int x1 = 0;
        int y1 = 0;
        while (!pix.empty()) {
            p = pix.pop();
            x1 = p[0];
            y1 = p[1];
            // The fill is 4-connected, unlike floodFill, so background regions that touch only
            // diagonally stay separate.
            points = new int[]{x1, y1 - 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && mask[(points[1] * width) + points[0]] == false) {
                if ((points[0] == 0 || points[0] == width - 1
                        || points[1] == 0 || points[1] == height - 1)) {
                    bHasBorder = true;
                } else {
                    pixelCount++;
                    if (scan) {
                        iBlob.add(ys + (points[1] * ts) + bounds.x + points[0]);
                    }
                }
                mask[(points[1] * width) + points[0]] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1, y1 + 1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && mask[(points[1] * width) + points[0]] == false) {
                if ((points[0] == 0 || points[0] == width - 1
                        || points[1] == 0 || points[1] == height - 1)) {
                    bHasBorder = true;
                } else {
                    pixelCount++;
                    if (scan) {
                        iBlob.add(ys + (points[1] * ts) + bounds.x + points[0]);
                    }
                }
                mask[(points[1] * width) + points[0]] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 + 1, y1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && mask[(points[1] * width) + points[0]] == false) {
                if ((points[0] == 0 || points[0] == width - 1
                        || points[1] == 0 || points[1] == height - 1)) {
                    bHasBorder = true;
                } else {
                    pixelCount++;
                    if (scan) {
                        iBlob.add(ys + (points[1] * ts) + bounds.x + points[0]);
                    }
                }
                mask[(points[1] * width) + points[0]] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
            points = new int[]{x1 - 1, y1};
            if (points[0] >= 0 && points[0] < width
                    && points[1] >= 0 && points[1] < height
                    && mask[(points[1] * width) + points[0]] == false) {
                if ((points[0] == 0 || points[0] == width - 1
                        || points[1] == 0 || points[1] == height - 1)) {
                    bHasBorder = true;
                } else {
                    pixelCount++;
                    if (scan) {
                        iBlob.add(ys + (points[1] * ts) + bounds.x + points[0]);
                    }
                }
                mask[(points[1] * width) + points[0]] = true;
                pix.push(new Integer[]{points[0], points[1]});
            }
        }
        // Only enclosed regions are marked visited; a region reaching the border is open
        // background, not a hole.
        if (scan) {
            if (!bHasBorder) {
                for (int a = 0; a < iBlob.size(); a++) {
                    visited[iBlob.get(a)] = true;
                }
            }
        }
        area[0] = pixelCount;
        return bHasBorder;
    }

    /**
     * Traces the contours of boundary pixels of a given region using
     * the Moore Neighborhood method.
     *
     * @param x X coordinate of desired start pixel
     * @param y Y coordinate of desired start pixel
     * @param data Boolean array holding image state
     * @param width Width of the temporary image
     * @param height Height of the temporary image
     * @return Chain code
     */
    public static byte[] traceBoundary(int x, int y, boolean[] data, int width, int height) {
        byte max = 8;
        byte toGo = 0;
        int curX = x;
        int curY = y;
        // A dir of 6 makes the first search start at direction 7, down and to the right in the
        // table below, and go round through 0, 1 and on to 5.
        int dir = 6;
        boolean done;
        ArrayList<Byte> chain = new ArrayList<Byte>();

        // Index i steps by (dx[i], dy[i]): 0 is right, 2 up, 4 left, 6 down, and the odd indexes
        // are the diagonals between them.
        int[] dx = new int[8]; //{1,1,0,-1,-1,-1,0,1};
        dx[0] = 1;
        dx[1] = 1;
        dx[3] = -1;
        dx[4] = -1;
        dx[5] = -1;
        dx[7] = 1;

        int[] dy = new int[8]; //{0,-1,-1,-1,0,1,1,1};
        dy[1] = -1;
        dy[2] = -1;
        dy[3] = -1;
        dy[5] = 1;
        dy[6] = 1;
        dy[7] = 1;

        do {
            done = false;
            // Find neighbor in same color.
            for (int o = dir + 1; o < dir + max; o++) {
                toGo = (byte) (o % max);
                int nextX = dx[toGo] + curX;
                int nextY = dy[toGo] + curY;
                // Positions outside the mask act as background.
                if (nextX >= 0 && nextX < width && nextY >= 0 && nextY < height) {
                    done = data[(nextY * width) + nextX];
                    if (done) {
                        break;
                    }
                }
            }
            if (done) {
                /* Add direction code to chain. */
                chain.add(toGo);
                curX += dx[toGo];
                curY += dy[toGo];
                /* Find next dir. search start point from current dir + 5 steps. */
                dir = (toGo + 5) % max;
            } else {
                break;
            }
        } while (curY != y || curX != x);
        final byte[] aChain = new byte[chain.size()];
        for (int i = 0; i < aChain.length; i++) {
            aChain[i] = chain.get(i).byteValue();
        }
        return aChain;
    }

    /**
     * Decides whether an object, given by its image-space start pixel, chain code and bounds,
     * reaches the limiting outline and must be skipped.
     */
    private boolean touchesLimit(int x, int y, byte[] code, Rectangle bounds) {
        if (shapeMode < 0) {
            return false;
        } else if (shapeMode == 0) {
            Rectangle r = shape.getBounds();
            // Example: with limit (0, 0, 100, 80) and object bounds (0, 10, 5, 5), the left side
            // line x = 0 meets the bounds, so with sideFlags[0] set the object is rejected.
            if (sideFlags[0] == true && bounds.intersectsLine(r.x, r.y, r.x, r.y + r.height)) {
                return true;
            }
            if (sideFlags[1] == true && bounds.intersectsLine(r.x, r.y, r.x + r.width, r.y)) {
                return true;
            }
            if (sideFlags[2] == true && bounds.intersectsLine(r.x + r.width, r.y, r.x + r.width, r.y + r.height)) {
                return true;
            }
            if (sideFlags[3] == true && bounds.intersectsLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height)) {
                return true;
            }
        } else {
            // For other shapes, four points 0.6 away diagonally from the start point must all lie
            // inside the shape before the chain is walked; otherwise the object is rejected at
            // once.
            int x0 = x;
            int y0 = y;
            boolean insides = true;
            double d = 0.6;
            // u and v give one offset per direction. The values -0.6 and 1.6 place the test point
            // 0.6 beyond the near or far side of the unit pixel at (x0, y0).
            double[] u = {1.6, 1.6, 0, -d, -d, -d, 0, 1.6};
            double[] v = {0, -d, -d, -d, 0, 1.6, 1.6, 1.6};
            if (shape.contains(x0 - d, y0 - d)
                    && shape.contains(x0 + d, y0 - d)
                    && shape.contains(x0 - d, y0 + d)
                    && shape.contains(x0 + d, y0 + d)) {
                for (int k = 0; k < code.length; k++) {
                    int i = code[k];
                    x0 += DrawnObject.DIR_X[i];
                    y0 += DrawnObject.DIR_Y[i];
                    // The test point lies in direction (i + 6) mod 8, two direction steps from
                    // step i. Example: step 0 gives ortho 6 and tests (x0, y0 + 1.6). The first
                    // point outside the shape ends the walk.
                    int ortho = (i + 6) % 8;
                    insides = shape.contains(x0 + u[ortho], y0 + v[ortho]);
                    if (insides == false) {
                        break;
                    }
                }
            } else {
                insides = false;
            }
            if (insides == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs the mask of rect into buffer, laid out over r, and returns buffer itself. rect must lie
     * inside r.
     */
    private static boolean[] copyMask(boolean[] map, Rectangle rect, boolean[] buffer, Rectangle r) {
        for (int y = 0; y < rect.height; y++) {
            for (int x = 0; x < rect.width; x++) {
                if (map[(y * rect.width) + x]) {
                    buffer[((y + rect.y - r.y) * r.width) + (x + rect.x - r.x)] = true;
                }
            }
        }
        return buffer;
    }

    /**
     * Joins a fragment, given as mask, area and image bounds, into blob other and returns other,
     * changed in place. The masks are combined over the union of both bounds, the areas are summed
     * into the value getLabel returns, and setCount receives the first set column of the union's
     * top row.
     */
    private Blob mergeRegion(boolean[] mask, int area, Rectangle bounds, Blob other) {
        // Example: other at (0, 0, 4, 3) with area 6 and a fragment at (2, 3, 3, 2) with area 4
        // give bounds (0, 0, 5, 5) and area 10.
        Rectangle r = other.getBounds().union(bounds);
        boolean[] data = new boolean[r.width * r.height];
        boolean[] map0 = copyMask(other.getMask(), other.getBounds(), data, r);
        boolean[] map1 = copyMask(mask, bounds, map0, r);
        int prevIndex = other.getLabel() + area;
        int topLeft = -1;
        // buildRegions starts its trace at this column of row 0.
        for (int x = 0; x < r.width; x++) {
            if (map1[x]) {
                topLeft = x; // The first point equals the top-left.
                break;
            }
        }
        other.setLabel(prevIndex);
        other.setBounds(r);
        other.setMask(map1);
        other.setCount(topLeft);
        return other;
    }

    /**
     * Wraps an outline and its holes into an object and lets the canvas initialise it. It appends
     * the measured length and area to the outline samples and records the object in regions and in
     * the caller's list.
     */
    private void addObject(ContourCode shape, Vector<ContourCode> holes, ArrayList<DrawnObject> dest) {
        DrawnObject o = new DrawnObject(classifier, shape, holes);
        canvas.initObject(o);
        RoiMeasure roi = new RoiMeasure(o);
        o.getOutline().getSamples().add(roi.getLength());
        o.getOutline().getSamples().add(roi.getArea());
        regions.add(o);
        dest.add(o);
    }

    /**
     * Constructs objects from the blobs collected on tile edges by this tracer.
     * Objects within the size limits are added to the canvas, except for very
     * large ones, which are returned instead.
     *
     * @param dataBuffer The collected blobs
     * @return The objects that were not added to the canvas
     */
    public final ArrayList<DrawnObject> buildRegions(ArrayList<Blob> dataBuffer) {
        ArrayList<DrawnObject> oversized = new ArrayList<DrawnObject>();
        DrawnObject obj = null;
        Vector<ContourCode> holes = null;
        Blob blob;
        // A blob's getLabel value is its summed area from mergeRegion, checked against the same
        // inclusive range as in traceTile.
        for (int i = 0; i < dataBuffer.size(); i++) {
            blob = dataBuffer.get(i);
            int area = blob.getLabel();
            if (area >= minArea && area <= maxArea) {
                // The trace starts in the blob's top row, at column getCount, which mergeRegion
                // sets to the first set pixel there.
                byte[] aChain = traceBoundaryInterior(blob.getCount(), 0, blob.getMask(), blob.getBounds().width, blob.getBounds().height);
                if (touchesLimit(
                        blob.getBounds().x + blob.getCount(),
                        blob.getBounds().y, aChain, blob.getBounds())) {
                    continue;
                }
                // ar[1] becomes 1 when countRegions sees a hole larger than borderLimit. The
                // object is then marked, and marked objects are used below to remove objects lying
                // in such holes.
                int[] ar = new int[2];
                if (accumulate) {
                    // scan is false so that visited is left alone, because the blob spans tiles
                    // and its bounds are in image space.
                    ar = countRegions(blob.getMask(), blob.getBounds(), false);
                    area += ar[0];
                } else {
                    holes = new Vector<ContourCode>();
                    collectHoles(holes, blob.getMask(), blob.getBounds());
                }
                ContourCode cc = new ContourCode(
                        blob.getBounds().x + blob.getCount(), blob.getBounds().y,
                        aChain, area,
                        computeMoments(blob.getMask(), area, blob.getBounds()));
                obj = new DrawnObject(classifier, cc, holes);
                if (accumulate && ar[1] == 1) {
                    obj.setMarked(true);
                }
                canvas.initObject(obj);
                RoiMeasure roi = new RoiMeasure(obj);
                obj.getOutline().getSamples().add(roi.getLength());
                obj.getOutline().getSamples().add(roi.getArea());
                // Objects whose outline getMode value exceeds 250000 are returned to the caller
                // instead of being kept in regions and in the canvas list.
                if (obj.getOutline().getMode() > 250000) {
                    oversized.add(obj);
                } else {
                    regions.add(obj);
                    canvas.getObjects().add(obj);
                }
            }
        }
        // Each marked canvas object is unmarked. Every object in a canvas tile that meets its
        // bounding box is marked when that object's outline start lies inside the marked object's
        // bounding box and shape. The canvas then detaches every marked child.
        if (accumulate == true) {
            ArrayList<?>[][] tiles = canvas.getTiles();
            List<?> objects = canvas.getObjects();
            for (int i = objects.size() - 1; i >= 0; i--) {
                DrawnObject o = (DrawnObject) objects.get(i);
                if (o.isMarked() == true) {
                    o.setMarked(false);
                    if (tiles != null) {
                        // tiles is indexed [row][column], and the length of row 0 serves as the
                        // column count for all rows.
                        for (int y = 0; y < tiles.length; y++) {
                            for (int x = 0; x < tiles[0].length; x++) {
                                if (canvas.getTileBounds(x, y).intersects(o.getBoundingBox())) {
                                    for (int k = 0; k < tiles[y][x].size(); k++) {
                                        DrawnObject tileObj = (DrawnObject) tiles[y][x].get(k);
                                        double dx = tileObj.getOutline().getStartX();
                                        double dy = tileObj.getOutline().getStartY();
                                        if (o.getBoundingBox().contains(dx, dy) && o.getShape().contains(dx, dy)) {
                                            tileObj.setMarked(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            List<?> children = canvas.getChildren();
            // Iterating from the end keeps the remaining indexes valid if detach removes the
            // object from children.
            for (int i = children.size() - 1; i >= 0; i--) {
                DrawnObject o = (DrawnObject) children.get(i);
                if (o.isMarked() == true) {
                    canvas.detach(o);
                }
            }
            return oversized;
        }
        return oversized;
    }

    /**
     * Inclusive at both ends: with minArea 10 and maxArea 500, areas 10 and 500 pass, while 9 and
     * 501 do not.
     */
    private boolean isAreaInRange(int area) {
        if (area >= minArea && area <= maxArea) {
            return true;
        }
        return false;
    }

    /**
     * Returns the regions extracted by this tracer.
     *
     * @return The objects (regions) found
     */
    public final ArrayList<DrawnObject> getRegions() {
        // Returns the live list, not a copy.
        return regions;
    }

    /**
     * Returns the centroid and geometric central moments of an object mask.
     *
     * @param mask The boolean mask of an object's pixels
     * @param area The area of the object (number of pixels in mask)
     * @param rect The bounding box of the object within image coordinate space
     * @return The moments
     */
    public static ArrayList<Double> computeMoments(boolean[] mask, int area, Rectangle rect) {
        // Nine values are added, in this order: xAvg, yAvg, then the sums m11, m20, m02, m21, m12,
        // m30 and m03.
        ArrayList<Double> moments = new ArrayList<Double>(11);
        ArrayList<Integer> xs = new ArrayList<Integer>(area);
        ArrayList<Integer> ys = new ArrayList<Integer>(area);
        int rx = 0, ry = 0;
        // Coordinates are mask-local, so the centroid is relative to rect's top-left corner and
        // rect supplies only the size.
        for (int y = 0; y < rect.height; y++) {
            for (int x = 0; x < rect.width; x++) {
                if (mask[(y * rect.width) + x]) {
                    rx += x;
                    ry += y;
                    xs.add(x);
                    ys.add(y);
                }
            }
        }
        // An empty mask makes both averages 0.0 / 0, which is NaN. Example: a 2 x 1 mask with both
        // pixels set gives xAvg 0.5, yAvg 0, m20 0.5 and 0 for every other sum.
        double xAvg = (double) rx / xs.size();
        double yAvg = (double) ry / ys.size();
        // The moments are plain sums over the pixels and are not divided by the area.
        double m11 = 0.0; // = (x-xAvg)*(y-yAvg)
        double m20 = 0.0; // = (x-xAvg)*(x-xAvg)
        double m02 = 0.0; // = (y-yAvg)*(y-yAvg)
        double m21 = 0.0; // = (x-xAvg)*(x-xAvg)*(y-yAvg)
        double m12 = 0.0; // = (x-xAvg)*(y-yAvg)*(y-yAvg)
        double m30 = 0.0; // = (x-xAvg)*(x-xAvg)*(x-xAvg)
        double m03 = 0.0; // = (y-yAvg)*(y-yAvg)*(y-yAvg)
        for (int i = 0; i < xs.size(); i++) {
            double x = xs.get(i).doubleValue();
            double y = ys.get(i).doubleValue();
            m11 += (x - xAvg) * (y - yAvg);
            m20 += (x - xAvg) * (x - xAvg);
            m02 += (y - yAvg) * (y - yAvg);
            m21 += (x - xAvg) * (x - xAvg) * (y - yAvg);
            m12 += (x - xAvg) * (y - yAvg) * (y - yAvg);
            m30 += (x - xAvg) * (x - xAvg) * (x - xAvg);
            m03 += (y - yAvg) * (y - yAvg) * (y - yAvg);
        }
        moments.add(xAvg);
        moments.add(yAvg);
        moments.add(m11);
        moments.add(m20);
        moments.add(m02);
        moments.add(m21);
        moments.add(m12);
        moments.add(m30);
        moments.add(m03);
        return moments;
    }

    /**
     * Adds one contour for each hole of the mask, that is, for each background region that
     * fillRegion finds not reaching the border.
     */
    private void collectHoles(Vector<ContourCode> holes, boolean[] mask, Rectangle bounds) {
        boolean[] match = new boolean[bounds.height * bounds.width];
        // Works on a copy because fillRegion fills the array it is given, while the original mask
        // is still needed for tracing.
        System.arraycopy(mask, 0, match, 0, bounds.height * bounds.width);
        int[] ar = new int[1];
        for (int y = 0; y < bounds.height; y++) {
            for (int x = 0; x < bounds.width; x++) {
                if (match[(y * bounds.width) + x] == false) {
                    if (fillRegion(x, y, match, bounds, ar, false) == false) {
                        // The hole's first pixel in raster order has an object pixel above it;
                        // otherwise that pixel would belong to the same 4-connected region.
                        // Tracing starts there, with the first search just past direction 6, which
                        // points into the hole.
                        byte[] aChain = traceBoundary(x, y - 1, mask, bounds.width, bounds.height);
                        // The hole's start is that pixel above, in image coordinates, its area is
                        // the count of enclosed pixels, and it has no moments.
                        ContourCode cc = new ContourCode(bounds.x + x, bounds.y + y - 1, aChain, ar[0], null);
                        holes.add(cc);
                    }
                }
            }
        }
    }

    /**
     * Sums the areas of all holes into ar[0] and sets ar[1] to 1 when any single hole is larger
     * than borderLimit. Example: minArea 10 gives borderLimit 20, so holes of 15 and 25 pixels
     * give {40, 1}.
     */
    private int[] countRegions(boolean[] mask, Rectangle bounds, boolean scan) {
        boolean[] match = new boolean[bounds.height * bounds.width];
        // A copy, because fillRegion fills the array it works on.
        System.arraycopy(mask, 0, match, 0, bounds.height * bounds.width);
        int[] ar = new int[2];
        int[] ar1 = new int[1];
        for (int y = 0; y < bounds.height; y++) {
            for (int x = 0; x < bounds.width; x++) {
                if (match[(y * bounds.width) + x] == false) {
                    if (fillRegion(x, y, match, bounds, ar1, scan) == false) {
                        if(ar1[0] >borderLimit) ar[1] = 1; // Potential unification
                        ar[0] += ar1[0]; 
                    }
                }
            }
        }
        return ar;
    }

    /**
     * Traces the outer boundary of a region in a boolean mask, like
     * <code>traceBoundary</code>, but with another initial search direction and
     * handling of a concavity at the start pixel.
     *
     * @param x X coordinate of desired start pixel
     * @param y Y coordinate of desired start pixel
     * @param data Boolean array holding image state
     * @param width Width of the temporary image
     * @param height Height of the temporary image
     * @return Chain code
     */
    public static byte[] traceBoundaryInterior(int x, int y, boolean[] data, int width, int height) {
        byte max = 8;
        byte toGo = 0;
        int curX = x;
        int curY = y;
        // An initial dir of 4 gives the first search order 5, 6, 7, 0, 1, 2, 3, as in
        // traceContour.
        int o = (max / 2);
        int dir = o;
        int index = 0;
        boolean done;
        ArrayList<Byte> chain = new ArrayList<Byte>();

        int[] dx = new int[8]; //{1,1,0,-1,-1,-1,0,1};
        dx[0] = 1;
        dx[1] = 1;
        dx[3] = -1;
        dx[4] = -1;
        dx[5] = -1;
        dx[7] = 1;

        int[] dy = new int[8]; //{0,-1,-1,-1,0,1,1,1};
        dy[1] = -1;
        dy[2] = -1;
        dy[3] = -1;
        dy[5] = 1;
        dy[6] = 1;
        dy[7] = 1;

        int starty = 0;
        int startx = 0;
        boolean lethal = false;
        // The same concavity test as in traceContour, with mask indexes y * width + x in place of
        // sample offsets.
        if (curY + 1 < height && curX + 1 < width && curX - 1 >= 0) {
            /* A start pixel whose lower-left neighbour is in the region while the
             pixel below is not, and whose right or lower-right neighbour is in the
             region, may lead into a concavity. */
            int x0 = dx[5] + curX;
            int y0 = dy[5] + curY;
            int x1 = dx[6] + curX;
            int y1 = dy[6] + curY;
            int x2 = dx[0] + curX;
            int y2 = dy[0] + curY;
            int x3 = dx[7] + curX;
            int y3 = dy[7] + curY;
            starty = (y0 * width) + x0;
            startx = (y2 * width) + x2;
            int o3 = (y3 * width) + x3;
            int o1 = (y1 * width) + x1;
            if (data[starty]) {
                if (!data[o1]) {
                    if (data[startx] || data[o3]) {
                        lethal = true;
                    }
                }
            }
        }
        do {
            done = false;
            // Find neighbor in same color.
            for (o = dir + 1; o < dir + max; o++) {
                toGo = (byte) (o % max);
                int nextX = dx[toGo] + curX;
                int nextY = dy[toGo] + curY;
                if (nextX >= 0 && nextX < width && nextY >= 0 && nextY < height) {
                    index = (nextY * width) + nextX;
                    done = data[index];
                    if (done) {
                        break;
                    }
                }
            }
            if (done) {
                /* Add direction code to chain. */
                chain.add(toGo);
                curX += dx[toGo];
                curY += dy[toGo];
                /* Find next dir. search start point from current dir + 5 steps. */
                if (lethal == true && index == starty) {
                    boolean eat = true;
                    o = max;
                    switch (toGo) {
                        case 5:
                            o = 4;
                            break;
                        case 6:
                            eat = false;
                            break;
                        case 7:
                            eat = false;
                            break;
                        case 0:
                            o = 6;
                            break;
                        case 1:
                            o = 7;
                            break;
                        case 2:
                            o = 8;
                            eat = true;
                            break;
                        case 3:
                            o = 8;
                            eat = true;
                            break;
                        case 4:
                            eat = false;
                            break;
                    }
                    for (int i = o; i < max; i++) {
                        int nx = dx[i] + curX;
                        int ny = dy[i] + curY;
                        if (nx >= 0 && ny < height) {
                            if (data[(ny * width) + nx]) {
                                eat = false;
                            }
                        }
                    }
                    if (eat) {
                        toGo = 0;
                        chain.add(toGo);
                        curX += dx[toGo];
                        curY += dy[toGo];
                        toGo = 2;
                    }
                }
                dir = (toGo + 5) % max;
            } else {
                break;
            }
        } while (curY != y || curX != x);
        // Unlike traceContour, no bounds are tracked; buildRegions already has them from the blob.
        final byte[] aChain = new byte[chain.size()];
        for (int i = 0; i < aChain.length; i++) {
            aChain[i] = chain.get(i).byteValue();
        }
        return aChain;
    }

}
