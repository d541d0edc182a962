/*
 * Stores values and labels in int arrays sized at construction. The int getters return those
 * arrays themselves, and the short getters return narrowed copies.
 */
package com.norvinor.operator.background;

/** Edge buffer storing its values and labels as arrays of integers. */
public final class IndexedCell extends EdgeBuffer {
    public IndexedCell(int valuesBufferSize, int labelsBufferSize) {
        this.values = new int[valuesBufferSize];
        this.labels = new int[labelsBufferSize];
    }

    /**
     * Returns the last element of values, not its index. A zero-length values array makes this
     * throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public final int getEnd(){
        return values[values.length - 1];
    }

    @Override
    public final int getStart(){
        return values[0];
    }

    @Override
    public final int[] getValues() {
        return values;
    }

    @Override
    public final int[] getLabels() {
        return labels;
    }

    @Override
    public final short[] getValuesAsShorts() {
        return intsToShorts(values);
    }

    @Override
    public final short[] getLabelsAsShorts() {
        return intsToShorts(labels);
    }

    private int[] values;
    private int[] labels;
}
