package com.brivelio.lib.model.point;

/**
 * One data point behind a hit shape: its row and column, the table value and the two headers.
 */
public final class PlotPoint {
    private final int row;
    private final int column;
    private final Object value;
    private final String itemLabel;
    private final String seriesLabel;

    /**
     * The row header is kept as the item label and the column header as the series label; the
     * value and both headers are stored as given, null included.
     */
    public PlotPoint(int row, int column, Object value, String rowHeader, String columnHeader) {
        this.row = row;
        this.column = column;
        this.value = value;
        this.itemLabel = rowHeader;
        this.seriesLabel = columnHeader;
    }

    public final int getRow() {
        return row;
    }

    public final int getColumn() {
        return column;
    }

    public final Object getValue() {
        return value;
    }

    /**
     * @return the row header of the point.
     */
    public final String getItemLabel() {
        return itemLabel;
    }

    /**
     * @return the column header of the point.
     */
    public final String getSeriesLabel() {
        return seriesLabel;
    }
}
