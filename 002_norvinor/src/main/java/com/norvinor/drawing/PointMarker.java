package com.norvinor.drawing;

import com.norvinor.classif.ReplaceClassDialog;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class PointMarker extends Figure3 {
	private static final long serialVersionUID = 3049926264525903959L;
	private int index;

	/**
	 * X coordinate of the marker location.
	 */
	private float x;
	
	/**
	 * Y coordinate of the marker location.
	 */
	private float y;

	public PointMarker(Color classColor, Point p, int order, int index) {
		x = p.x;
		y = p.y;
		this.index = index;
	    this.order = order;
		setPaint(classColor);
	}

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        
		// The size is fixed at 10 because init(), which reads the configured point size, may not
		// run after deserialization.
		float r = 10;
		setShape(new Ellipse2D.Float(x - r / 2, y - r / 2, r, r));
		setBounds(getShape3());
    }
	
	@Override
	protected final void init() {
		// The shape is a circle of the configured point size, centred on (x, y).
		float r = owner.getConfig().getPointFixWidth();
		setShape(new Ellipse2D.Float(x - r / 2, y - r / 2, r, r));
		setBounds(getShape3());
	}
	
	@Override
	public final void refresh() {
		ReplaceClassDialog d = new ReplaceClassDialog(this, getLayer().getDrawing().getFrame().getPointClasses());

		//Bring up replace class dialog
		ImageViewer v = getLayer().getDrawing().getFrame().getCanvas();
		Point p = v.getLocationOnScreen(), t;
		//Shift relative coordinates to this editor
		t = v.toImagePoint(new Point((int)x, (int)y));
		t.x += p.x; t.y += p.y;
		WindowPositioner.setLocationClamped(d, t);
		
		d.setVisible(true);
		// the counts and percentages show the replaced class
		notifyChanged();
	}

	/**
	 * Returns the index given to the constructor, not the order.
	 */
	public final int getMargin() {
		return index;
	}

	/**
	 * @return the x coordinate of the marker
	 */
	public final float getX() {
		return x;
	}
	/**
	 * @return the y coordinate of the marker
	 */
	public final float getY() {
		return y;
	}

	@Override
	public final void notifyChanged() {
		getLayer().getDrawing().getFrame().refreshPointCounting();
	}
}
