package com.norvinor.segmentation;

import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Flag;
import com.norvinor.drawing.Note;
import com.norvinor.drawing.RotatableBox;
import com.norvinor.drawing.ShapeGeometry;
import com.norvinor.drawing.TextFigure;
import com.norvinor.measure.GridCell2;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.renderable.ParameterBlock;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

/** The Class RegionShape.
 * A Region shape is basically an extended Java Rectangle
 * with 3 possible shapes, a Rectangle, an Ellipse or a
 * Polygon (with an unknown number of points <code>float[] points</code>).
 * From a region shape, we are able to create a Java Shape, a
 * JAI ROIShape or a drawing Figure.
 * Types: 1 is an ellipse, 2 a polygon, any other value a rectangle.
 */
public class RegionShape extends Rectangle implements Serializable
{
    /**
     * Types 1 and 2 select an ellipse and a polygon in toShape and getOutline; toDrawing also
     * treats type 3 on its own, and every other value falls back to the rectangle branch.
     */
    private static final long serialVersionUID = 8499782621221693282L;

    private String name;

    private int type;

    private double factor = 0;

    // Points for a polygon
    private float[] points;

    /**
     * Instantiates a new polygon region shape.
     * 
     * @param name
     *            the name
     * @param rect
     *            the rect
     * @param pts
     *            the pts
     */
    public RegionShape(String name, Rectangle rect, float[] pts)
    {
        // The bounds come from the rectangle alone and are not derived from the polygon points, so
        // the two can disagree.
        super(rect.x, rect.y, rect.width, rect.height);
        this.name = name;
        /* Polygon type */
        this.type = 2;
        // The array is stored as given, not copied, so later changes by the caller show through;
        // it holds x,y pairs in order, and toShape reads it as such.
        this.points = pts;
    }

    /**
     * Instantiates a new region shape.
     * 
     * @param name
     *            the name
     * @param rect
     *            the rect
     * @param type
     *            the type
     */
    public RegionShape(String name, Rectangle rect, int type)
    {
        super(rect.x, rect.y, rect.width, rect.height);
        this.name = name;
        this.type = type;
    }

    /**
     * Sets the factor.
     * 
     * @param factor
     *            the new factor
     */
    public final void setFactor(double factor)
    {
        this.factor = factor;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public final int getType()
    {
        return this.type;
    }

    /**
     * Gets the polygon points.
     * 
     * @return the points
     */
    public final float[] getPoints()
    {
        return this.points;
    }

    /**
     * Gets the factor.
     * 
     * @return the factor
     */
    public final double getFactor()
    {
        return this.factor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Build the drawing figure associated with the shape.
     * 
     * @return the figure
     */
    public final Figure toDrawing()
    {
        Figure fig = null;

        // Type 3 gets a figure of its own here, while toShape and getOutline treat 3 as a plain
        // rectangle.
        if (type == 1) {
            fig = new Flag(this);
        } else if (type == 2) {
            fig = new Note(this);
        } else if (type == 3) {
            fig = new RotatableBox(this);
        } else {
            fig = new TextFigure(this);
        }

        return fig;
    }

    /**
     * To shape.
     * 
     * @return the shape
     */
    public final Shape toShape()
    {
        Shape shape = null;

        if (this.type == 1) {
            shape = new Ellipse2D.Double(this.x, this.y, this.width, this.height);
        } else if (this.type == 2) {
            // An odd length leaves its last value unused, e.g. 7 floats give 3 vertices; the casts
            // truncate toward zero, so 2.9 becomes 2.
            int np = points.length / 2;
            int[] ptsx = new int[np];
            int[] ptsy = new int[np];
            int i = 0;
            for (int j = 0; i < np; j += 2) {
                ptsx[i] = (int) points[j];
                ptsy[i] = (int) points[(j + 1)];
                i++;
            }
            shape = new Polygon(ptsx, ptsy, np);
        } else {
            shape = new Rectangle(this.x, this.y, this.width, this.height);
        }
        return shape;
    }

    /**
     * To ROIShape.
     * 
     * @return the ROI shape
     */
    public final ROIShape toRoi()
    {
        return new ROIShape(toShape());
    }

    /**
     * Gets the outline.
     * 
     * @return the outline
     */
    public final ArrayList<GridCell2> getOutline()
    {
        ArrayList<GridCell2> outline = null;

        if (this.type == 1) {
            outline = ShapeGeometry.ellipsePoints(this.x + this.width / 2,
                    this.y + this.height / 2, this.width / 2, this.height / 2);
        } else if (this.type == 2) {
            float[] pts = points;
            outline = new ArrayList<GridCell2>();
            // At least 6 floats (three vertices) are needed for an outline; with fewer, or with
            // null points, the result is an empty list, never null.
            if (pts != null && pts.length > 5) {
                float[] vertices = ShapeGeometry.rotateToLowestPoint(pts);
                GridCell2 last = new GridCell2((int) vertices[0], (int) vertices[1]);
                // Each segment starts where the previous one ended; removing the end point keeps
                // it from being listed twice.
                for (int i = 2; i < vertices.length; i += 2) {
                    outline.addAll(ShapeGeometry.bresenhamLine(last.x, last.y, (int) vertices[i],
                            (int) vertices[i + 1]));
                    /* The end of a segment is the start of the next one */
                    last = outline.remove(outline.size() - 1);
                }
                /* Close the outline */
                if (!last.equals(outline.get(0))) {
                    // The closing segment runs back to the first cell, so the finished list ends
                    // on the start cell again.
                    GridCell2 first = outline.get(0);
                    outline.addAll(ShapeGeometry.bresenhamLine(last.x, last.y, first.x, first.y));
                }
            }
        } else {
            outline = ShapeGeometry.rectangleOutline(this.x, this.y, this.width, this.height);
        }
        return outline;
    }

    /**
     * Equals.
     * 
     * @param obj
     *            the obj
     * @return true, if successful
     * @see java.awt.Rectangle#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Only the identical instance counts as equal; use isSameAs to compare content.
        if (this == obj) {
            return true;
        }

        return false;
    }

    /**
     * Checks if is same as.
     * 
     * @param obj
     *            the obj
     * @return true, if is same as
     */
    public final boolean isSameAs(RegionShape obj)
    {
        /* Is same class name ? */
        if (!name.equals(obj.toString())) {
            return false;
        }

        /* Is same type ? */
        if (type != obj.type) {
            return false;
        }

        /* Rectangles are equal ? */
        if (!super.equals(obj)) {
            return false;
        }

        /* Are included polygon points equal ? */
        if (points == null && obj.points != null) {
            return false;
        } else {
            if (points != null) {
                if (obj.points == null || points.length != obj.points.length) {
                    return false;
                } else {
                    /* Get points arrays of the roi shapes to compare */
                    float[] pts = obj.points;
                    for (int i = 0; i < points.length; i++) {
                        if (points[i] != pts[i]) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Apply area.
     * 
     * @param region
     *            the region
     * @param imageSrc
     *            the image src
     * @return the planar image
     */
    public static PlanarImage applyArea(RegionShape region, PlanarImage imageSrc)
    {
        PlanarImage image;

        // A null or empty region leaves the image unchanged.
        if (region == null || region.width < 1 || region.height < 1) {
            image = imageSrc;
        } else if (region.x != 0 || region.y != 0 || region.width != imageSrc.getWidth() ||
                region.height != imageSrc.getHeight()) {
            ParameterBlock pb = null;

            pb = new ParameterBlock();
            pb.addSource(imageSrc);
            pb.add(region);
            image = JAI.create("ApplyArea", pb);
        } else {
            image = imageSrc;
        }

        return image;
    }

}
