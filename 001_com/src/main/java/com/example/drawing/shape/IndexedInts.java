package com.example.drawing.shape;

/**
 * Holds a list of indices and a single index*/
public final class IndexedInts {
    public transient int[] values;
    public transient int index = -1;

    /**
     * The array is stored as given and is not copied.
     */
    public IndexedInts(int[] value, int index) {
        this.values = value;
        this.index = index;
    }

    public IndexedInts() {
    }
}
