/*
 * Abstract base for figures held by a TiledObjectLayer. It keeps a paint, an outline shape used
 * for hit tests and the selection overlay, and a separate bounds shape that paint() fills and
 * strokes. Changes to selection, bounds and paint are reported as property-change events to
 * listeners registered through addListener. The selection margin comes from the owner layer's
 * config. Figures sort by their integer order.
 */
package com.norvinor.drawing;

import com.norvinor.classif.ClassStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public abstract class Figure3 implements ClassStyle, Figure2, Serializable, Comparable
{
    private final static long serialVersionUID = -8795948592929105493L;
    /**
     * Transient, so after deserialization a figure is unselected and has no shape, bounds or text
     * until they are set again.
     */
    private transient boolean 			selected;
    protected TiledObjectLayer 		owner;
    private PropertyChangeSupport 		changeSupport;
    private Paint 						paint;
    private transient Shape 			shape;
    private transient Shape				bounds;
    protected int						order;
	private	transient	String			label;

    protected void init() {}

	public final void setLayer(Layer layer)
	{
		if (layer instanceof TiledObjectLayer)
			owner = (TiledObjectLayer)layer;
	}

	public final Layer getLayer()
	{
		return owner;
	}

	public final void setSelected(boolean selected)
	{
		// An event is fired only on a real change, and the old value is always the negation of the
		// new one.
		if (this.selected != selected)
		{
			this.selected = selected;
			fireChange("selected", Boolean.valueOf(!selected), Boolean.valueOf(selected));
		}
	}

	public final boolean isVisible()
	{
		return selected;
	}

	public final void setBounds(Shape bounds)
	{
		// Both values are grown by the selection margin, so a listener repainting the old and new
		// rectangles also clears the margin area.
		Rectangle oldBounds = expandBounds(this.bounds);
		this.bounds = bounds;
		fireChange("bounds", oldBounds, expandBounds(this.bounds));
	}

	public final Shape getShape()
	{
		return bounds;
	}

	public final void setShape(Shape shape)
	{
		this.shape = shape;
	}

	public final Shape getShape3()
	{
		return shape;
	}

	public final boolean intersects2(Rectangle rect)
	{
		return getArea().intersects(rect);
	}

	public final boolean isActive()
	{
		return owner.isFillEnabled();
	}

	public final void setPaint(Paint paint)
	{
		this.paint = paint;
		fireChange("repaint", null, null);
	}

	public final Paint getPaint()
	{
		return paint;
	}

    public void paint(Graphics2D g)
    {
        g.setPaint(paint);
        g.setStroke(getStroke());
        // The owner must be set here, because isActive reads the fill flag from it.
        if (isActive()) g.fill(bounds);
        g.draw(bounds);
    }

    protected final Stroke getStroke()
    {
        return owner.getStroke();
    }

    /**
     * Paints a white solid frame, then a black dashed frame over the same path, which gives a
     * two-tone dashed outline. With margin 6 the line is 3 wide, offset is 3, and the frame starts
     * at (-4,-4) relative to the shape and is r.width+8 by r.height+8.
     */
    public void paintOverlay(final Graphics2D g)
    {
        Rectangle r = getBounds2();
        g.setPaint(Color.white);
        g.translate(r.x, r.y);
        float line_width = (float)getMargin() / 2.0f;
        int offset = (int)Math.floor(line_width);
        g.setStroke(new BasicStroke(line_width));
        g.drawRect(-offset - 1, -offset - 1, r.width + getMargin() + 2, r.height + getMargin() + 2);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(line_width, 0, 0, 3.0f, new float[]{3.0f}, 0.0f));
        g.drawRect(-offset - 1, -offset - 1, r.width + getMargin() + 2, r.height + getMargin() + 2);
        // Undoes the translation so later drawing with g is not shifted.
        g.translate(-r.x, -r.y);
    }

    // Bounds of the shape grown by the selection margin
    private Rectangle expandBounds(Shape shape)
    {
        // A null shape, such as bounds never set, yields null and is passed on as the event value.
        if (shape == null) return null;
        Rectangle bounds = shape.getBounds();
        int margin = getMargin();
        bounds.width += 2 * margin + 2;
        bounds.height += 2 * margin + 2;
        bounds.x -= margin - 1;
        bounds.y -= margin - 1;
        return bounds;
    }

    public Rectangle getHitBounds()
    {
        return shape == null ? null : expandBounds(shape);
    }

    public final Rectangle getBounds2()
    {
        return (shape == null) ? null : shape.getBounds();
    }

    public final Area getArea()
    {
        return new Area(shape);
    }

    private int getMargin()
    {
        // Without an owner or config the margin is 0, so the expanded rectangles only grow by 2.
        if (owner == null) return 0;
        if (owner.getConfig() == null) return 0;
        return owner.getConfig().getStoredHandleSize();
    }

    private void fireChange(String property, Object old_value, Object new_value)
    {
        // Events go out only once addListener has created the support object and the figure is in
        // a layer with a config; otherwise changes are silent.
        if ((changeSupport != null) && (owner != null) && (owner.getConfig() != null))
            changeSupport.firePropertyChange(property, old_value, new_value);
    }

    public void notifyChanged() {}

    public final void addListener(PropertyChangeListener listener)
    {
        // Created on the first registration, so figures with no listeners carry no support object.
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
    }

    public final void removeListener(PropertyChangeListener listener)
    {
        if (changeSupport != null)
            changeSupport.removePropertyChangeListener(listener);
    }

    public final int getIndex()
    {
        return order;
    }

    public final void setIndex(int order)
    {
        this.order = order;
    }

    public abstract void refresh();

    public final String getText()
    {
        return label;
    }

    public final void setText(String label)
    {
        this.label = label;
    }

    @Override
    protected void finalize() throws Throwable
    {
        owner = null;
        paint = null;
        changeSupport = null;
        shape = null;
        bounds = null;
        super.finalize();
    }

    /**
     * Sorts ascending by order, and equal orders compare as 0. The argument must be a Figure3, or
     * the cast throws ClassCastException.
     */
    public int compareTo(Object object)
    {
        Figure3 figure = (Figure3)object;
        if (order < figure.order) return -1;
        return (order > figure.order) ? 1 : 0;
    }
}
