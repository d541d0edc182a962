// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;

/** Unpacked byte samples of a rectangle, with their layout. */
public final class UnpackedImageData {
	public final Rectangle rect;
	public final int lineStride, pixelStride;
	public final int[] bandOffsets;
	private final byte[][] data;

	UnpackedImageData(Rectangle rect, byte[][] data, int lineStride, int pixelStride, int[] bandOffsets) {
		this.rect = rect;
		this.data = data;
		this.lineStride = lineStride;
		this.pixelStride = pixelStride;
		this.bandOffsets = bandOffsets;
	}

	/**
	 * Byte samples only; JAI's class also gives short, int, float and double data.
	 */
	public byte[][] getByteData() {
		return data;
	}
}
