package com.norvinor.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Basis class for figures with rectangular outline such as ellipse or rectangle.
 */
public class RectangleFigure extends Figure implements Cloneable {
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 5487817085724004342L;

	/** Size of the rectangle */
	protected int width = 10;
	protected int height = 10;
	/** Position from the top and the left */
	protected int top = 10;
	protected int left = 10;
	
	/**
	 * Constructs new RectangleFigure.
	 *
	 * @param nuStroke Stroke width
	 * @param color Paint
	 * @param bActive Active flag
	 */
	public RectangleFigure (float nuStroke, Color color, boolean bActive) {
		// setPaint and setActive run before any layer is set, so no change events are fired here.
		setPaint (color);
		setActive (bActive);
		this.strokeWidth = nuStroke;
		createStroke();
		// The shape is created only here and in updateBounds; before this it is null, and
		// getHitBounds and paint depend on it.
		updateBounds();
	}
	 
	/**
	 * Recreates the stroke on change of e.g. strokeWidth.
	 */
	@Override
	protected final void createStroke() {
		stroke = new BasicStroke (strokeWidth,
								  BasicStroke.CAP_BUTT,
								  BasicStroke.JOIN_MITER);
	}
	 
	/**
	 * Moves the shape by the given offsets (clamps, if necessary).
	 *
	 * @param handle Handle index
	 * @param x Horizontal offset
	 * @param y Vertical offset
	 */
	@Override
	public void move (int handle, int x, int y) {
		Point p;
		
		// When the drag would leave the view, the figure moves by the clamped 5-pixel step and the
		// canvas scrolls by the same amount, so the figure stays put on screen.
		if ((p = this.clampMove(x, y)) != null) {
			x = p.x;
			y = p.y;
			
			super.move (handle, x, y);
		}
		
		this.left += x;
		this.top += y;
		
		updateBounds();
	}
	
	/** Rectangle updates */
	protected final void updateBounds () {
		setShape (new Rectangle (this.left, 
								 this.top, 
								 this.width, 
								 this.height));
		setFillShape (this.getShape2());
	}
	
	/**
	 * Changes shape by dragging the given handle.
	 *
	 * @param handle Index of a handle, which was used
	 * @param x Horizontal offset of the drag handle
	 * @param y Vertical offset of the drag handle
	 * @return Flip flags
	 */
	@Override
	protected int resize (int handle, int x, int y) {
		Point p;
		
		if ((p = this.clampMove (x, y)) != null) {
			x = p.x;
			y = p.y;
			
			super.move (handle, x, y);
		}
		
		Rectangle r;
		
		// The result is copied back to the fields; resizeRect has already normalized negative
		// sizes, so width and height stay non-negative.
		int ret = resizeRect ((r = new Rectangle(left,top,width,height)), 
							  handle, 
							  x, 
							  y);
							  
		left = r.x;
		top = r.y;
		width = r.width;
		height = r.height;
		
		updateBounds();
		return ret;
	}
	
	/**
	 * Creates a copy of the figure with size 1x1 at another place.
	 *
	 * @param x Copy X coordinate
	 * @param y Copy Y coordinate
	 * @return The copy
	 */
	@Override
	public final Figure2 copy (int x, int y) {
		RectangleFigure rectFigure;
		
		// Figure.clone returns null if cloning fails; with Cloneable on this class that does not
		// happen.
		try {
			rectFigure = (RectangleFigure) clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		
		rectFigure.left = x;
		rectFigure.top = y;
		rectFigure.width = 1;
		rectFigure.height = 1;
		rectFigure.updateBounds();
		
		return rectFigure;
	}
	 
	/**
	 * Set bounds (useful when importing/exporting).
	 *
	 * @param bounds Bounds rectangle
	 */
	public final void setRect (Rectangle bounds) {
		left = bounds.x;
		top = bounds.y;
		width = bounds.width;
		height = bounds.height;
		
		updateBounds();
	}
	 
	/**
	 * Restores the transient stroke and shapes after deserialization.
	 *
	 * @param ois ObjectInputStream
	 * @throws IOException on reading from the stream.
	 * @throws ClassNotFoundException on reading objects from streams.
	 */
	private void readObject (ObjectInputStream ois) 
		throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// Stroke and shapes are transient and are rebuilt from the serialized width, position and
		// size.
		createStroke();
		updateBounds();
	}
}
