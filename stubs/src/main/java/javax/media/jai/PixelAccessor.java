// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/** Reads pixels of an image's rasters unpacked, one byte per sample. */
public final class PixelAccessor {
	public PixelAccessor(RenderedImage image) {
	}

	/** The rectangle's samples, each band in its own array, row after row with no gaps. */
	public UnpackedImageData getPixels(Raster raster, Rectangle rect, int type, boolean isDest) {
		int n = raster.getNumBands();
		byte[][] data = new byte[n][rect.width * rect.height];
		int[] samples = new int[rect.width * rect.height];
		for (int b = 0; b < n; b++) {
			raster.getSamples(rect.x, rect.y, rect.width, rect.height, b, samples);
			for (int i = 0; i < samples.length; i++)
				data[b][i] = (byte) samples[i];
		}
		return new UnpackedImageData(rect, data, rect.width, 1, new int[n]);
	}
}
