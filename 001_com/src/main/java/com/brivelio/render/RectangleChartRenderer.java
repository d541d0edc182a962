/*
 * Builds 3D boxes for a table inside the cube sized by ScaledRenderer, either stacked per row or
 * one box per cell. The choice follows the inverted flag of the RangeStyle from context option 13.
 * updateHasData and getTitle follow the same flag: they reject stacked data that crosses zero and
 * return the stacked error message. Values map to y between chartOptions.minValue and maxValue
 * over 0..size.coordY, rows map to z and columns to x. chartOptions.hovered reverses row order and
 * pendingUpdate reverses column order, which changes the order in which shapes are added.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.RangeStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.Line3DShape;
import com.example.drawing.shape.Point3;

public final class RectangleChartRenderer
  extends ScaledRenderer
{
  public RectangleChartRenderer(UltraChart context, ChartPanel panel)
  {
    super(context, panel);
  }
  
  private ChartElement getChartStyle()
  {
    return this.context.getOptions(13);
  }
  
  final void updateHasData()
  {
    super.updateHasData();
    RangeStyle style = (RangeStyle)this.context.getOptions(13);
    if (style.isInverted()) {
      if ((this.data.getMinValue() < 0.0D) && (this.data.getMaxValue() > 0.0D)) {
        this.hasData = false;
      }
    }
  }
  
  public final String getTitle()
  {
    RangeStyle style = (RangeStyle)this.context.getOptions(13);
    if (style.isInverted()) {
      return ChartDefaults.stackedErrorMessage;
    }
    return super.getTitle();
  }
  
  public final void render(ShapeList shapes)
  {
    // super.render adds the bounding BoxShape first, so it precedes every bar in the list.
    super.render(shapes);
    RangeStyle style = (RangeStyle)getChartStyle();
    if (style.isInverted())
    {
      RectangleChartRenderer chart = this;
      
      RangeStyle stackStyle = (RangeStyle)getChartStyle();
      // A step of 1 scales each row so its total fills the range.
      int step = stackStyle.getStep();
      int rows = chart.data.getRowCount2();
      int columns = chart.data.getColumnCount2();
      double minValue = chart.chartOptions.minValue;
      double maxValue = chart.chartOptions.maxValue;
      // The style's min value serves as bar spacing and is clamped to 0..100.
      int spacing = stackStyle.getMinValue();
      if (spacing < 0) {
        spacing = 0;
      }
      if (spacing > 100) {
        spacing = 100;
      }
      double barDepth = RendererBase.barThickness(rows, rows, spacing, spacing, (int)chart.size.coordZ);
      
      // Padding centres the box in its row slot; for example, coordZ 300, 3 rows and barDepth 60
      // give (100-60)/2 = 20.
      double depthPadding = (chart.size.coordZ / rows - barDepth) / 2.0D;
      double widthPadding = depthPadding;
      // Width padding is capped at a third of coordX so stacked boxes keep some width; for
      // example, coordX 90 with padding 40 gives padding 30 and barWidth 30.
      if (depthPadding * 3.0D > chart.size.coordX) {
        widthPadding = chart.size.coordX / 3.0F;
      }
      double barWidth = chart.size.coordX - widthPadding * 2.0D;
      boolean negative = maxValue <= 0.0D;
      // Step 1 stacks every row to the full range
      if (step == 1) {
        if (negative) {
          maxValue = 0.0D;
        } else {
          minValue = 0.0D;
        }
      }
      // One array is reused per row; each slot is reset to null so a skipped column does not
      // re-add an earlier row's box.
      Line3DShape[] segments = new Line3DShape[columns];
      for (int index = 0; index < rows; index++)
      {
        int row = chart.chartOptions.hovered ? rows - 1 - index : index;
        
        double factor = 1.0D;
        if (step == 1)
        {
          double sum = ChartPanel.sumColumn(chart.data, row, columns);
          if (sum == 0.0D)
          {
            // Rows that sum to zero are skipped, since the factor divides by the sum.
            continue;
          }
          if (negative) {
            factor = minValue / sum;
          } else {
            factor = maxValue / sum;
          }
        }
        double total = 0.0D;
        for (int column = 0; column < columns; column++)
        {
          segments[column] = null;
          double start = total;
          double value = chart.data.getDoubleValue(row, column);
          if ((value == value) && (value != 0.0D))
          {
            total += value;
            // Totals outside the range skip the box but still advance total, keeping later boxes
            // stacked in place.
            if ((total < minValue) || (total > maxValue)) {
              continue;
            }
            if (start < minValue) {
              start = minValue;
            }
            if (start > maxValue) {
              start = maxValue;
            }
            // Position 0 is used for every column, so all boxes of a row share one x span and
            // differ only in y.
            double x1 = RendererBase.scale(0.0D, columns, -chart.size.coordX / 2.0F, chart.size.coordX / 2.0F, 0.0D) + widthPadding;
            
            double y1 = RendererBase.scale(minValue, maxValue, 0.0D, chart.size.coordY, start * factor);
            
            double z1 = RendererBase.scale(0.0D, rows, -chart.size.coordZ / 2.0F, chart.size.coordZ / 2.0F, row) + depthPadding;
            
            double x2 = x1 + barWidth;
            double y2 = RendererBase.scale(minValue, maxValue, 0.0D, chart.size.coordY, total * factor);
            
            double z2 = z1 + barDepth;
            // In a negative range start lies above total, so the corners are swapped to keep y1
            // below y2.
            if (negative)
            {
              double swap = y2;
              y2 = y1;
              y1 = swap;
            }
            Line3DShape segment = new Line3DShape(new Point3(x1, y1, z1), new Point3(x2, y2, z2), chart.colorMapper.colorAt(row, column), chart.colorMapper.getOutlineColor());
            
            segment.column = column;
            segment.row = row;
            segment.hittable = true;
            segments[column] = segment;
          }
        }
        // Boxes are added only after the whole row is built, so their order can be reversed:
        // pendingUpdate reverses it, and a negative range flips it again.
        for (int column = 0; column < columns; column++)
        {
          boolean reversed = chart.chartOptions.pendingUpdate;
          if (negative) {
            reversed = !reversed;
          }
          int target = reversed ? columns - 1 - column : column;
          if (segments[target] != null) {
            shapes.addShape(segments[target]);
          }
        }
      }
      return;
    }
    int rows = data.getRowCount2();
    int columns = data.getColumnCount2();
    double minValue = chartOptions.minValue;
    double maxValue = chartOptions.maxValue;
    
    int spacing = style.getMinValue();
    if (spacing < 0) {
      spacing = 0;
    }
    if (spacing > 100) {
      spacing = 100;
    }
    // Width and depth share one spacing, each sized by barThickness within its own axis.
    double barDepth = RendererBase.barThickness(rows, rows, spacing, spacing, (int)size.coordZ);
    double barWidth = RendererBase.barThickness(columns, columns, spacing, spacing, (int)size.coordX);
    
    // Padding centres each box in its column slot; for example, coordX 400, 4 columns and barWidth
    // 60 give 20.
    double widthPadding = (size.coordX / columns - barWidth) / 2.0D;
    double depthPadding = (size.coordZ / rows - barDepth) / 2.0D;
    
    // Boxes grow from the range edge nearest zero, or from 0 when the range spans it.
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
    for (int index = 0; index < rows; index++) {
      for (int columnIndex = 0; columnIndex < columns; columnIndex++)
      {
        int row = index;
        if (chartOptions.hovered) {
          row = rows - 1 - index;
        }
        int column = columnIndex;
        if (chartOptions.pendingUpdate) {
          column = columns - 1 - columnIndex;
        }
        Object value = data.getValueAt2(row, column);
        double number = AbstractTableData.toDouble(value);
        if (number == number)
        {
          double x1 = RendererBase.scale(0.0D, columns, -size.coordX / 2.0F, size.coordX / 2.0F, column) + widthPadding;
          
          double y1 = RendererBase.scale(minValue, maxValue, 0.0D, size.coordY, baseline);
          
          double z1 = (float)RendererBase.scale(0.0D, rows, -size.coordZ / 2.0F, size.coordZ / 2.0F, row) + depthPadding;
          
          double x2 = x1 + barWidth;
          
          double y2 = RendererBase.scale(minValue, maxValue, 0.0D, size.coordY, number);
          
          double z2 = z1 + barDepth;
          // The swap keeps y1 at the lower corner; flipped records that the value lies below the
          // baseline.
          if (y1 > y2)
          {
            double swap = y2;
            y2 = y1;
            y1 = swap;
          }
          Line3DShape chartLine = new Line3DShape(new Point3(x1, y1, z1), new Point3(x2, y2, z2), colorMapper.colorAt(row, column), colorMapper.getOutlineColor());
          
          chartLine.column = column;
          chartLine.row = row;
          chartLine.hittable = true;
          chartLine.flipped = (number < baseline);
          shapes.addShape(chartLine);
        }
      }
    }
  }
}
