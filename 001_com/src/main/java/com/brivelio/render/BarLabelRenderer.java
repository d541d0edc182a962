/*
 * Draws horizontal bars for a table of values, as one stacked bar per row or as one bar per cell.
 * The choice depends on whether the TickStyle from context option 12 is visible. updateHasData and
 * getTitle read the same flag: when stacking is on and the data spans both signs, the chart is
 * marked as having no data and the title becomes the stacked error message. render lets ChartBase
 * draw first, then maps values along x between chartOptions.minValue and maxValue across bounds.
 * Bars are placed vertically with RendererBase.barPosition, and each rectangle takes its colours
 * from colorMapper and is tagged with its row, column and hittable.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.TickStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.RectangleShape;

import java.awt.Point;

public final class BarLabelRenderer
  extends ChartBase
{
  public BarLabelRenderer(UltraChart context, ChartPanel panel)
  {
    super(context, panel);
  }
  
  private ChartElement getLabelStyle()
  {
    return this.context.getOptions(12);
  }
  
  /**
   * Runs after the base check; with stacking on, data holding values both below and above zero
   * turns hasData off.
   */
  final void updateHasData()
  {
    super.updateHasData();
    TickStyle style = (TickStyle)this.context.getOptions(12);
    if (style.isVisible()) {
      if ((this.data.getMinValue() < 0.0D) && (this.data.getMaxValue() > 0.0D)) {
        this.hasData = false;
      }
    }
  }
  
  /**
   * Returns the stacked error message whenever stacking is on, whatever the data holds.
   */
  public final String getTitle()
  {
    TickStyle style = (TickStyle)this.context.getOptions(12);
    if (style.isVisible()) {
      return ChartDefaults.stackedErrorMessage;
    }
    return super.getTitle();
  }
  
  public final void render(ShapeList shapes)
  {
    super.render(shapes);
    TickStyle style = (TickStyle)getLabelStyle();
    if (style.isVisible())
    {
      BarLabelRenderer chart = this;
      
      TickStyle stackStyle = (TickStyle)getLabelStyle();
      // The style's offset serves as the stacking mode; 1 scales each row so that its total
      // reaches the end of the range.
      int mode = stackStyle.getOffset();
      int rows = chart.data.getRowCount2();
      int columns = chart.data.getColumnCount2();
      double minValue = chart.chartOptions.minValue;
      double maxValue = chart.chartOptions.maxValue;
      
      // Bar spacing is clamped to 0..100 before it reaches barPosition.
      int spacing = stackStyle.getMinorSize();
      if (spacing < 0) {
        spacing = 0;
      }
      if (spacing > 100) {
        spacing = 100;
      }
      
      // The baseline is the range edge nearest zero: maxValue for an all-negative range, minValue
      // for an all-positive one, else 0. For example, the range 5..50 gives 5.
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
      RendererBase.toValuePoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y), new Point(chart.bounds.x + chart.bounds.width, chart.bounds.y), baseline);
      
      // The result of the -1 call serves as each bar's height; the call with index rows, plus the
      // offset, sets the bottom reference from which each row's position is subtracted.
      int barHeight = RendererBase.barPosition(rows, 1, spacing, 0, chart.bounds.height, -1);
      int bottom = RendererBase.barPosition(rows, 1, spacing, 0, chart.bounds.height, rows)
          + (chart.bounds.y + (chart.bounds.height / rows * rows << 1) - chart.bounds.height - barHeight);
      boolean negative = maxValue <= 0.0D;
      // Mode 1 stacks every row to the full range
      if (mode == 1) {
        // Pinning the near end at zero makes stacks grow from zero; for example, the range -20..-5
        // becomes -20..0.
        if (negative) {
          maxValue = 0.0D;
        } else {
          minValue = 0.0D;
        }
      }
      
      for (int row = 0; row < rows; row++)
      {
        double factor = 1.0D;
        if (mode == 1)
        {
          // Rows that sum to zero are skipped, since the factor below divides by the sum.
          double sum = ChartPanel.sumColumn(chart.data, row, columns);
          if (sum == 0.0D)
          {
            continue;
          }
          if (negative) {
            // For example, maxValue 100 and a row sum of 40 give factor 2.5, so the row's last
            // segment ends at 100.
            factor = minValue / sum;
          } else {
            factor = maxValue / sum;
          }
        }
        double total = 0.0D;
        for (int column = 0; column < columns; column++)
        {
          double start = total;
          double value = chart.data.getDoubleValue(row, column);
          // value == value is false only for NaN, so NaN cells and zero cells add no segment.
          if ((value == value) && (value != 0.0D))
          {
            total += value;
            // A running total outside the range skips the segment but has already advanced total,
            // so later segments keep their stacked place.
            if ((total < minValue) || (total > maxValue)) {
              continue;
            }
            // Clamping start lets a segment that enters the range begin at its edge.
            if (start < minValue) {
              start = minValue;
            }
            if (start > maxValue) {
              start = maxValue;
            }
            Point p1 = RendererBase.toValuePoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y + chart.bounds.height), new Point(chart.bounds.x + chart.bounds.width, chart.bounds.y + chart.bounds.height), total * factor);
            
            Point p2 = RendererBase.toValuePoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y + chart.bounds.height), new Point(chart.bounds.x + chart.bounds.width, chart.bounds.y + chart.bounds.height), start * factor);
            
            // x comes from the scaled total (p1) and start (p2); y is replaced with this row's
            // slot below bottom.
            p1.y = (bottom - RendererBase.barPosition(rows, 1, spacing, 0, chart.bounds.height, row));
            RectangleShape rc = null;
            // Positive totals run rightward from start, and negative ones run from p1 to start, so
            // the width stays non-negative for a bar that grows away from zero.
            if (total > 0.0D) {
              rc = new RectangleShape(new Point(p2.x, p1.y), p1.x - p2.x, barHeight);
            } else {
              rc = new RectangleShape(p1, p2.x - p1.x, barHeight);
            }
            rc.strokeColor = chart.colorMapper.getOutlineColor();
            rc.fillColor = chart.colorMapper.colorAt(row, column);
            rc.row = row;
            rc.column = column;
            rc.hittable = true;
            shapes.addShape(rc);
          }
        }
      }
      return;
    }
    // Grouped path: minor and major sizes are each clamped to 0..100, and the tick size is raised
    // to at least the major size.
    int tickSize = style.getMinorSize();
    if (tickSize < 0) {
      tickSize = 0;
    }
    if (tickSize > 100) {
      tickSize = 100;
    }
    int majorSize = style.getMajorSize();
    if (majorSize < 0) {
      majorSize = 0;
    }
    if (majorSize > 100) {
      majorSize = 100;
    }
    if (majorSize > tickSize) {
      tickSize = majorSize;
    }
    int rows = data.getRowCount2();
    int columns = data.getColumnCount2();
    
    double minValue = chartOptions.minValue;
    double maxValue = chartOptions.maxValue;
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
    Point p0 = RendererBase.toValuePoint(minValue, maxValue, new Point(bounds.x, bounds.y), new Point(bounds.x + bounds.width, bounds.y), baseline);
    
    // Slots number columns*rows in groups of columns; the -1 and -3 selectors give the bar width
    // and the height used, with the full slot count, to find the starting y.
    int barWidth = RendererBase.barPosition(columns * rows, columns, tickSize, majorSize, bounds.height, -1);
    int height = RendererBase.barPosition(columns * rows, columns, tickSize, majorSize, bounds.height, -3);
    int baseCoord = RendererBase.barPosition(columns * rows, columns, tickSize, majorSize, bounds.height, columns * rows);
    int y = baseCoord + (bounds.y + bounds.height / rows * rows - height - barWidth);
    for (int row = 0; row < rows; row++)
    {
      for (int column = columns - 1; column >= 0; column--)
      {
        Object value = data.getValueAt2(row, column);
        double number = AbstractTableData.toDouble(value);
        if (number == number)
        {
          Point p1 = RendererBase.toValuePoint(minValue, maxValue, new Point(bounds.x, bounds.y + bounds.height), new Point(bounds.x + bounds.width, bounds.y + bounds.height), number);
          
          // Each cell sits in slot row*columns+column, measured up from y.
          p1.y = (y - RendererBase.barPosition(columns * rows, columns, tickSize, majorSize, bounds.height, row * columns + column));
          RectangleShape rc = null;
          if (number > 0.0D) {
            // Bars run from the baseline x (p0) to the value's x, on whichever side the value
            // lies.
            rc = new RectangleShape(new Point(p0.x, p1.y), p1.x - p0.x, barWidth);
          } else {
            rc = new RectangleShape(p1, p0.x - p1.x, barWidth);
          }
          rc.strokeColor = colorMapper.getOutlineColor();
          rc.fillColor = colorMapper.colorAt(row, column);
          rc.row = row;
          rc.column = column;
          rc.hittable = true;
          shapes.addShape(rc);
        }
      }
    }
  }
}
