/*
 * Plots table rows as points, with x and y taken from two columns chosen by style options. Rows
 * can also be grouped into series by the distinct values of a category column. render pads both
 * value ranges and maps each usable row to a HandleShape. It then bundles each series into a
 * TextShape drawn with a symbol or a character, and adds a connecting curve when the style asks
 * for one. collectCategories sets seriesCount and useRowNames as side effects, and render reads
 * both right after calling it.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.TextStyle;
import com.a.a.d.AbstractTableData;
import com.a.a.d.SortableTableModel;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.CurveShape;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.TextShape;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Scatter chart: one column for x, one for y, and optionally a category
 * column that splits the points into series.
 */

public final class ScatterPlot extends ChartBase {
  /**
   * Rebuilt on every render with one slot per series; a series that gets no points leaves its slot
   * null.
   */
  String[] seriesNames;
  int seriesCount=1;
  /**
   * Together with symbolCount, makes getSymbolIndex cycle through the nine indices 2 to 10.
   */
  private int symbolBase = 2;
  private int symbolCount = 9;
  /**
   * Cleared by collectCategories as soon as a category value is not a String, after which series
   * are named "Series #n".
   */
  private boolean useRowNames = true;


  public ScatterPlot(UltraChart _context, ChartPanel _container) {
    super(_context, _container);
  }


  public final ChartElement getOptions() {
    return context.getOptions(18);
  }


  final void updateHasData() {
    // Only the column count is checked; a table with no rows still counts as having data.
    hasData = data.getColumnCount2() >= 2;
  }

  public final String getTitle() {
    return "Scatter Chart should have at least 1 row and 2 numeric columns";
  }


  public final void render(ShapeList list) {
    super.render(list);
    int rows = data.getRowCount2();
    int columns = data.getColumnCount2();
    if (columns < 2) return;

    TextStyle style2 = (TextStyle)getOptions();
    int colX = style2.getTabSize();
    int colY = style2.getStepSize();
    int wrapCol = style2.getLineSpacing();
    boolean wrap = style2.isWrapped();
    // the category column must differ from the x and y columns
    if (wrap && (wrapCol == ChartDefaults.defaultOrder) && (wrapCol == colX || wrapCol == colY)) {
      wrapCol--;
      if (wrapCol < 0) wrapCol += 2;
      while (wrapCol == colX || wrapCol == colY) wrapCol++;
    }
    // Column indices are mapped through findAltRow before the range check; out-of-range results
    // fall back to columns 0 and 1.
    if (data instanceof SortableTableModel) {
      colX = ((SortableTableModel) data).findAltRow(colX);
      colY = ((SortableTableModel) data).findAltRow(colY);
    }
    if (colX < 0 || colX >= columns) colX = 0;
    if (colY < 0 || colY >= columns) colY = 1;
    if (wrapCol < 0) wrapCol = 0;
    double minX = data.getColumnMin(colX);
    double maxX = data.getColumnMax(colX);
    double minY = data.getColumnMin(colY);
    double maxY = data.getColumnMax(colY);
    double excess, range, bottom, top;
    double range2, excess2, bottom2, top2;

    // widen each range by 5% on both sides
    range = Math.abs(maxX - minX);
    // On a zero range only max is nudged and excess stays 0, so x=4 for every row gives bottom 4
    // and top 4.1. A range of 0 to 200 gives an excess of 10, so the axis runs from -10 to 210.
    if (range == 0) maxX = minX + 0.1;
    excess = range * 5 / 100;
    top = maxX + excess;
    bottom = minX - excess;

    range2 = Math.abs(maxY - minY);
    if (range2 == 0) maxY = minY + 0.1;
    excess2 = range2 * 5 / 100;
    top2 = maxY + excess2;
    bottom2 = minY - excess2;

    Point p = new Point(bounds.x, bounds.y);
    Point p2 = new Point(bounds.x + bounds.width, bounds.y + bounds.height);

    Enumeration enum2 = null;
    if (wrap) enum2 = collectCategories(rows, wrapCol);
    // With no categories, or only one, the single series is named after the y column header.
    if (enum2 == null || seriesCount < 2) {
      // fewer than 2 categories: plot a single series
      seriesCount = 1;
      wrap = false;
      useRowNames = true;
    }
    int symSize = style2.getOffset();
    if (symSize <= 0 ) {
      // When the style gives no size, the default is 15 under 25 rows, 10 under 100 rows and 5
      // otherwise.
      symSize = (rows < 25) ? 15 : (rows < 100) ? 10 : 5;
    }
    String str;
    boolean fill = style2.isFilled() || !style2.isJustified();
    seriesNames = new String[seriesCount];
    HandleShape[] hands = null;
    for (int u = 0; u < seriesCount; u++) {
      // Spreads series colors across the column count; for example, 3 series over 6 columns use 0,
      // 2 and 4.
      int color = u * columns / seriesCount;
      if (wrap) {
        // Series follow the Hashtable key order, which is not sorted.
        if (!enum2.hasMoreElements()) break;
        str = (String) enum2.nextElement();
      }
      else {
        str = data.getColumnHeader(colY);
        if (str == null) str = "Col " + colY;
      }
      hands = new HandleShape[rows];
      int tabo = 0;
      for (int x = 0; x < rows; x++) {

        if (wrap) {
          // In category mode, a row is drawn only in the series whose name equals its category
          // string, so rows with a null category are never plotted.
          Object o = (data instanceof SortableTableModel) ? ((SortableTableModel) data).getAltValueAt(x, wrapCol) : data.getValueAt2(x, wrapCol);
          if ((o == null) || !str.equals(String.valueOf(o))) continue;
        }
        Object o = data.getValueAt2(x, colX);
        double v1 = AbstractTableData.toDouble(o);
        // Only NaN differs from itself, so a row whose x or y converts to NaN is left out.
        if (v1 != v1) continue; // no data point

        o = data.getValueAt2(x, colY);
        double v2 = AbstractTableData.toDouble(o);
        if (v2 != v2) continue; // no data point

        hands[tabo] = new HandleShape(RendererBase.mapBounds(bottom, top, bottom2, top2, p, p2, v1, v2), fill);

        hands[tabo].row = x;
        hands[tabo].column = colX;
        hands[tabo].hittable = true;
        hands[tabo].fillColor = colorMapper.colorAt(x, color);
        hands[tabo].strokeColor = colorMapper.getOutlineColor();
        tabo++;
      }
      // An empty series adds no shape and keeps its name slot null.
      if (tabo == 0) continue;
      // Copies into an exact-length array so the TextShape receives no null handles.
      if (tabo < rows) {
        HandleShape[] hands2 = new HandleShape[tabo];
        while (--tabo >= 0) {
          hands2[tabo] = hands[tabo];
        }
        hands = hands2;
      }
      seriesNames[u] = useRowNames ? str : "Series #" + (u + 1);
      int symIndex = getSymbolIndex(u);
      // Symbol index 0 means markers are drawn as a character from the style font, shifted by the
      // series number; otherwise a symbol of symSize is used.
      TextShape s = (symIndex == 0) ? new TextShape(hands, style2.getFont(),(char)( u+  style2.getSymbol())) : new TextShape(hands,symIndex,symSize);

      s.fillColor = colorMapper.colorAt(u, color);
      s.strokeColor = colorMapper.getOutlineColor();
      // A justified style links the points in row order with a curve once a series has at least
      // two points.
      if (style2.isJustified() && s.handles.length > 1) {
        list.addShape(new CurveShape(s.handles, s.strokeColor));
      }
      list.addShape(s);
    }
  }

  // counts the distinct values of the category column and returns them
  private Enumeration collectCategories(int rows, int wrapCol) {
    // Counts occurrences of each value, though only the number of distinct keys is used afterward.
    Hashtable categories = new Hashtable();
    String str;
    for (int x = 0; x < rows; x++) {
      Object o = (data instanceof SortableTableModel) ? ((SortableTableModel) data).getAltValueAt(x, wrapCol) : data.getValueAt2(x, wrapCol);
      if (o == null) {
        continue;
      }
      if (!(o instanceof String)) useRowNames = false;
      str = String.valueOf(o);
      if (categories.containsKey(str)) {
        categories.put(str, new Integer(((Integer) categories.get(str)).intValue() + 1));
      }
      else {
        categories.put(str, new Integer(1));
      }
    }
    // The side effect sets seriesCount; if every category value is null, the count is 0 and null
    // is returned.
    seriesCount = categories.size();
    if (seriesCount == 0) {
      return null;
    }
    return categories.keys();
  }

  /**
   * A style value of 0 turns symbols off. Otherwise the value is rotated by the series number
   * within 2 to 10; with a style value of 5, series 3 gets 8 and series 7 gets 3.
   */
  final int getSymbolIndex(int u) {
    TextStyle style2 = (TextStyle) getOptions();
    int val = style2.getLineCount();
    if (val == 0) return val;
    val = symbolBase + ((val - symbolBase) + u) % symbolCount;
    return val;
  }

}
