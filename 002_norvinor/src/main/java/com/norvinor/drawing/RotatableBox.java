/*
 * Rectangle figure with a text label that is drawn and edited while rotated by an angle about a
 * pivot point. Geometry is kept unrotated as left, top, width and height. setShape, paintOverlay
 * and getHandleIndex apply the rotation about center, and resize maps handle indices and offsets
 * back through the turn. The drag handler keeps center in step with the box. It resets center on
 * press, shifts it on a body drag, and on click moves the corner so the box stays under its
 * rotated position. refresh opens a properties dialog next to the box.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.segmentation.RegionShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JDialog;

/**
 * A labeled rectangle figure that can be rotated about its center.
 */
public final class RotatableBox extends RectangleFigure implements Labeled
{
// The label of this box
    private String text;
// The angle of rotation in radians used to rotate this box
    private double angle;
    /**
     * Vertical line through the box's horizontal middle, turned with the outline. It is rebuilt on
     * each setShape and drawn by paint, so it is null until setShape has run.
     */
    private transient Shape axis;
    /**
     * Pivot of the rotation. It is transient, so readObject recomputes it from the deserialized
     * geometry.
     */
    private transient Point2D center = new Point2D.Double();

    public RotatableBox(String text) {
        super(1.0f, Color.white, false);
        this.text = text;
        this.angle = 0.0;
    }

    public RotatableBox(RegionShape region) {
        super(1.0f, Color.white, false);
        text = region.toString();
        left = region.x;
        top = region.y;
        width = region.width;
        height = region.height;
        angle = region.getFactor();
        // The center is set before updateBounds so the rebuilt shape turns about the region's
        // middle.
        center.setLocation(left + width / 2.0, top + height / 2.0);
        updateBounds();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        center = new Point2D.Double(left + width / 2.0, top + height / 2.0);
        updateBounds();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RotatableBox box = (RotatableBox) super.clone();
        // A copy gets its own pivot, so dragging one box does not move the other's center.
        box.center = (Point2D) center.clone();
        return box;
    }

    @Override
    public final void refresh() {
        JDialog dlg = new AreaPropertiesDialog(this);

        // The dialog is placed at the figure's top-left corner, converted by the canvas into
        // on-screen pixels and offset by the canvas's screen location, then clamped by
        // WindowPositioner.
        ImageViewer container = getLayer().getDrawing().getFrame().getCanvas();
        Point location = container.getLocationOnScreen();
        Point point = container.toImagePoint(new Point(getBounds2().x, getBounds2().y));
        point.x += location.x;
        point.y += location.y;
        WindowPositioner.setLocationClamped(dlg, point);

        dlg.setVisible(true);
    }

    public final int getOrder() {
        return 3;
    }

    @Override
    public final void setShape(Shape shape) {
        // Integer division rounds the middle down, so left 10 and width 25 give a centerH of 22.
        int centerH = left + width / 2;
        if (angle != 0.0) {
            // Both the incoming shape and the axis are turned by the same transform, so the axis
            // stays aligned with the box.
            AffineTransform transform = AffineTransform.getRotateInstance(angle, center.getX(),
                    center.getY());
            axis = transform.createTransformedShape(new Line2D.Double(centerH, top, centerH, top +
                    height));
            super.setShape(transform.createTransformedShape(shape));
        } else {
            axis = new Line2D.Double(centerH, top, centerH, top + height);
            super.setShape(shape);
        }
    }

    @Override
    public final void paint(Graphics2D g) {
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setPaint(Color.yellow);
        float dash[] = {5.0f};
        // Yellow dashes start at phase 0 and magenta dashes at phase 5 with the same 5-unit
        // pattern, so the two passes fill each other's gaps into an alternating line.
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
        g.draw(getShape2());
        g.draw(axis);

        g.setColor(Color.magenta);
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 5.0f));
        g.draw(getShape2());
        g.draw(axis);

        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }

    @Override
    public final void paintOverlay(Graphics2D g) {
        int size = getHandleSize();
        // A handle size of 0 means no handles are drawn.
        if (size == 0) return;

        // Rotated before drawing so the handles sit on the turned box.
        g.rotate(angle, center.getX(), center.getY());

        // With left 100, top 50, width 40 and size 6, the origin moves to (97,47) and the top
        // handle spans x 117 to 123, which is centred on the box's middle x of 120.
        int adjust = size / 2;
        int left = this.left - adjust;
        int top = this.top - adjust;
        int centerH = width / 2;
        int centerV = height / 2;
        g.translate(left, top);
        Rectangle top_handle = new Rectangle(centerH, 0, size, size);    // top
        Rectangle left_handle = new Rectangle(0, centerV - adjust, size, size);    // left
        Rectangle right_handle = new Rectangle(width, centerV - adjust, size, size);    // right
        Rectangle bottom_handle = new Rectangle(centerH, height, size, size);    // bottom
        g.setPaint(Color.black);
        g.fill(top_handle);
        g.fill(left_handle);
        g.fill(right_handle);
        g.fill(bottom_handle);
        g.setPaint(Color.white);
        g.setStroke(new BasicStroke(1.0f));
        g.draw(top_handle);
        g.draw(left_handle);
        g.draw(right_handle);
        g.draw(bottom_handle);
        // Translation and rotation are undone in reverse order, so the caller's transform is
        // restored.
        g.translate(-left, -top);
        g.rotate(-angle, center.getX(), center.getY());
    }

/**
 * Moves this figure by the specified offset.
 */
    @Override
    public final void move(int x, int x_offset, int y_offset) {
        // Only the corner shifts. The pivot is moved separately by the drag handler's onRelease.
        left += x_offset;
        top += y_offset;
        updateBounds();
    }

    @Override
    public final int getHandleIndex(Point location) {
        int size = getHandleSize();
        int adjust = size / 2;
        int left = this.left - adjust;
        int top = this.top - adjust;
        int centerH = width / 2;
        int centerV = height / 2;

        // Past about 45 degrees of turn, the handle numbers shift by two so they name the side
        // that now faces that way. For angle 1.0, b is 2 and the top handle reports 4. For angle
        // -1.0 the top handle reports 0.
        int b = (angle > 0.7854) ? 2 : (angle < -0.7854) ? -2 : 0;    // +-45`
        Rectangle handle = new Rectangle(left + centerH, top, size, size);    // top
        AffineTransform transform = AffineTransform.getRotateInstance(angle, center.getX(),
                center.getY());
        Shape shape;

        // The rectangles match those drawn by paintOverlay, turned about the same pivot. Tests run
        // top, left, right, bottom, and the first hit wins where handles overlap; -1 means no
        // handle.
        shape = transform.createTransformedShape(handle);
        if (shape.contains(location)) return (b + 2) % 8;
        handle.setBounds(left, top + centerV - adjust, size, size);    // left
        shape = transform.createTransformedShape(handle);
        if (shape.contains(location)) return (b + 8) % 8;
        handle.setBounds(left + width, top + centerV - adjust, size, size);    // right
        shape = transform.createTransformedShape(handle);
        if (shape.contains(location)) return (b + 4) % 8;
        handle.setBounds(left + centerH, top + height, size, size);    // bottom
        shape = transform.createTransformedShape(handle);
        if (shape.contains(location)) return (b + 6) % 8;

        return -1;
    }

    @Override
    protected final int resize(int mask, int x, int y) {
        // b has the opposite sign to the one in getHandleIndex, so the shift is undone. With angle
        // 1.0, index 4 maps back to 2.
        int b = (angle > 0.7854) ? -2 : (angle < -0.7854) ? 2 : 0;    // +-45`
        if (b != 0) {
            mask = (mask + b + 8) % 8;
            int x_offset = y;
            int y_offset = x;
            // On a quarter turn the screen offsets are swapped onto the box's axes, and for these
            // masks the direction flips too. For angle 1.0 and mask 2, a drag of (x, y) becomes
            // (-y, -x).
            if (((b == -2) && ((mask == 2) || (mask == 6))) || ((b == 2) && ((mask == 0) || (mask == 4)))) {
                x_offset = -x_offset;
                y_offset = -y_offset;
            }
            x = x_offset;
            y = y_offset;
        }
        Rectangle bounds = new Rectangle(left, top, width, height);
        // The value returned by resizeRect is handed back unchanged once the new geometry is
        // copied in and the shape rebuilt.
        b = resizeRect(bounds, mask, x, y);
        left = bounds.x;
        top = bounds.y;
        width = bounds.width;
        height = bounds.height;
        updateBounds();

        return b;
    }

    @Override
    protected final MouseTool createHandler(final MouseEvent me, final int handle_index) {
        // The handler is active only when no mouse event is given.
        return new DragHandler(me == null, handle_index);
    }

    @Override
    protected final MouseTool createDefaultHandler() {
        return new DragHandler(false, -1);
    }

    protected final class DragHandler extends Figure.DragHandler {
        private RotatableBox owner2;

        public DragHandler(boolean active, int type_index) {
            super(active, type_index);
            owner2 = RotatableBox.this;
        }

        @Override
        public final void onPress(MouseEvent me) {
            // The pivot is reset to the current box middle before the press, so the drag starts
            // from the box's present position.
            center.setLocation(left + width / 2.0, top + height / 2.0);
            super.onPress(me);
        }

        @Override
        public final void onRelease(MouseEvent me) {
            int m_x = me.getX();
            int m_y = me.getY();

            // A press and release at the same point skips the base release entirely.
            if ((m_x - getStartX() != 0) || (m_y - getStartY() != 0)) {

                int handle_index = getHandle();
                switch (handle_index) {
                    case -1:
                        // Only a body drag (-1) moves the pivot, by the full pointer delta, so the
                        // rotation follows the moved box.
                        center.setLocation(center.getX() + m_x - getStartX(), center.getY() + m_y - getStartY());
                        break;
                }

                super.onRelease(me);
            }
        }

        @Override
        public final boolean onClick(MouseEvent me) {
            int handle_index = getHandle();
            // After a handle drag with a turn, the corner shifts by how far the box middle moves
            // when turned about the old pivot. With angle π/2, pivot (50,50) and middle (60,50),
            // the middle maps to (50,60), so left drops by 10 and top rises by 10.
            if (handle_index != -1 && angle != 0.0) {
                AffineTransform transform = AffineTransform.getRotateInstance(angle, center.getX(), center.getY());

                // modify left, top
                Point2D first = new Point2D.Double(left + width / 2.0, top + height / 2.0);	// center
                Point2D second = new Point2D.Double();
                transform.transform(first, second);
                left += (int) Math.round(second.getX() - first.getX());
                top += (int) Math.round(second.getY() - first.getY());
            }
            // The pivot becomes the new middle, so later rotations use the updated geometry.
            center.setLocation(left + width / 2.0, top + height / 2.0);

            if (dragging)
                notifyAttached();
            else
                updateShape();

            return super.onClick(me);
        }
    }

    public final String getText2() {
        return text;
    }

    public final double getAngle() {
        return angle;
    }

    public final Rectangle getRectangle() {
        return new Rectangle(left, top, width, height);
    }

    @Override
    public final String toString() {
        return text;
    }

    public final void setText3(String text) {
        this.text = text;
    }

    public final void setAngle(double angle) {
        // A new angle turns the box about its current middle, not about any pivot left over from
        // an earlier drag.
        this.angle = angle;
        center.setLocation(left + width / 2.0, top + height / 2.0);
        // Rebuilds the rotated shape with the new angle about the box's current center.
        updateBounds();
    }
}
