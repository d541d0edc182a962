/*
 * Gives 3D renderers a cube-shaped size: updateLayout sets each side to the smaller of the
 * layout's width and height, and render adds a BoxShape of that cube with the panel's hitFlags.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.BoxShape;
import com.example.drawing.shape.Point3;

public class ScaledRenderer
  extends ChartBase
{
  public Point3 size = new Point3(1.0f, 1.0f, 1.0f);
  
  public ScaledRenderer(UltraChart context, ChartPanel panel)
  {
    super(context, panel);
  }
  
  final void updateLayout()
  {
    super.updateLayout();
    int side = Math.min(this.layoutBounds.width, this.layoutBounds.height);
    this.size = new Point3(side, side, side);
  }
  
  public void render(ShapeList shapes)
  {
    shapes.addShape(new BoxShape(this.layoutBounds, this.size, this.chartOptions.hitFlags));
  }
}
