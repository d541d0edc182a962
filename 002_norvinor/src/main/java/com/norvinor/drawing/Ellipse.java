package com.norvinor.drawing;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * An ellipse.
 */
public class Ellipse extends Figure implements Cloneable {
	private static final long serialVersionUID = -436581811233324820L;

	/**
	 * Bounds of the ellipse.
	 */
	protected int x;
	protected int y;
	protected int width;
	protected int height;

	/**
	 * Create an ellipse.
	 * @param lineSize The stroke width.
	 * @param paint The line color.
	 * @param fill Passed to {@link #setActive(boolean)}.
	 */
	public Ellipse(float lineSize, Color paint, boolean fill) {
		strokeWidth = lineSize;
		setPaint(paint);
		// The fill flag is passed to setActive rather than to a fill setting.
		setActive(fill);
		createStroke();
	}

	@Override
	public final boolean intersects2(Rectangle r) {
		// Falls back to the exact ellipse shape only when the superclass test fails.
		if (!super.intersects2(r)) {
			return getShape().intersects(r);
		}
        return true;
	}

// Methods ...............................................................................

	/**
	 * Update drawing shapes from the current bounds.
	 */
	protected final void updateShape2() {
		setShape(new Ellipse2D.Double(x, y, width, height));
		setFillShape(getShape2());
	}
	
	@Override
	protected final int resize(int h, int dx, int dy) {
		Point p;
        //Shift a moving shape to keep all its points inside the selectable area
		if ((p = clampMove(dx, dy)) != null) {
			dx = p.x;
			dy = p.y;
            super.move(h, dx, dy);
        }
		Rectangle r = new Rectangle(x, y, width, height);
        //Resize frame around this ellipse
		int hv;
		// hv is the handle index returned by resizeRect; it is returned so the caller can keep
		// dragging that handle.
		hv = resizeRect(r, h, dx, dy);
		//Apply new bounds
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
		updateShape2();
		return hv;
	}
	
	/**
	 * Move this ellipse.
	 * @param dx The number of pixels to shift this object in horizontal direction.
	 * @param dy The number of pixels to shift this object in vertical direction.
	 */
	@Override
	public final void move(int h, int dx, int dy) {
        Point p;
        //Shift a moving shape to keep all its points inside the selectable area
		if ((p = clampMove(dx, dy)) != null) {
			dx = p.x;
			dy = p.y;
            super.move(h, dx, dy);
        }
        // The bounds shift even when clamping returns null; in that case the superclass move is
        // skipped.
        x += dx; y += dy;
		updateShape2();
	}

	public final void setBounds(Rectangle r) {
		x = r.x;						  
		y = r.y;
		width = r.width;
		height = r.height;
		updateShape2();
	}


	@Override
	public final Figure2 copy(int x, int y) {
		Ellipse ellp;
		try { ellp = (Ellipse)super.clone(); }
		catch (CloneNotSupportedException e) {
			return null; //Ellipse cannot be duplicated
		}
		ellp.x = x;
		ellp.y = y;
		// The copy starts as a 1x1 ellipse at (x, y), ready to be resized by a drag.
		ellp.width = 1;
		ellp.height = 1;
		ellp.createStroke();
		ellp.updateShape2();
		return ellp;
	}
	
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        //Rebuild transient objects
        createStroke();
    	updateShape2();
    }
}
