/*
 * Plots each table row as a bubble whose centre comes from two numeric columns and whose size
 * comes from a third, scaled into the chart bounds. updateHasData decides whether there is enough
 * numeric data. render reads the column choices, the shape kind and an optional colour-ramp column
 * from the options, then adds one shape per complete row to the display list. When the data is a
 * SortableTableModel, the configured columns are mapped through findAltRow, and all three fall
 * back to columns 0, 1 and 2 if any mapping fails.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.OffsetStyle;
import com.a.a.d.SortableTableModel;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.EllipseShape;
import com.example.drawing.shape.PolygonShape;
import com.example.drawing.shape.RectangleShape;
import com.example.drawing.shape.StyledShape;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public final class BubbleChart extends ChartBase {
  public BubbleChart(UltraChart chartOptions, ChartPanel chartDisplay) {
    super(chartOptions, chartDisplay);
  }

  public final ChartElement getOptions() {
    return context.getOptions(17);
  }

  /** {@inheritDoc} */
  final void updateHasData() {
    hasData = false;
    // With no rows the flag stays false, whatever the columns are.
    if (data.getRowCount2() < 1) return;
    // Needs at least three numeric columns
    int numCount = 0;
    // Counts numeric columns from the last one down and stops as soon as a third is found; for
    // example, four columns of which only two are numeric leave hasData false.
    for (int col = data.getColumnCount2(); --col >= 0; ) {
      if (data.isColumnNumeric(col) && (++numCount >= 3)) {
        hasData = true;
        return;
      }
    }
  }

  public final String getTitle() {
    return "Bubble Chart should include one row and three numeric columns";
  }

  // Charting Code
  /** {@inheritDoc} */
  public final void render(final ShapeList displayList) {
    super.render(displayList);
    // Extract bubble position data points and rendering properties
    OffsetStyle config = (OffsetStyle) getOptions();
    // The start, end and left offsets are used as the x, y and size column indices.
    int xColumn = config.getStartOffset();
    int yColumn = config.getEndOffset();
    int zColumn = config.getLeftOffset();
    if (data instanceof SortableTableModel) {
      SortableTableModel sortableModel = (SortableTableModel) data;
      // sortable column order vs offset
      xColumn = sortableModel.findAltRow(config.getStartOffset());
      yColumn = sortableModel.findAltRow(config.getEndOffset());
      zColumn = sortableModel.findAltRow(config.getLeftOffset());
      // default column 0,1,2
      if ((xColumn == -1) || (yColumn == -1) || (zColumn == -1)) {
        // If any of the three offsets has no mapped column, all three revert to the first three
        // columns together rather than mixing mapped and default indices.
        xColumn = 0;
        yColumn = 1;
        zColumn = 2;
      }
    }
    // Data minima and maxima
    double xMin = data.getColumnMin(xColumn);
    double xMax = data.getColumnMax(xColumn);
    double yMin = data.getColumnMin(yColumn);
    double yMax = data.getColumnMax(yColumn);
    double axzRange = Math.abs(data.getColumnMax(zColumn) - data.getColumnMin(zColumn));
    double azMin = data.getColumnMin(zColumn);
    // Pixel corners of the bounds, which projectPoint uses to map the data minima and maxima onto
    // the plotting area.
    Point pixelOrigin = bounds.getLocation();
    Point pixelTerminus = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
    // Draw bubbles
    int rowCount = data.getRowCount2();
    int colCount = data.getColumnCount2();
    StyledShape bubble = new StyledShape();
    double px; // x value of bubble
    double py; // y value of bubble
    double pz; // size value of bubble
    double maxBubbleRadius;
    // The largest bubble radius is a fifth of the shorter side of the bounds; for example, 400 by
    // 300 gives 60 pixels.
    if (getBounds().width < getBounds().height) {
      maxBubbleRadius = 0.2 * getBounds().width;
    } else {
      maxBubbleRadius = 0.2 * getBounds().height;
    }
    // These defaults stay unused when no step column is set, because the ramp branch below is then
    // never entered.
    double maxStepValue = 1;
    double minStepValue = 0;
    Color startRamp = null;
    Color endRamp = null;
    // Colour ramp for the optional step column
    if (config.getStepOffset() >= 0) {
      maxStepValue = data.getColumnMax(config.getStepOffset());
      minStepValue = data.getColumnMin(config.getStepOffset());
      startRamp = ((GradientStyle) context.getOptions(6)).getStartColor();
      endRamp = ((GradientStyle) context.getOptions(6)).getEndColor();
    }
    // Each comparison v == v is false only for NaN, so a row is skipped when its x, y or size
    // value converts to NaN; the && chain stops at the first missing value.
    for (int row = 0; row < rowCount; row++) {
      // Skip rows with a missing (NaN) value
      if (((px = AbstractTableData.toDouble(data.getValueAt2(row, xColumn))) == px)
          && ((py = AbstractTableData.toDouble(data.getValueAt2(row, yColumn))) == py)
          && ((pz = AbstractTableData.toDouble(data.getValueAt2(row, zColumn))) == pz)) {
        // Define bubble outline
        Point center = RendererBase.projectPoint(xMin, xMax, yMin, yMax, pixelOrigin, pixelTerminus, px, py);
        // The radius scales linearly from the smallest size value up to maxBubbleRadius and rounds
        // by adding 0.5: size 50 in a 0 to 100 range with a 60-pixel maximum gives 30.5, so 30.
        // Results below 3 are raised to 3, and equal sizes give 0/0 (NaN), which casts to 0 and so
        // also becomes 3.
        int radius = (int) (0.5 + ((pz - azMin) / axzRange) * maxBubbleRadius);
        if (radius < 3) {
          radius = 3;
        }
        // Create the bubble symbol (Shape)
        switch (config.getRightOffset()) {
          // Shape 1 is a circle of the computed radius, and shape 2 is a square of side 2 × radius
          // centred on the point.
          case 1:
            // Plot the bubbles (as ellipses)
            bubble = new EllipseShape(center, radius);
            break;
          case 2:
            bubble = new RectangleShape(new Rectangle(center.x - radius, center.y - radius, radius << 1, radius << 1));
            break;
          default:
            // Triangles are enlarged by 1 + radius/5 using integer division, so radius 10 becomes
            // 13.
            radius += 1 + (radius / 5);
            double angle = Math.PI / 6D;
            // The base corners sit 30 degrees off the horizontal: for radius 13, ox rounds 11.26
            // to 11 and oy rounds 6.5 to 7, with the apex at center.y minus radius.
            int ox = (int) ((radius * Math.cos(angle)) + 0.5);
            int oy = (int) ((radius * Math.sin(angle)) + 0.5);
            Point[] triangle = {
              new Point(center.x, center.y - radius),
              new Point(center.x + ox, center.y + oy),
              new Point(center.x - ox, center.y + oy) };
            // Shape 3 mirrors the triangle vertically: the apex moves to center.y + radius and
            // both base corners move to center.y - oy.
            if (config.getRightOffset() == 3) {
              triangle[0].y += radius + radius;
              triangle[1].y -= oy + oy;
              triangle[2].y -= oy + oy;
            }
            bubble = new PolygonShape(triangle);
            break;
        }
        if (config.getStepOffset() >= 0) {
          double pixelValue = data.getDoubleValue(row, config.getStepOffset());
          int alpha = colorMapper.getAlpha();
          double val = pixelValue;
          double min = minStepValue;
          double max = maxStepValue;
          Color cmax = endRamp;
          Color cmin = startRamp;
          // The ramp is quantised to ds steps, where ds is the floored RGB distance between the
          // two colours; v is the step reached by this row's value, and it is 0 when the column's
          // min equals its max.
          int dr = cmax.getRed() - cmin.getRed();
          int dg = cmax.getGreen() - cmin.getGreen();
          int db = cmax.getBlue() - cmin.getBlue();
          int ds = (int) Math.floor(Math.sqrt((dr * dr) + (dg * dg) + (db * db)));
          int v = (int) (ds * (max == min ? 0 : ((val - min) / (max - min))));
          // ds is raised to 1 only after v is computed, so identical ramp colours give v = 0 and
          // each channel stays at the start colour without a division by zero.
          if (ds == 0) {
            ds = 1;
          }
          // Each channel interpolates as start + v × delta / ds; from black to pure red (ds 255),
          // a value halfway along gives v 127 and red 127.
          int red = cmin.getRed() + ((v * (cmax.getRed() - cmin.getRed())) / ds);
          int green = cmin.getGreen() + ((v * (cmax.getGreen() - cmin.getGreen())) / ds);
          int blue = cmin.getBlue() + ((v * (cmax.getBlue() - cmin.getBlue())) / ds);
          // Clamping to 0..255 keeps the Color constructor from throwing IllegalArgumentException
          // when a value lies outside the column's min and max.
          red = red > 255 ? 255 : red;
          green = green > 255 ? 255 : green;
          blue = blue > 255 ? 255 : blue;
          red = red < 0 ? 0 : red;
          green = green < 0 ? 0 : green;
          blue = blue < 0 ? 0 : blue;
          // Alpha is taken from the colour pattern, so ramp colours keep its transparency.
          bubble.fillColor = new Color(red, green, blue, alpha);
        } else {
          // Without a step column, the fill comes from the colour pattern for this row and the
          // size column.
          bubble.fillColor = colorMapper.colorAt(row, zColumn);
        }
        bubble.strokeColor = colorMapper.getOutlineColor();
        // Each shape records the row and the size column it was drawn from.
        bubble.row = row;
        bubble.column = zColumn;
        bubble.hittable = true;
        displayList.addShape(bubble);
      }
    }
  }
}
