/*
 * Table model backed by a two-dimensional array. Rows come from the array length, headers and
 * column count from the name array, and one flag makes every cell either editable or read-only. A
 * null constructor argument keeps its default: an empty data array, or the two headers Parameter
 * and Value.
 */
package com.norvinor.mainlib.tools;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {
  private Object[][] data = new Object[0][];
  private String[] columnNames = new String[] {
      "Parameter", "Value"};
  private boolean cellEditable;

  public DataTableModel(String[] columnNames, Object[][] data) {
    this(columnNames, data, false);
  }

  public DataTableModel(String[] columnNames, Object[][] data,
                        boolean cellEditable) {
    if (columnNames != null) {
      this.columnNames = columnNames;
    }
    if (data != null) {
      this.data = data;
    }
    this.cellEditable = cellEditable;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return data.length;
  }

  @Override
  public String getColumnName(int col) {
    return columnNames[col];
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return cellEditable;
  }

  public Object getValueAt(int row, int col) {
    return data[row][col];
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Writes straight into the array that was passed to the constructor, then fires a cell update
    // so attached tables repaint that one cell.
    data[row][col] = value;
    fireTableCellUpdated(row, col);
  }

  /**
   * Reads row 0, so this throws on an empty table.
   */
  @Override
  public Class getColumnClass(int c) {
    return getValueAt(0, c) == null ? Object.class : getValueAt(0, c).getClass();
  }

}
