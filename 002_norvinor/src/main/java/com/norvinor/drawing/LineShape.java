/*
 * A straight-line figure kept as float start and end coordinates, which updateLine turns into a
 * Line2D shape after every coordinate change, copy or deserialization. Mouse input goes through
 * startDrag, which picks an end-point handle with getHandleIndexAt or falls back to a whole-line
 * dragger. The inner LineDragger then applies the mouse delta on release, through move for handle
 * -1 or resize for handles 0, 2, 4 and 6. The dragging flag, set when a dragger is built, is
 * cleared on click after updateShape runs. getArea and getHitBounds give hit regions padded by the
 * handle size, and paintOverlay draws tick marks at both ends.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.tools.GeometryUtils;
import com.norvinor.measure.GridCell2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public final class LineShape
        extends Figure
        implements Cloneable {

    private static final long serialVersionUID = -6023305795757471234L;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    protected final class LineDragger extends DragHandler {

        /**
         * Either -1, so the whole line moves, or a handle index that resize maps to the start
         * point (0, 2) or the end point (4, 6).
         */
        private int handleIndex;
        private LineShape owner2;

        protected LineDragger() {
            //-1: no handle, the whole line is moved
            this(-1);
        }

        protected LineDragger(int handleIndex) {
            owner2 = LineShape.this;
            this.handleIndex = handleIndex;
            // Marks the owner as dragging when the dragger is built, so the next onClick calls
            // updateShape once and then clears the flag.
            LineShape.this.dragging = true;
        }

        @Override
        public final void onPress(MouseEvent l) {
            recordPosition(l);
        }

        @Override
        public final void onRelease(MouseEvent l) {
            int curX = l.getX();
            int curY = l.getY();
            // The delta is measured from the position recorded by the last press or release, and a
            // new position is recorded after each applied move. A drag reported as several
            // releases therefore adds up without applying any part twice; a zero delta does
            // nothing.
            if (curX - getStartX() != 0 || curY - getStartY() != 0) {
                switch (handleIndex) {
                    case -1:
                        owner2.move(handleIndex, curX - getStartX(), curY - getStartY());
                        break;
                    default:
                        owner2.resize(handleIndex, curX - getStartX(), curY - getStartY());
                        break;
                }
                recordPosition(l);
            }
        }

        @Override
        public final boolean onClick(MouseEvent l) {
            if (owner2.dragging) {
                owner2.updateShape();
                owner2.dragging = false;
            }
            recordPosition(l);
            return true;
        }
    }

    public LineShape(float width, Color paint) {
        setPaint(paint);
        strokeWidth = width;
        createStroke();
        // Every coordinate is still zero here, so the shape is a point at the origin until the
        // figure is moved or copied.
        updateLine();
    }

    @Override
    protected final MouseTool createHandler(MouseEvent ev, int handle) {
        return new LineDragger(handle);
    }

    private void updateLine() {
        setShape(new java.awt.geom.Line2D.Double((double) startX, (double) startY, (double) endX, (double) endY));
    }

    @Override
    protected final MouseTool createDefaultHandler() {
        return new LineDragger();
    }

    @Override
    public final MouseTool startDrag(MouseTool gd, MouseEvent evt) {
        //without an event the end point handle (6) is used
        int handle = 6;
        // With a null event the handle stays 6, so the end point is dragged. With an event and a
        // non-null gd, the default whole-line dragger is returned without any hit test. With a
        // null gd, a miss (-1) also gives the default dragger.
        if (evt != null && (gd != null || (handle = getHandleIndexAt(evt)) == -1)) {
            return createDefaultHandler();
        }
        return createHandler(evt, handle);
    }

    @Override
    public final void move(int handle, int byx, int byy) {
        Point ibyx;
        // When clampMove returns a point, its coordinates replace the requested delta and are
        // passed to the superclass move as well. When it returns null, the requested delta is
        // applied unchanged.
        if ((ibyx = clampMove(byx, byy)) != null) {
            byx = (int) ibyx.x;
            byy = (int) ibyx.y;
            super.move(handle, ibyx.x, ibyx.y);
        }
        startX += byx;
        startY += byy;
        endX += byx;
        endY += byy;
        updateLine();
    }

    @Override
    public final Area getArea() {
        return createHandleArea(startX, startY, endX, endY, getHandleSize());
    }

    public static Area createHandleArea(float v1x, float v1y, float v2x, float v2y, int handle) {
        // The offset is horizontal (w) for angles 45 to 135 inclusive and vertical (h) otherwise.
        // For example, with a handle size of 4 and an angle of 90 the band runs from x-4 to x+4
        // along the line; with an angle of 0 it runs from y-4 to y+4.
        int w = handle;
        int h = 0;
        int ang = (int) GeometryUtils.angleDegrees(v1x, v1y, v2x, v2y);
        if (ang < 45 || ang > 135) {
            int temp = w;
            w = h;
            h = temp;
        }

        GeneralPath lShape = new GeneralPath();
        lShape.moveTo(v1x - w, v1y - h);
        lShape.lineTo(v1x + w, v1y + h);
        lShape.lineTo(v2x + w, v2y + h);
        lShape.lineTo(v2x - w, v2y - h);
        lShape.lineTo(v1x - w, v1y - h);
        lShape.closePath();
        return new Area(lShape);
    }

    @Override
    public final int getHandleIndexAt(MouseEvent evt) {
        float hs = getHandleSize();
        float hsq = hs * hs;
        float mousex = evt.getX();
        float mousey = evt.getY();
        float d;
        //start point handle: 2 or 0 depending on the line angle
        if ((d = ((mousex - startX) * (mousex - startX) + (mousey - startY) * (mousey - startY))) < hsq) {
            // Exactly 45 or 135 degrees returns 0 or 4 here, while createHandleArea treats those
            // angles as steep.
            int ang = (int) getAngle();
            if (ang > 45 && ang < 135) {
                return 2;
            } else {
                return 0;
            }
        } //end point handle: 6 or 4 depending on the line angle
        else if ((d = ((mousex - endX) * (mousex - endX) + (mousey - endY) * (mousey - endY))) < hsq) {
            int ang = (int) getAngle();
            if (ang > 45 && ang < 135) {
                return 6;
            } else {
                return 4;
            }
        }
        return -1;
    }

    @Override
    public final Rectangle getHitBounds() {
        java.awt.Rectangle b = getBounds2();
        if (b == null) {
            return null;
        }
        // For example, a handle size of 3 gives extra=6, so the box grows by 13 in each dimension
        // and shifts 6 left and up.
        int extra = 2 * getHandleSize();
        b.width += 2 * extra + 1;
        b.height += 2 * extra + 1;
        b.x -= extra;
        b.y -= extra;
        return b;
    }

    @Override
    public final void paintOverlay(Graphics2D lg) {

        //Draw endpoints
        lg.setPaint(Color.black);
        lg.setStroke(stroke);
        double eplen = 2 * getHandleSize();
        double angle = Math.atan2(startY - endY, startX - endX);
        Line2D ep1 = new Line2D.Double();
        Line2D ep2 = new Line2D.Double();
        double temp, x1, y1, x2, y2;

        // (x1, y1) is a vector of length eplen perpendicular to the line, so each tick spans twice
        // eplen, centred on its end point.
        temp = eplen * Math.cos(angle + Math.PI / 2);
        x1 = temp;
        temp = eplen * Math.sin(angle + Math.PI / 2);
        y1 = temp;
        x2 = x1;
        y2 = y1;
        ep1.setLine((double) startX + x2, (double) startY + y2, (double) startX - x1, (double) startY - y1);
        ep2.setLine((double) endX + x2, (double) endY + y2, (double) endX - x1, (double) endY - y1);
        lg.setStroke(new BasicStroke(1.0f));
        lg.setColor(Color.black);

        lg.draw(ep1);
        lg.draw(ep2);

        // Drawing the same ticks again with a white dash of 2 over the solid black gives
        // alternating black and white segments.
        float[] fdash = {2.0f};
        BasicStroke edash = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, fdash, 0.0f);
        lg.setStroke(edash);
        lg.setPaint(Color.white);
        lg.draw(ep1);
        lg.draw(ep2);

    }

    @Override
    protected final int resize(int handle, int byx, int byy) {
        Point ibyx;
        if ((ibyx = clampMove(byx, byy)) != null) {
            byx = ibyx.x;
            byy = ibyx.y;
            super.move(handle, ibyx.x, ibyx.y);
        }
        //handles 0 and 2 move the start point, 4 and 6 the end point
        switch (handle) {
           
            case 0:
            case 2:
                startX += byx;
                startY += byy;
                break;
            case 4:
            case 6:
                endX += byx;
                endY += byy;
                break;
            // Any other handle changes nothing, but the shape is still rebuilt and the handle is
            // returned.
            default:
                break;
        }
        updateLine();
        return handle;
    }

    @Override
    public final Figure2 copy(int x, int y) {
        LineShape copy = null;
        try {
            copy = (LineShape) super.clone();
        } catch (CloneNotSupportedException ce) {
            return null;
        }
        // Both end points collapse onto (x, y), so a copy starts as a zero-length line there. A
        // failed clone returns null instead.
        copy.startX = copy.endX = x;
        copy.startY = copy.endY = y;
        copy.createStroke();
        copy.updateLine();
        return copy;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // After the default read, the stroke and the line shape are rebuilt from the restored
        // width and coordinates.
        createStroke();
        updateLine();
    }

    
    public final double getLength(){
    	return GeometryUtils.distance(startX, startY, endX, endY);
    }

    
    public final double getAngle(){
    	return GeometryUtils.angleDegrees(startX, startY, endX, endY);
    }
    

    public final double getExtent() {
        return (GeometryUtils.bearingDegrees(startX, startY, endX, endY));
    }

    
    public final Point2D getStartPoint(){
    	return new Point2D.Float(startX, startY);
    }
    
    
    public final Point2D getEndPoint(){
    	return new Point2D.Float(endX, endY);
    }
    
    /**
     * compute every point covered by this line
     * @return
     */
    public final ArrayList<GridCell2> getCoveredPoints(){
    	// The float coordinates are truncated to int before the Bresenham walk.
    	return ShapeGeometry.bresenhamLine((int)startX, (int)startY, (int)endX, (int)endY);
    }
}
