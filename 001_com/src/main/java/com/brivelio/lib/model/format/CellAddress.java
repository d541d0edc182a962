/*
 * Holds a cell's row and column, which never change after construction, plus a type code kept in
 * 0..4 by both the constructor and setType.
 */
package com.brivelio.lib.model.format;

public final class CellAddress
{

    private int row = 0;

    private int column = 0;

    private int type    = 0;

    public CellAddress()
    {
    }

    public CellAddress(int row, int col, int type)
    {
        this.row    = row;
        this.column = col;
        // The mask keeps 0..7 and modulo 5 folds 5, 6 and 7 to 0, 1 and 2; negatives also end up
        // in range, so -1 becomes 2.
        this.type   = (type & 0x07) % 5;
    }

    public final int getRow()
    {
        return row;
    }

    public final int getColumn()
    {
        return column;
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int id)
    {
        this.type = (id & 0x07) % 5;
    }

}
