/*
 * Keeps a grid of GridCell objects, each holding two lists of Blob measurements.
 * replaceMeasurement uses a blob's bounds to find the 512-pixel tiles it spans and swaps in a
 * replacement wherever the old blob was listed. drainMeasurements collects each distinct blob from
 * every cell and empties all lists. getCell gives range-checked access to one cell, taking the
 * column first.
 */
package com.norvinor.operator.background;

import com.norvinor.measure.Blob;

import java.awt.Rectangle;
import java.util.ArrayList;

public final class CellGrid
{

    public CellGrid(int columns, int rows)
    {
        // The outer index is the row, so cells[0].length is the column count used by the other
        // methods.
        cells = new GridCell[rows][columns];
        for(int row = 0; row < rows; row++)
        {
            for(int column = 0; column < columns; column++)
                cells[row][column] = new GridCell();

        }

    }

    public final ArrayList<Blob> drainMeasurements()
    {
        // A blob spanning several tiles sits in each of their lists, so contains drops repeats;
        // the result keeps first-seen order, row by row.
        ArrayList blobs = new ArrayList();
        int rows;
        if((rows = cells.length) == 0)
            return blobs;
        else
        {
            int columns = cells[0].length;
            for(int row = 0; row < rows; row++)
            {
                for(int column = 0; column < columns; column++)
                {
                    GridCell gridcell;
                    int count = (gridcell = cells[row][column]).getFirstMeasures().size();
                    for(int n = 0; n < count; n++)
                    {
                        Blob measurement = (Blob)gridcell.getFirstMeasures().get(n);
                        if(!blobs.contains(measurement))
                            blobs.add(measurement);
                    }

                    // Each list is emptied right after it is read, so a second drain returns
                    // nothing unless blobs were added in between.
                    gridcell.getFirstMeasures().removeAllElements();
                    count = gridcell.getSecondMeasures().size();
                    for(int n = 0; n < count; n++)
                    {
                        Blob measurement = (Blob)gridcell.getSecondMeasures().get(n);
                        if(!blobs.contains(measurement))
                            blobs.add(measurement);
                    }

                    gridcell.getSecondMeasures().removeAllElements();
                }

            }

            return blobs;
        }
    }

    public final void replaceMeasurement(Blob measurement, Blob replacement)
    {
        if(cells.length < 1)
            return;
        // cells cover 512 x 512 pixel tiles
        Rectangle rectangle;
        int startColumn = (rectangle = measurement.getBounds()).x / 512;
        int startRow = rectangle.y / 512;
        // The last covered pixel is x + width - 1, so a blob at x 500 with width 24 covers pixels
        // 500 to 523 and columns 0 to 1; the increments below make the end indices exclusive.
        int endColumn = (rectangle.x + rectangle.width - 1) / 512;
        int endRow = (rectangle.y + rectangle.height - 1) / 512;
        endColumn++;
        endRow++;
        // Blobs reaching past the last row or column are left unchanged in every cell.
        if(endRow <= cells.length && endColumn <= cells[0].length)
        {
            int row = startRow;
            do
            {
                if(row >= endRow)
                    break;
                for(int column = startColumn; column < endColumn; column++)
                {
                    GridCell gridcell;
                    // The replacement goes only into lists that held the old blob, so it ends up
                    // in the same cells and lists.
                    if((gridcell = cells[row][column]).getFirstMeasures().removeElement(measurement))
                        gridcell.addFirstMeasure(replacement);
                    if(gridcell.getSecondMeasures().removeElement(measurement))
                        gridcell.addSecondMeasure(replacement);
                }

                row++;
            } while(true);
            return;
        } else
        {
            return;
        }
    }

    public final GridCell getCell(int column, int row)
    {
        // Out-of-range coordinates give null instead of throwing.
        if(column < 0 || row < 0 || column >= cells[0].length || row >= cells.length)
            return null;
        else
            return cells[row][column];
    }

    private GridCell cells[][];
}
