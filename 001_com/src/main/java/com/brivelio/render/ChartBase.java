/*
 * Common base for chart renderers that keeps a data-present flag and a colour pattern, and
 * prepares sortable table data when data is set. hasData recomputes the flag on every call through
 * updateHasData, which subclasses override with their own rule.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.TableStyle;
import com.a.a.d.SortableTableModel;
import com.a.a.d.TableDataSource;
import com.example.drawing.ChartPanel;
import com.a.a.b.paint.Pattern;

public abstract class ChartBase extends ChartElement {
  /** rendering flag */
  transient boolean hasData = false;
  /** Colour pattern for the data elements */
  transient Pattern colorMapper;

  public ChartBase(UltraChart chartOptions, ChartPanel chartDisplay) {
    super(chartOptions, chartDisplay);
  }

  // ---------------------------------------------------------- Public Methods

  /**
   * Sets the colour pattern used for the data elements.
   */
  public final void setColorMapper(final Pattern colorMap) {
    colorMapper = colorMap;
  }

  public void setData(final TableDataSource chartData) {
    super.setData(chartData);
    // For a SortableTableModel, the row order is reset to the source order and the column indexes
    // are rebuilt.
    if (data instanceof SortableTableModel) {
      SortableTableModel dataModel = (SortableTableModel) data;
      TableStyle option = (TableStyle) context.getOptions(8);
      dataModel.clearIndexes();
      // row starts at -1 and is pre-incremented, so the body sees 0 to rows-1 and the row >= 0
      // test always holds; every source row is added once, in order.
      for (int row = -1, rows = dataModel.getSource().getRowCount2(); ++row < rows; ) {
        if (row >= 0) {
          dataModel.addAltRow(row);
        }
      }
      int colcount = dataModel.getSource().getColumnCount2();
      // sortMode is 3 when chartOptions has 14 entries and 2 otherwise.
      dataModel.sortMode = ((chartOptions.size() == 14) ? 3 : 2);
      int userSetSortRow = dataModel.getSortColumn();
      if (userSetSortRow >= 0) {
        // A sort column whose computed type differs from sortMode is cleared to -1 on the model.
        if (dataModel.sortMode != dataModel.computeColumnType(userSetSortRow)) {
          dataModel.setSortColumn(userSetSortRow = -1);
        }
      }
      int sortColumn = userSetSortRow;
      for (int col = -1; ++col < colcount; ) {
        if (col >= 0) {
          // Every other column of type 1 gets a row index; the sort column is skipped.
          if (col == sortColumn) continue;
          if (dataModel.computeColumnType(col) == 1) {
            dataModel.addRowIndex(col, true);
          }
        }
      }
    }
  }

  /**
   * Updates rendering flag
   */
  void updateHasData() {
    // The base rule needs at least one row and one column.
    hasData = data.getColumnCount2() > 0 && data.getRowCount2() > 0;
  }

  /**
   * Updates and returns the rendering flag
   */
  public final boolean hasData() {
    updateHasData();
    return hasData;
  }
}
