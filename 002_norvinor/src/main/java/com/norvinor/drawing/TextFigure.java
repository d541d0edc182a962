/*
 * Rectangle figure holding a text label that serves as its Labeled text and its toString, with a
 * fixed order of 0. It can be built from plain text or from a RegionShape, whose position, size
 * and string it copies. Mouse handling wraps the default drag handler so that a click arriving
 * while dragging first notifies attachments.
 */
package com.norvinor.drawing;

import com.norvinor.segmentation.RegionShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * A figure that carries a text label. Its outline is drawn as a
 * dashed yellow and magenta line.
 */
public final class TextFigure extends RectangleFigure implements Labeled {
  private String label2;

  public TextFigure(String text) {
    super(1f, Color.white, false);
    this.label2 = text;
  }

  public TextFigure(RegionShape shape) {
    super(1f, Color.white, false);
    this.label2 = shape.toString();
    left = shape.x;
    top = shape.y;
    width = shape.width;
    height = shape.height;
    // Bounds are recomputed after the fields are set so hit testing and painting use the region's
    // rectangle.
    updateBounds();
  }

  /** Returns the rendering order of the label. */
  public final int getOrder() { return 0; }
  
  @Override
  public final void refresh() { }

  /**
   * Draws the outline as alternating yellow and magenta dashes.
   */
  @Override
  public final void paint(Graphics2D g) {
    Color color = g.getColor();
    Stroke oldStroke = g.getStroke();

    g.setPaint(Color.yellow);

    float[] dash1 = { 5.0f };
    g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 5.0f, dash1, 0.0f));

    g.draw(getShape2());
    g.setColor(Color.magenta);
    // The second dash pattern starts 5 units in, so magenta fills the gaps left by yellow.
    g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 5.0f, dash1, 5.0f));
    g.draw(getShape2());
    
    g.setColor(color);
    g.setStroke(oldStroke);
  }

  protected final class LabelMouseHandler extends Figure.DragHandler {
    private TextFigure owner = TextFigure.this;
    
    public LabelMouseHandler(boolean create, int pressID) {
      super(create, pressID);
    }

    @Override
    public final boolean onClick(MouseEvent e) {
      if (owner.dragging) {
        owner.notifyAttached();
      }
      return super.onClick(e);
    }
  }

  @Override
  protected final MouseTool createHandler(MouseEvent e, int pressID) {
    // A null event marks the handler as creating the figure.
    return new LabelMouseHandler(e == null, pressID);
  }

  public final String getText2() { return label2; }
  
  @Override
  public final String toString() { return label2; }  
  
  public final void setText3(String text) {
    this.label2 = text;
  }
}
