package com.norvinor.segmentation;

import java.awt.Rectangle;

/** The Interface MaskConsumer. */
public interface MaskConsumer
{
    /**
     * On mask.
     *
     * @param mask
     *            the mask
     * @param regionOffset
     *            the region offset
     */
    void onMask(int[][] mask, Rectangle regionOffset);
}
