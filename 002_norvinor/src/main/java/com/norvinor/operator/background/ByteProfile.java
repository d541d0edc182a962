/*
 * Holds two byte arrays, a primary one served as values and a secondary one served as labels, and
 * returns them through the EdgeBuffer accessors as ints or shorts using the inherited bytesToInts
 * and bytesToShorts.
 */
package com.norvinor.operator.background;

public final class ByteProfile extends EdgeBuffer
{

    public ByteProfile(int primaryLength, int secondaryLength)
    {
        primary = new byte[primaryLength];
        secondary = new byte[secondaryLength];
    }

    @Override
    public final int getEnd()
    {
        // Masking with 0xff reads the byte as unsigned, so a stored -1 returns 255; a zero-length
        // primary array throws here.
        return primary[primary.length - 1] & 0xff;
    }

    @Override
    public final int getStart()
    {
        return primary[0] & 0xff;
    }

    @Override
    public final int[] getValues()
    {
        return bytesToInts(primary);
    }

    @Override
    public final int[] getLabels()
    {
        return bytesToInts(secondary);
    }

    @Override
    public final short[] getValuesAsShorts()
    {
        return bytesToShorts(primary);
    }

    @Override
    public final short[] getLabelsAsShorts()
    {
        return bytesToShorts(secondary);
    }

    private byte primary[];
    private byte secondary[];
}
