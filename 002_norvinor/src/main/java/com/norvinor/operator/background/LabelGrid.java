/*
 * Keeps a height-by-width grid of EdgeBuffer cells, created per position by createCell, where the
 * mode chooses which subclass is built. The two export methods walk the grid and return a
 * two-element list. Its first entry is a labels array sized height by (width-1), and its second is
 * a values array sized (height-1) by width. So the labels of the last column and the values of the
 * last row are left out, and cells never created leave null entries.
 */
package com.norvinor.operator.background;

import java.util.ArrayList;
import java.util.List;

public final class LabelGrid {
    /** Grid of edge buffers, indexed [y][x]. */
    private EdgeBuffer[][] cells;

    /** Mode selecting the edge buffer implementation. */
    private int mode;


    /**
     * Later calls read cells[0], so width and height must both be at least 1.
     */
    public LabelGrid(int mode, int width, int height) {
        this.mode = mode;
        cells = new EdgeBuffer[height][width];
    }

    /**
     * An out-of-range position returns null and creates nothing. A valid position replaces any
     * cell already there.
     */
    public final EdgeBuffer createCell(int x, int y, int valuesSize, int labelsSize) {
        if(x < 0 || y < 0 || x >= cells[0].length || y >= cells.length)
            return null;

        // Mode 0 builds ByteLookupTable, 1 builds ByteProfile and 3 builds ShortLookupTable. Any
        // other mode, including 2, falls back to IndexedCell.
        switch(mode){
            case 0:
                cells[y][x] = new ByteLookupTable(valuesSize, labelsSize);
                break;
            case 1:
                cells[y][x] = new ByteProfile(valuesSize, labelsSize);
                break;
            case 3:
                cells[y][x] = new ShortLookupTable(valuesSize, labelsSize);
                break;
            default:
                cells[y][x] = new IndexedCell(valuesSize, labelsSize);
        }

        return cells[y][x];
    }

    public final EdgeBuffer getCell(int x, int y) {
        if(x < 0 || y < 0 || x >= cells[0].length || y >= cells.length)
            return null;
        return cells[y][x];
    }

    public final List packCellValues() {
        // With width 3 and height 2, for example, labels are kept for columns 0–1 of both rows and
        // values for row 0 across all three columns.
        byte[][][] cellLabels = new byte[cells.length][cells[0].length - 1][];
        byte[][][] cellValues = new byte[cells.length - 1][cells[0].length][];

        // Copy only the bytes of the cell values. Change their
        // representation to have a proper visualization.
        for(int i = 0; i < cells.length; i++){
            for(int j = 0; j < cells[0].length; j++){
                EdgeBuffer cell = cells[i][j];

                if(cell == null)
                    continue;

                if(j < cellLabels[0].length)
                    cellLabels[i][j] = quantizeToBytes(cell.getLabelsAsShorts());

                if(i < cellValues.length)
                    cellValues[i][j] = quantizeToBytes(cell.getValuesAsShorts());
            }
        }

        ArrayList output = new ArrayList(2);
        output.add(cellLabels);
        output.add(cellValues);

        return output;
    }

    public final List markListedCells(ArrayList<Integer> list) {
        boolean[][][] cellLabels = new boolean[cells.length][cells[0].length - 1][];
        boolean[][][] cellValues = new boolean[cells.length - 1][cells[0].length][];

        // Flag the entries of each cell whose value is in the list.
        for(int i = 0; i < cells.length; i++){
            for(int j = 0; j < cells[0].length; j++){
                EdgeBuffer cell = cells[i][j];
                if(cell == null)
                    continue;
                
                if(j < cellLabels[0].length)
                    cellLabels[i][j] = flagListedValues(cell.getLabels(), list);

                if(i < cellValues.length)
                    cellValues[i][j] = flagListedValues(cell.getValues(), list);
            }
        }

        ArrayList output = new ArrayList(2);
        output.add(cellLabels);
        output.add(cellValues);

        return output;
    }

    private static byte[] quantizeToBytes(short[] array) {
        byte[] output = new byte[array.length];

        // Pack gray levels to the interval 0-255.
        for(int i = 0; i < output.length; i++) {
            // This rounds each value to the nearest multiple of 41 and clamps the result to 255.
            // For example, 100 gives 120/41 = 2, 10455 gives 255, and 1 to 20 give 0, just as 0
            // does.
            int value = (array[i] == 0? 0 :((array[i] + 20) / 41));
            output[i] = (value > 255 ? (byte)255 : (byte)value);
        }

        return output;
    }

    private static boolean[] flagListedValues(int[] values, ArrayList<Integer> list) {
        boolean[] output = new boolean[values.length];
        for(int i = 0; i < values.length; i++){
            int value = values[i];
            // Zero is never flagged. list.contains boxes the int and searches linearly, once per
            // entry.
            if(value != 0 && list.contains(value))
                output[i] = true;
        }

        return output;
    }
}
