/*
 * Draws one filled polygon per row, like an area chart. Each numeric cell becomes a handle at x by
 * column and y by value, and two extra handles close the shape along the baseline. Stroke style
 * indices cycle between bounds taken from the SpacingStyle2 in option 14, and each row accumulates
 * a weight in negativeChecks. Polygons are then added from the highest weight down, with fill
 * alpha reduced for later ones when the margin sets a fade. The value range comes from the data
 * itself, not from chartOptions.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.lib.model.format.CellAddress;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.SpacingStyle2;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.PolygonShape;

import java.awt.Color;
import java.awt.Point;

public final class StackedBarRenderer
  extends ChartBase
{
  public StackedBarRenderer(UltraChart context, ChartPanel panel)
  {
    super(context, panel);
  }
  
  public final void render(ShapeList shapes)
  {
    StackedBarRenderer chart = this;
    SpacingStyle2 spacing = (SpacingStyle2)context.getOptions(14);
    Point topLeft = chart.bounds.getLocation();
    Point bottomRight = new Point(chart.bounds.x + chart.bounds.width, chart.bounds.y + chart.bounds.height);
    
    int rows = chart.data.getRowCount2();
    int columns = chart.data.getColumnCount2();
    // Empty tables add no shapes.
    if ((rows < 1) || (columns < 1)) {
      return;
    }
    double minValue = chart.data.getMinValue();
    double maxValue = chart.data.getMaxValue();
    double baseline = 0.0D;
    if (maxValue < 0.0D)
    {
      baseline = maxValue;
    }
    else if (minValue > 0.0D)
    {
      baseline = minValue;
    }
    else
    {
      baseline = 0.0D;
    }
    int styleStart = spacing.getRight();
    int styleEnd = spacing.getBottom();
    int gap = spacing.getGap();
    // A gap of 0 or less sets both bounds to -1; a start of 0 fixes end at 0; a start of 1 runs to
    // 10 from spacing.seed; other starts and ends are clamped to 2..10.
    if (gap <= 0)
    {
      styleEnd = styleStart = -1;
    }
    else if (styleStart == 0)
    {
      styleEnd = styleStart;
    }
    else if (styleStart == 1)
    {
      styleEnd = 10;
    }
    else
    {
      if (styleStart < 2) {
        styleStart = 2;
      }
      if (styleStart > 10) {
        styleStart = 10;
      }
      if (styleEnd < 2) {
        styleEnd = 2;
      }
      if (styleEnd > 10) {
        styleEnd = 10;
      }
    }
    int styleIndex = styleStart;
    
    if (styleStart == 1)
    {
      styleStart = 2;
      styleIndex = spacing.seed;
    }
    boolean locked = spacing.isLocked();
    PolygonShape[] polygons = new PolygonShape[rows];
    double[] negativeChecks = new double[rows];
    
    // previous is declared outside the row loop, so it carries the prior row's last value into the
    // next row.
    double previous = 0.0D;
    
    // lastColumn is at least 1, so the x range 0..lastColumn never collapses to a point for a
    // single column.
    int lastColumn = columns - 1;
    if (lastColumn <= 0) {
      lastColumn = 1;
    }
    for (int row = 0; row < rows; row++)
    {
      negativeChecks[row] = 0.0D;
      int count = 0;
      
      // Two spare slots hold the baseline handles that close the polygon.
      HandleShape[] handles = new HandleShape[columns + 2];
      for (int column = 0; column < columns; column++)
      {
        double value = AbstractTableData.toDouble(chart.data.getValueAt2(row, column));
        if (value == value)
        {
          // Damp the weight when the sign changes against the previous value
          if ((previous >= 0.0D ? 1 : 0) != (value >= 0.0D ? 1 : 0)) {
            // For example, previous 6 followed by value -3 changes sign, so previous becomes -2;
            // negative values subtract previous, which adds 2 to the weight.
            previous = value * 2.0D / 3.0D;
          } else {
            previous = value;
          }
          negativeChecks[row] += (value > 0.0D ? previous : -previous);
          
          handles[(count++)] = new HandleShape(RendererBase.toPoint(0.0D, lastColumn, minValue, maxValue, topLeft, bottomRight, column, value), locked);
          Color fillColor = chart.colorMapper.colorAt(row, column);
          handles[(count - 1)].fillColor = fillColor;
          handles[(count - 1)].strokeColor = chart.colorMapper.getOutlineColor();
          handles[(count - 1)].row = row;
          handles[(count - 1)].column = column;
          handles[(count - 1)].hittable = true;
        }
      }
      if (count != 0)
      {
        // When NaN cells were skipped, the handles are copied into a shorter array that still
        // keeps the two closing slots.
        if (count < columns)
        {
          HandleShape[] trimmed = new HandleShape[count + 2];
          for (int k = count; k-- > 0;) {
            trimmed[k] = handles[k];
          }
          handles = trimmed;
        }
        // Close the polygon along the baseline
        handles[count] = new HandleShape(RendererBase.toPoint(0.0D, lastColumn, minValue, maxValue, topLeft, bottomRight, lastColumn, baseline));
        
        handles[(count + 1)] = new HandleShape(RendererBase.toPoint(0.0D, lastColumn, minValue, maxValue, topLeft, bottomRight, 0.0D, baseline));
        
        PolygonShape polygon = new PolygonShape(handles);
        polygon.thickness = spacing.getTop();
        polygon.stroke = new CellAddress(styleIndex, gap, spacing.getLeft());
        polygon.strokeColor = chart.colorMapper.getOutlineColor();
        polygons[row] = polygon;
        // With start above end the index steps up, wraps to start at end and to 2 past 10; with
        // start below end it wraps past end to start; with equal bounds it stays fixed.
        if (styleStart > styleEnd)
        {
          styleIndex++;
          if (styleIndex == styleEnd) {
            styleIndex = styleStart;
          } else if (styleIndex > 10) {
            styleIndex = 2;
          }
        }
        else if (styleStart < styleEnd)
        {
          styleIndex++;
          if (styleIndex > styleEnd) {
            styleIndex = styleStart;
          }
        }
      }
    }
    // The base alpha comes from the density of the GradientStyle in option 6.
    int alpha = ((GradientStyle)context.getOptions(6)).getDensity();
    // Fading needs at least two rows, since it divides by rows - 1.
    int fade = rows < 2 ? 0 : spacing.getMargin();
    int drawn = 0;
    if (rows == 1)
    {
      shapes.addShape(polygons[0]);
      return;
    }
    // Draw rows from the largest weight down, fading each following one
    for (;;)
    {
      // Each pass takes the highest weight above -1 and then marks it -1; the loop ends when no
      // weight exceeds -1.
      int best = -1;
      
      double bestWeight = -1.0D;
      for (int k = 0; k < rows; k++) {
        if (negativeChecks[k] > bestWeight)
        {
          best = k;
          bestWeight = negativeChecks[k];
        }
      }
      if (best < 0) {
        return;
      }
      if (polygons[best] != null)
      {
        if (fade > 0)
        {
          HandleShape[] polygonHandles = polygons[best].handles;
          for (int k = polygonHandles.length; k-- > 0;) {
            if (polygonHandles[k].fillColor != null)
            {
              Color fillColor = polygonHandles[k].fillColor;
              // For example, alpha 200, fade 50 and 3 rows give 200, 150 and 100 for the first
              // three polygons drawn.
              int fadedAlpha = alpha * (100 - drawn * fade / (rows - 1)) / 100;
              polygonHandles[k].fillColor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), fadedAlpha);
            }
          }
          // drawn advances only when fading is on, and only handles that have a fill colour are
          // faded.
          drawn++;
        }
        shapes.addShape(polygons[best]);
      }
      negativeChecks[best] = -1.0D;
    }
  }
}
