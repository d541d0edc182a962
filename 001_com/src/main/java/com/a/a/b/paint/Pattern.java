package com.a.a.b.paint;

import com.a.a.d.TableDataSource;

import java.awt.Color;

/** Supplies colors for the cells of a data grid. */
public interface Pattern {
    /**
     * Implementations may return null when there is no outline.
     */
    Color getOutlineColor();
    Color colorAt(int col, int row);
    int getAlpha();
    void setGridSize(TableDataSource dataSource);
}
