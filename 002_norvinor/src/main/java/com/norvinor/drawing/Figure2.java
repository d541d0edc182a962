package com.norvinor.drawing;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;

/** Interface for objects selectable inside a layer. */
public interface Figure2 {
	/**
	 * Painting and selection contract shared by every figure kept in a layer.
	 */
	void paint(Graphics2D g2);
	
	void setSelected(boolean selected);
	
	boolean isVisible();
	
	void setLayer(Layer layer);
	
	Layer getLayer();
	
	String getText();

	void setText(String text);
	
	void paintOverlay(Graphics2D g2);
	
	/** Returns object boundary. */
	public Rectangle getBounds2();
	
	/** Computes contour and bounds for rendering. */
	void refresh();
	
	/**
	 * Tests whether the figure overlaps r, used by rectangle selection.
	 */
	boolean intersects2(Rectangle r);
	
	void addListener(PropertyChangeListener l);
	
	void removeListener(PropertyChangeListener l);
	
	void notifyChanged();
	
	Shape getShape();
	
	/**
	 * Area that must be repainted and hit-tested; may be larger than getBounds2.
	 */
	Rectangle getHitBounds();
	
	Area getArea();
}
