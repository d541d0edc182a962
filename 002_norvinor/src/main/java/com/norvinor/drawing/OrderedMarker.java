package com.norvinor.drawing;

import com.norvinor.classif.ClassStyle;
import com.norvinor.classif.ReplaceClassDialog;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A numbered freehand shape.
 */
public final class OrderedMarker extends FreehandShape implements ClassStyle, Comparable {
	private static final long serialVersionUID = -4411358129113067002L;

	/**
	 * Order of this marker.
	 * Caution: this info is serialized.
	 */
	private int order;
	
	/**
	 * Create a numbered freehand shape.
	 * @see FreehandShape#FreehandShape(float, Color, boolean, boolean)
	 * @param order The order of this marker in the sequence.
	 */
	public OrderedMarker(float thickness, Color color, boolean closed, boolean active, int order) {
		super(thickness, color, closed, active);
		this.order = order;
	}

	@Override
	protected final void createStroke() {
		stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);		
	}
	
	@Override
	public final void refresh() {
		// The dialog lists the marker classes of the editor owning this marker's layer, so the
		// marker must be on a layer.
		ReplaceClassDialog d = new ReplaceClassDialog(this, getLayer().getDrawing().getFrame().getMarkerClasses());

		//Bring up replace class dialog
		ImageViewer v = getLayer().getDrawing().getFrame().getCanvas();
		Point p = v.getLocationOnScreen(), t;
		//Shift relative coordinates to this editor
		Rectangle b = getBounds2();
		// The centre of the bounds is converted to viewer coordinates and then offset by the
		// viewer's screen location to place the dialog.
		t = v.toImagePoint(new Point((int)b.getCenterX(), (int)b.getCenterY()));
		t.x += p.x; t.y += p.y;
		WindowPositioner.setLocationClamped(d, t);
		
		d.setVisible(true);
	}

	@Override
	public final void paintOverlay(Graphics2D g) {
		// The overlay is drawn only once the shape is complete: a white line with black dashes on
		// top, visible on any background.
		if (complete) {
			g.setPaint(Color.white);
			g.setStroke(new BasicStroke(2));
			g.draw(getShape2());
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3, new float[] { 3 }, 0));
			g.draw(getShape2());
		}
	}
	
	@Override
	public final Rectangle getHitBounds() {
        Shape s = getShape2();
        if (s == null)
        	return null;
        else {
			Rectangle r = s.getBounds();
			// Half the stroke width, rounded down, plus one. For example, a stroke of 5 gives a
			// delta of 3, so the width grows by 8 and x shifts left by 2.
			int delta = (int)(strokeWidth / 2f) + 1;
	        r.width += (delta << 1) + 2;
	        r.height += (delta << 1) + 2;
	        r.x -= delta - 1;
	        r.y -= delta - 1;
	        return r;
        }
	}
	
	@Override
	public final void notifyBoundsChanged() {
		final Layer layer;
		
		// A marker not yet added to a layer has nothing to repaint.
		if ((layer = getLayer()) != null)
			layer.repaintRegion(getHitBounds());
	}
	
    /**
     * Retrieve this marker's order in the sequence.
     * @return Marker position in sequence.
     */
    public final int getIndex() {
        return order;
    }

    /**
     * Update this marker's order.
     * @param order New order value.
     */
    public final void setIndex(int order) {
        this.order = order;
    }
	
	/**
	 * Ordering uses only the order field, so markers with equal order compare as 0. A
	 * non-OrderedMarker argument throws ClassCastException.
	 */
	public final int compareTo(Object o) {
		OrderedMarker m = (OrderedMarker)o;
		if (order < m.order)
			return -1;
		else if (order == m.order)
			return 0;
		else
			return 1;
	}
}
