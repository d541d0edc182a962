/*
 * Holds four int arrays: left and right are sized by rowCount, top and bottom by columnCount. The
 * getters return the arrays themselves, so callers fill and read them in place.
 */
package com.norvinor.operator.background;

public final class IndexTable
{

    public IndexTable(int rowCount, int columnCount)
    {
        left = new int[rowCount];
        right = new int[rowCount];
        top = new int[columnCount];
        bottom = new int[columnCount];
    }

    public final int[] getRightIndex()
    {
        return right;
    }

    public final int[] getTopIndex()
    {
        return top;
    }

    public final int[] getBottomIndex()
    {
        return bottom;
    }

    public final int[] getLeftIndex()
    {
        return left;
    }

    private int left[];
    private int right[];
    private int top[];
    private int bottom[];
}
