/*
 * Generates sample positions for point counting inside a bounding rectangle and an optional mask
 * shape. Positions come either from a digit-reversed quasi-regular sequence (mode 2) or uniformly
 * at random. With type 1 the search keeps drawing until a pixel matches a region's color
 * thresholds, and with type 2 until the position lies on a drawn object of a chosen class.
 * findNextPoint drives the search, nextPoint applies the mask and moves the canvas cursor, and
 * generatePoint produces raw coordinates. setContext must be called before findNextPoint, because
 * nextPoint and the region and class tests dereference context.
 */
package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.ProjectSaver;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;

public class PointSampler implements Serializable {
    private static final long serialVersionUID = -3911178762413397926L;
    /**
     * classFilter and region are alternative restrictions; each setter clears the other.
     */
    private ClassLabel classFilter = null;
    private Segment region = null;
    /**
     * Transient fields are not serialized: after reading a saved sampler, mask, raster and context
     * are null and gridIndex is 0. nextPoint rebuilds mask lazily, and setContext restores context
     * and the raster.
     */
    private transient Shape mask = null;
    private transient RandomIter raster;
    private transient ProjectFrame context;
    /**
     * Counts every position nextPoint accepts, including ones later rejected by the color or class
     * test; reset sets it back to zero.
     */
    private int pointCount = 0;
    private transient int gridIndex = 0;
    /**
     * With base 2, each step of the grid sequence uses one binary digit for x and the next for y.
     */
    private int gridBase = 2;
    /**
     * Holds the last generated position, which nextPoint and getPoint return; setPoint can
     * overwrite it directly.
     */
    private Point currentPoint;
    private Rectangle bounds;
    private int sampleMode;
    private int type;
    /**
     * Per color channel, true when that channel's lower threshold exceeds its upper one;
     * initRaster fills it.
     */
    private boolean[] reversed;
    private boolean autoAdvance = false;
    private int limit;
    private RegionShape shape;

    /**
     * Until setShape runs, bounds are 1x1 at the origin, so width - 1 is 0 and every generated
     * position is (0, 0).
     */
    public PointSampler(int numPoints, int samplingType) {
        this.sampleMode = numPoints;
        this.type = samplingType;
        this.bounds = new Rectangle(0, 0, 1, 1);
    }

    @Override
    protected void finalize() throws Throwable {
        this.classFilter = null;
        this.context = null;
        this.bounds = null;
        this.currentPoint = null;
        super.finalize();
    }

    /**
     * Gets one candidate from nextPoint, then keeps drawing until one passes the region color test
     * (type 1 with a region) or lies on an object of the filter class (type 2 with a filter); any
     * other case accepts the first candidate. Returns null on success, leaving the position in
     * currentPoint, and otherwise returns a message.
     */
    public final String findNextPoint() {
        // Shared retry counter: after more than 100000 rejected candidates, the search gives up
        // with a message.
        int limit = 0;
        Point refPoint = nextPoint();
        if (refPoint == null) {
            return "Cannot find a new position in the grid!";
        }
        if (this.type == 1 && this.region != null) {
            // The raster can be null after deserialization or when the region had no viewer item;
            // getOrCreateItem runs first so that initRaster's findItem can succeed.
            if (this.raster == null) {
                this.context.getViewerPanel().getOrCreateItem(this.region);
                initRaster();
                if (this.raster == null) {
                    return "Cannot find the image linked to " + this.region.getName();
                }
            }
            while (!matchesColor(refPoint)) {
                if (limit > 100000) {
                    return "Cannot find " + this.region.getName() + " in the image!";
                }
                limit++;
                refPoint = nextPoint();
            }
            return null;
        }
        if (this.type != 2 || this.classFilter == null) {
            return null;
        }
        // findAt returns the drawn object under the position, and only an object with the filter's
        // class id ends the search.
        TiledObjectLayer objects = this.context.getDrawing().getObjectModel().getObjectLayer();
        while (true) {
            // A null candidate, returned after the mask rejected more than 10000 tries, still
            // counts against the retry limit.
            if (refPoint != null) {
                DrawnObject obj = (DrawnObject) objects.findAt(refPoint);
                if (obj != null && obj.getIndex() == this.classFilter.getId()) {
                    return null;
                }
            }
            if (limit > 100000) {
                return "Cannot find " + this.classFilter.getName() + " in the image!";
            }
            limit++;
            refPoint = nextPoint();
        }
    }

    /**
     * Draws a raw position and, when the shape's type is nonzero, redraws until the mask contains
     * it, returning null after more than 10000 misses. On success it counts the position and moves
     * the canvas cursor there. In mode 2, every rejected try still advances gridIndex, so
     * masked-out grid positions are skipped rather than retried.
     */
    private Point nextPoint() {
        Point pos = generatePoint(this.sampleMode);
        if (this.shape != null && this.shape.getType() != 0) {
            if (this.mask == null) {
                this.mask = this.shape.toShape();
            }
            int limit = 0;
            while (!this.mask.contains(pos)) {
                if (limit > 10000) {
                    return null;
                }
                pos = generatePoint(this.sampleMode);
                limit++;
            }
        }
        if (pos != null) {
            this.pointCount++;
            this.context.getCanvas().setCursorPoint(pos);
        }
        return this.currentPoint;
    }

    /**
     * Mode 2 turns gridIndex into fractions in [0, 1) for x and y and scales them into bounds; any
     * other mode draws uniform random offsets. Each call replaces currentPoint and returns a copy
     * of it.
     */
    private Point generatePoint(int mode) {
        if (mode == 2) {
            PointSampler self = this;
            self.currentPoint = new Point();
            float pasx = 1.0f;
            float x = 0.0f;
            float y = 0.0f;
            int index = self.gridIndex;
            // spread successive indices over the bounds by reversing their base-gridBase digits
            while (true) {
                int i = index;
                if (i <= 0) {
                    break;
                }
                // With base 2, index 1 gives (0.5, 0), 2 gives (0, 0.5) and 3 gives (0.5, 0.5);
                // index 4 gives (0.25, 0), because its first x and y digits are 0 and its next x
                // digit is 1.
                pasx /= self.gridBase;
                x += (i % self.gridBase) * pasx;
                int i2 = i / self.gridBase;
                y += (i2 % self.gridBase) * pasx;
                index = i2 / self.gridBase;
            }
            // Scaling by width - 1 keeps results inside bounds: x 0.5 with bounds.x 10 and width
            // 101 gives 60. Adding 0.5 before the int cast rounds to the nearest pixel.
            float x2 = self.bounds.x + ((self.bounds.width - 1) * x);
            float y2 = self.bounds.y + ((self.bounds.height - 1) * y);
            self.currentPoint.x = (int) (x2 + 0.5f);
            self.currentPoint.y = (int) (y2 + 0.5f);
            self.gridIndex++;
            return self.currentPoint.getLocation();
        }
        PointSampler self2 = this;
        self2.currentPoint = new Point();
        // Random offsets fall in [0, width - 1) and are rounded the same way, so both edges of
        // bounds can be reached.
        double x3 = Math.random() * (self2.bounds.width - 1);
        double y3 = Math.random() * (self2.bounds.height - 1);
        self2.currentPoint.x = (int) ((x3 + self2.bounds.x) + 0.5d);
        self2.currentPoint.y = (int) ((y3 + self2.bounds.y) + 0.5d);
        return self2.currentPoint.getLocation();
    }

    /**
     * Reads the pixel at pos from the region's image and checks the first three channels, using
     * getXPoints as lower bounds and getYPoints as upper bounds. A null position never matches.
     */
    private boolean matchesColor(Point pos) {
        if (pos == null) {
            return false;
        }
        boolean ok = true;
        // At least three entries, so the three-channel test and the color conversion can index
        // them even for an image with fewer bands.
        int[] pixel = new int[Math.max(3, this.region.getImage().getSampleModel().getNumBands())];
        this.raster.getPixel(pos.x, pos.y, pixel);
        if (this.region.isInverted()) {
            // When isInverted is true, the pixel is converted from RGB to IHS and rescaled to
            // 0-255: intensity and saturation are multiplied by 255, while hue, an angle in
            // radians, is first divided by 2π.
            IHSColorSpace ihs = IHSColorSpace.getInstance();
            float[] newv = {pixel[0] / 255.0f, pixel[1] / 255.0f, pixel[2] / 255.0f};
            float[] newvIHS = ihs.fromRGB(newv);
            pixel[0] = (int) (newvIHS[0] * 255.0f);
            pixel[1] = (int) (255.0d * (newvIHS[1] / 6.283185307179586d));
            pixel[2] = (int) (newvIHS[2] * 255.0f);
        }
        double[] lowerThreshold = this.region.getXPoints();
        double[] upperThreshold = this.region.getYPoints();
        // A normal channel passes when lower ≤ value ≤ upper. For a reversed channel with lower
        // 200 and upper 50, the values 220 and 30 pass and 100 fails.
        for (int i = 0; i < 3; i++) {
            // a reversed channel accepts values outside the range between its two thresholds
            if (this.reversed[i]) {
                if (pixel[i] >= lowerThreshold[i] || pixel[i] <= upperThreshold[i]) {
                } else {
                    ok = false;
                    break;
                }
            } else if (pixel[i] < lowerThreshold[i] || pixel[i] > upperThreshold[i]) {
                ok = false;
                break;
            }
        }
        if (ok) {
            return true;
        }
        return false;
    }

    public final void reset() {
        this.pointCount = 0;
    }

    public final int getSampleMode() {
        return this.sampleMode;
    }

    public final Point getPoint() {
        return this.currentPoint;
    }

    public final void setClassFilter(ClassLabel classRef) {
        this.region = null;
        this.classFilter = classRef;
    }

    public final Segment getRegion() {
        return this.region;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final boolean isAutoAdvance() {
        return this.autoAdvance;
    }

    public final void setRegion(Segment region) {
        this.classFilter = null;
        this.region = region;
    }

    /**
     * Builds a random-access iterator over the region's image and marks the reversed channels. If
     * the viewer panel has no item for the region, raster is left null, which findNextPoint
     * reports as an error. Needs context whenever a region is set.
     */
    public final void initRaster() {
        if (this.region != null) {
            ImageEntry holder = this.context.getViewerPanel().findItem(this.region);
            if (holder == null) {
                this.raster = null;
                return;
            }
            this.raster = RandomIterFactory.create(this.region.getImage(), null);
            double[] lowerThreshold = this.region.getXPoints();
            double[] upperThreshold = this.region.getYPoints();
            this.reversed = new boolean[3];
            for (int i = 0; i < 3; i++) {
                if (lowerThreshold[i] > upperThreshold[i]) {
                    this.reversed[i] = true;
                }
            }
        }
    }

    /**
     * Call this before findNextPoint; it also rebuilds the raster and reversed flags for the
     * current region.
     */
    public final void setContext(ProjectFrame context) {
        this.context = context;
        initRaster();
    }

    public final void setPoint(Point point) {
        this.currentPoint = point;
    }

    public final void setLimit(int i) {
        this.limit = i;
    }

    public final void setAutoAdvance(boolean b) {
        this.autoAdvance = b;
    }

    /**
     * shape must be non-null; bounds come from it, and a shape of type 0 means the whole bounds
     * rectangle is sampled with no mask test.
     */
    public final void setShape(RegionShape shape) {
        this.shape = shape;
        this.bounds = shape.getBounds();
        if (shape.getType() != 0) {
            this.mask = shape.toShape();
        } else {
            this.mask = null;
        }
    }

    /**
     * Creates a sampler with the same mode and type that shares the classFilter, bounds, reversed
     * and currentPoint objects and copies pointCount and gridBase. Shape, mask, limit,
     * autoAdvance, context and raster are not set, and gridIndex starts at 0. region is shared
     * when ProjectSaver.isSerializable accepts it; otherwise it is replaced by region.copy().
     */
    public final PointSampler copy() {
        PointSampler newP = new PointSampler(this.sampleMode, this.type);
        newP.classFilter = this.classFilter;
        newP.bounds = this.bounds;
        newP.pointCount = this.pointCount;
        newP.gridBase = this.gridBase;
        newP.reversed = this.reversed;
        newP.currentPoint = this.currentPoint;
        if (ProjectSaver.isSerializable(this.region)) {
            newP.region = this.region;
        } else {
            newP.region = this.region.copy();
        }
        return newP;
    }
}
