// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package com.sun.media.jai.util;

import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SampleModel;

/** Tests on image layouts. */
public final class ImageUtil {
	private ImageUtil() {
	}

	/** One band of one bit a pixel, packed. */
	public static boolean isBinary(SampleModel sm) {
		return sm instanceof MultiPixelPackedSampleModel && sm.getNumBands() == 1 && sm.getSampleSize(0) == 1;
	}
}
