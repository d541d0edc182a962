/*
 * Keeps chain-code shapes in a tiled layer and paints them with a cached stroke that is dashed
 * unless fill is enabled. addFigure attaches a figure to this layer and rebuilds its path. It then
 * files the figure in one tile if its top-left and bottom-right corners share that tile, and
 * otherwise in the plain children list. paint and findSelectable walk both stores, skipping tiles
 * and figures outside the clip or query rectangle. The fill and outline colors are transient, so
 * they are null after deserialization.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.MeasureType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer that contains 2D shapes as children
 */
public final class ClassificationLayer
		extends TiledObjectLayer {
	private static final long serialVersionUID = -8355866113022082391L;

	private transient Color fillColor;
	private transient Color outlineColor;

	public ClassificationLayer(Canvas drawing) {
		super(drawing, MeasureType.TEMPCLASSIFLAYER.getCode());
		// With fill disabled, getStroke builds the dashed stroke, 3 units on and 3 off, at width
		// 1.
		this.fillEnabled = false;
        strokeWidth = 1;
        setFillColor(config.getMeasure2dLineColor());
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final void addFigure(ChainCodeShape fig, boolean resetPos, boolean showcorners) {
		// The duplicate check looks only at the plain children list, not at the tiles.
		if (children == null || fig == null || children.contains(fig)) {
			return;
		}
		
		fig.setLayer(this);
		fig.setShowSubPaths(showcorners);
		fig.rebuildPath(true);
		if (resetPos) {
			fig.setAltOrigin(true);
		}
		
		fig.addListener(listener);
		
		// a figure lying within a single tile goes into that tile
		Rectangle r = fig.getBounds2();
		// Example: corners (5,5) and (40,40) in the same tile store the figure there. If (40,40)
		// falls in the next tile, or either corner lies outside the grid and gives null, the
		// figure goes to children.
		ArrayList tile1 = getTileAt(new Point(r.x, r.y));
		ArrayList tile2 = getTileAt(new Point(r.x + r.width, r.y + r.height));
		if (tile1 == null || tile2 == null || tile1 != tile2) {
      children.add(fig);
		} else {
			tile1.add(fig);
		}		
		repaintRegion(fig.getHitBounds());
	}

	@Override
	public final void paint(Graphics2D g2) {
		Rectangle clip = g2.getClipBounds();

		// Children are painted first and tiled figures after them, so tiled figures end up on top;
		// a null clip paints everything.
		for (int i = 0; i < children.size(); i++) {		
			ChainCodeShape fig = (ChainCodeShape)children.get(i);
			if (clip == null || clip.intersects(fig.getHitBounds())) {
				fig.paint(g2);
			}
		}
		if (tiles != null) {
			for (int row = 0; row < tiles.length; row++) {
				for (int col = 0; col < tiles[0].length; col++) {
					if (clip == null || clip.intersects(getTileBounds(col, row))) {
						for (int i = 0; i < tiles[row][col].size(); i++) {
							ChainCodeShape fig = (ChainCodeShape)tiles[row][col].get(i);
							if (clip == null || clip.intersects(fig.getHitBounds())) { 
								fig.paint(g2);
							}
						}
					}
				}
			}			
		}
	}

	@Override
	public final List findIntersecting(Rectangle src) {
		return new ArrayList();
	}
	
	@Override
	public final List findSelectable(Rectangle bounds) {
		ArrayList pots = new ArrayList();
		// Children are scanned from the last added to the first, then figures in every tile whose
		// bounds meet the query.
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure2 fig = (Figure2)children.get(i);
			if (fig.getBounds2().intersects(bounds)) {
				pots.add(fig);
			}
		}
    if (tiles != null) {
      for (int row = 0; row < tiles.length; row++) {
        for (int col = 0; col < tiles[0].length; col++) {
          if (bounds.intersects(getTileBounds(col, row))) {
            for (int i = 0; i < tiles[row][col].size(); i++) {
              Figure2 fig = (Figure2)tiles[row][col].get(i);
              if (fig.getHitBounds().intersects(bounds)) { 
                  pots.add(fig);
              }
            }
          }
        }
      }     
    }
		return pots;
	}

	/** Finds a selectable object, if any, at the given point. */
	@Override
	public final Figure2 findAt(Point p) {
		return null;
	}

	@Override
	public final Stroke getStroke() {
		// The stroke is built once and cached; createStroke clears the cache so a changed width or
		// fill setting takes effect on the next call.
		if (stroke == null) {
			if (isFillEnabled()) {
				stroke = new BasicStroke(strokeWidth);
			} else {
				float[] dash1 = { 3.0f };
				stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 3.0f, dash1, 0.0f);
			}
		}
		return stroke;
	}

	@Override
	protected final void createStroke() {
		stroke = null;
		getStroke();
	}

	public final Color getFillColor() {
		return fillColor;
	}

	public final Color getOutlineColor() {
		return outlineColor;
	}

	public final void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
	
	public final void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}
}
