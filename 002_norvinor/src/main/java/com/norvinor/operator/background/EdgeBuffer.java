/*
 * Defines an abstract buffer holding a sequence of values and a parallel sequence of labels, each
 * readable as an int array or a short array. Subclasses choose how to store them and can use the
 * static helpers here to convert between representations. Every helper allocates and returns a new
 * array of the same length as its input.
 */
package com.norvinor.operator.background;

public abstract class EdgeBuffer {
    public abstract int[] getValues();
    public abstract int[] getLabels();

    public abstract short[] getValuesAsShorts();
    public abstract short[] getLabelsAsShorts();

    /** Index which marks the end of the sequence. */
    public abstract int getEnd();
    /** Index which marks the start of the sequence. */
    public abstract int getStart();

    /**
     * Each true becomes 1 and each false becomes 0.
     */
    protected static int[] booleansToInts(boolean[] booleans) {
        int[] ints = new int[booleans.length];
        for(int i = 0; i < booleans.length; i++)
            if(booleans[i])
                ints[i] = 1;
            else
                ints[i] = 0;

        return ints;
    }

    protected static short[] booleansToShorts(boolean[] booleans) {
        short[] ints = new short[booleans.length];
        for(int i = 0; i < booleans.length; i++)
            if(booleans[i])
                ints[i] = 1;
            else
                ints[i] = 0;

        return ints;
    }

    /**
     * The mask reads each byte as unsigned, so (byte)-1 becomes 255 rather than -1.
     */
    protected static int[] bytesToInts(byte[] array) {
        int[] output = new int[array.length];

        for(int i = 0; i < output.length; i++)
            output[i] = array[i] & 0x000000FF;

        return output;
    }

    protected static short[] bytesToShorts(byte[] array) {
        short[] output = new short[array.length];

        for(int i = 0; i < output.length; i++)
            output[i] = (short)(array[i] & 0x000000FF);

        return output;
    }

    /**
     * The narrowing cast keeps only the low 16 bits, so 70000 becomes 4464.
     */
    protected static short[] intsToShorts(int[] array) {
        short[] output = new short[array.length];

        for(int i = 0; i < output.length; i++)
            output[i] = (short)array[i];

        return output;
    }

    /**
     * Widening sign-extends each short, so -1 stays -1.
     */
    protected static int[] shortsToInts(short[] array) {
        int[] output = new int[array.length];

        for(int i = 0; i < output.length; i++)
            output[i] = array[i];

        return output;
    }
}
