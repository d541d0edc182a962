/*
 * Base for chart pieces: it holds the owning UltraChart, the ChartPanel with its range and flags,
 * the table data, and two rectangles. setBounds stores the area and calls updateLayout, which by
 * default copies bounds into a new layoutBounds and which subclasses override to derive sizes.
 * render draws nothing and getTitle returns a default message; both are for subclasses to replace.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.a.a.d.TableDataSource;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;

import java.awt.Rectangle;

public abstract class ChartElement
{
  private static String DEFAULT_TITLE = "Chart should have at least 1 row and 1 numeric column";
  
  /**
   * Elements start disabled until setEnabled is called.
   */
  private transient boolean enabled = false;
  transient TableDataSource data;
  transient Rectangle bounds = new Rectangle();
  
  transient Rectangle layoutBounds = new Rectangle();
  transient UltraChart context;
  transient ChartPanel chartOptions;
  
  public ChartElement(UltraChart context, ChartPanel panel)
  {
    this.chartOptions = panel;
    this.context = context;
  }
  
  public void render(ShapeList shapes) {}
  
  public void setBounds(Rectangle bounds)
  {
    // The rectangle is stored without copying; updateLayout must run after it so layoutBounds
    // matches.
    this.bounds = bounds;
    updateLayout();
  }
  
  public final void setBounds(int x, int y, int w, int h)
  {
    setBounds(new Rectangle(x, y, w, h));
  }
  
  public final Rectangle getBounds()
  {
    return this.bounds;
  }
  
  public final Rectangle getLayoutBounds()
  {
    return this.layoutBounds;
  }
  
  void updateLayout()
  {
    this.layoutBounds = new Rectangle(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
  }
  
  public void setData(TableDataSource data)
  {
    this.data = data;
  }
  
  public String getTitle()
  {
    return DEFAULT_TITLE;
  }
  
  public boolean isEnabled()
  {
    return this.enabled;
  }
  
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
