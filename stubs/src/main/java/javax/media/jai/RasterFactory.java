// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/** Makes sample models, colour models and rasters. */
public final class RasterFactory {
	private RasterFactory() {
	}

	public static ComponentColorModel createComponentColorModel(int dataType, ColorSpace colorSpace, boolean hasAlpha,
			boolean isAlphaPremultiplied, int transparency) {
		return new ComponentColorModel(colorSpace, hasAlpha, isAlphaPremultiplied, transparency, dataType);
	}

	public static SampleModel createPixelInterleavedSampleModel(int dataType, int width, int height, int numBands) {
		int[] offsets = new int[numBands];
		for (int b = 0; b < numBands; b++)
			offsets[b] = b;
		return new PixelInterleavedSampleModel(dataType, width, height, numBands, width * numBands, offsets);
	}

	public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location) {
		return Raster.createWritableRaster(sampleModel, dataBuffer, location);
	}

	/** Grey for 1 or 2 bands, sRGB for 3 or 4 (the last band alpha when even), null otherwise. */
	static ColorModel createComponentColorModel(SampleModel sm) {
		int n = sm.getNumBands();
		if (!(sm instanceof ComponentSampleModel) || n > 4)
			return null;
		boolean alpha = n == 2 || n == 4;
		return createComponentColorModel(sm.getDataType(),
				ColorSpace.getInstance(n < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB), alpha, false,
				alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
	}

	/** One bit a pixel. */
	static SampleModel binarySampleModel(int width, int height) {
		return new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);
	}

	/** Black for 0, white for 1. */
	static IndexColorModel binaryColorModel() {
		byte[] levels = { 0, (byte) 255 };
		return new IndexColorModel(1, 2, levels, levels, levels);
	}
}
