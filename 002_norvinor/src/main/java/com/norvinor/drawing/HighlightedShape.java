/*
 * Highlight figure whose overlay, once the shape is complete, is a solid white 2-pixel line with
 * black 3-on 3-off dashes drawn over it. Its repaint area grows with the stroke width.
 */
package com.norvinor.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Paints highlighting of a shape as a white outline overlaid with black dashes.
 */
public final class HighlightedShape extends FreehandShape {
  private static final long serialVersionUID = -4598193427257672035L;

  public HighlightedShape(float thickness, Color color) {
    super(thickness, color, false, true);
  }

  @Override
  public final void paintOverlay(Graphics2D g2) {
    if (complete) {
      g2.setPaint(Color.white);
      g2.setStroke(new BasicStroke(2.0f));
      g2.draw(getShape2());
      g2.setColor(Color.BLACK);
      g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 3.0f, new float[] { 3.0f }, 0.0f));
      g2.draw(getShape2());
    }
  }

  public final float[] getDashPattern() {
    return points;
  }

  @Override
  public final Rectangle getHitBounds() {
    Shape shape = getShape2();    
    // With no shape yet there are no hit bounds, so null is returned.
    if (shape == null) {
      return null;
    }
    Rectangle bounds = shape.getBounds();
    // Example: strokeWidth 3 gives margin 2, so shape bounds (10,10,20,20) become (9,9,26,26).
    int margin = (int) (strokeWidth / 2.0f) + 1;
    bounds.width += margin * 2 + 2;
    bounds.height += margin * 2 + 2;
    bounds.x -= margin - 1;
    bounds.y -= margin - 1;
    return bounds;
  }
  
  @Override
  public final void notifyBoundsChanged() {
    // Without a layer nothing is repainted.
    Layer l = getLayer();
    if (l != null) {
      l.repaintRegion(getHitBounds());
    }
  }  
}
