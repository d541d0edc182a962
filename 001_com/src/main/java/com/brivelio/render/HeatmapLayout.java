package com.brivelio.render;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.RectangleShape;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Heat map: the table values are the nodes of a grid, the columns spread over the width and row 0
 * at the top. Each cell between four nodes is shaded from the colours of its corners, which run
 * between the pattern colours of the lowest and the highest value; missing values are
 * interpolated. A hit on a cell corner picks the value of that node.
 */
public final class HeatmapLayout extends ChartBase {

  public HeatmapLayout(UltraChart context, ChartPanel panel) {
    super(context, panel);
  }

  public final void render(ShapeList shapes) {
    super.render(shapes);
    int rows = data.getRowCount2();
    int columns = data.getColumnCount2();
    double min = data.getMinValue();
    double max = data.getMaxValue();
    // The two end colours come from the pattern's first and last cell. A value is placed between
    // them by its fraction of min..max: with 0..10, a value of 2.5 lies a quarter of the way to
    // high.
    Color low = colorMapper.colorAt(0, 0);
    Color high = colorMapper.colorAt(rows - 1, columns - 1);
    Color[][] colors = new Color[rows][columns];
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        double value = data.getDoubleValue(row, column);
        if (value != value) value = CellInterpolator.interpolate(data, row, column, rows, columns);
        // When all values are equal, the fraction is 0 rather than a division by zero, so every
        // node gets the low colour.
        colors[row][column] = ColorUtils.interpolate(low, high, (max == min) ? 0 : (value - min) / (max - min));
      }
    }
    // A single row or column still spans the whole area as one band of cells.
    int cellRows = Math.min(rows, Math.max(1, rows - 1));
    int cellColumns = Math.min(columns, Math.max(1, columns - 1));
    for (int row = 0; row < cellRows; row++) {
      // Multiplying before dividing lets the last edge land exactly on bounds.y + height, with no
      // gaps. A height of 100 in 3 cells gives edges 0, 33, 66, 100.
      int y0 = bounds.y + row * bounds.height / cellRows;
      int y1 = bounds.y + (row + 1) * bounds.height / cellRows;
      // With a single row, next stays 0, so the bottom corners repeat the top ones and the band
      // has one flat vertical colour.
      int next = Math.min(row + 1, rows - 1);
      for (int column = 0; column < cellColumns; column++) {
        int x0 = bounds.x + column * bounds.width / cellColumns;
        int x1 = bounds.x + (column + 1) * bounds.width / cellColumns;
        int right = Math.min(column + 1, columns - 1);
        // Border width 0 keeps the corner handles and draws no border; 3 levels of shading.
        RectangleShape cell = new RectangleShape(row, column, colors[row][column], colorMapper.getOutlineColor(), 0, 3);
        cell.bounds = new Rectangle(x0, y0, x1 - x0, y1 - y0);
        // Corner order is top-left, top-right, bottom-left, bottom-right.
        cell.gradientColors = new Color[] {colors[row][column], colors[row][right], colors[next][column], colors[next][right]};
        shapes.addShape(cell);
      }
    }
  }
}
