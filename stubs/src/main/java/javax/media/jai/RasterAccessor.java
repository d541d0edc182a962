// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Byte access to a rectangle of a raster. Byte component rasters are reached in place; any other
 * layout is copied into interleaved bytes (a 1-bit image one byte 0/1 per pixel), and
 * copyDataToRaster writes the copy back.
 */
public class RasterAccessor {
	private final Raster raster;
	private final Rectangle rect;
	private final int numBands;
	private final byte[][] data;
	private final int[] bandOffsets;
	private final int pixelStride, scanlineStride;
	private final boolean copy;
	private byte[] binary;

	/**
	 * Byte arrays only; JAI also gives short, int, float and double data in arrays of their own
	 * type.
	 */
	public RasterAccessor(Raster raster, Rectangle rect, RasterFormatTag tag, ColorModel cm) {
		this.raster = raster;
		this.rect = new Rectangle(rect);
		SampleModel sm = raster.getSampleModel();
		numBands = sm.getNumBands();
		data = new byte[numBands][];
		bandOffsets = new int[numBands];
		copy = !(sm instanceof ComponentSampleModel && sm.getDataType() == DataBuffer.TYPE_BYTE
				&& raster.getBounds().contains(rect));
		if (!copy) {
			ComponentSampleModel csm = (ComponentSampleModel) sm;
			DataBufferByte db = (DataBufferByte) raster.getDataBuffer();
			int x = rect.x - raster.getSampleModelTranslateX(), y = rect.y - raster.getSampleModelTranslateY();
			for (int b = 0; b < numBands; b++) {
				int bank = csm.getBankIndices()[b];
				data[b] = db.getData(bank);
				bandOffsets[b] = db.getOffsets()[bank] + csm.getOffset(x, y, b);
			}
			pixelStride = csm.getPixelStride();
			scanlineStride = csm.getScanlineStride();
		} else {
			pixelStride = numBands;
			scanlineStride = rect.width * numBands;
			int[] px = raster.getPixels(rect.x, rect.y, rect.width, rect.height, (int[]) null);
			byte[] bytes = new byte[px.length];
			for (int i = 0; i < px.length; i++)
				bytes[i] = (byte) Math.max(0, Math.min(255, px[i]));
			for (int b = 0; b < numBands; b++) {
				data[b] = bytes;
				bandOffsets[b] = b;
			}
		}
	}

	/** The data type handled here: any sample of at most 8 bits counts as byte. */
	public static int findCompatibleTag(SampleModel[] srcSampleModels, SampleModel dstSampleModel) {
		// Gives the bare data type; JAI's tag also records whether the data is copied.
		return dstSampleModel.getDataType();
	}

	public int getDataType() {
		return raster.getSampleModel().getDataType();
	}

	public int getWidth() { return rect.width; }
	public int getHeight() { return rect.height; }
	public int getNumBands() { return numBands; }
	public int[] getBandOffsets() { return bandOffsets; }
	public int getPixelStride() { return pixelStride; }
	public int getScanlineStride() { return scanlineStride; }
	public byte[][] getByteDataArrays() { return data; }
	public byte[] getByteDataArray(int band) { return data[band]; }

	/** True when the data is a copy that copyDataToRaster must write back. */
	public boolean isDataCopy() {
		return copy;
	}

	/** Byte data is always in range. */
	public void clampDataArrays() {
	}

	public void copyDataToRaster() {
		if (!copy || !(raster instanceof WritableRaster))
			return;
		byte[] bytes = data[0];
		int[] px = new int[bytes.length];
		boolean bit = raster.getSampleModel().getSampleSize(0) == 1;
		for (int i = 0; i < px.length; i++)
			px[i] = bit ? (bytes[i] != 0 ? 1 : 0) : bytes[i] & 0xff;
		((WritableRaster) raster).setPixels(rect.x, rect.y, rect.width, rect.height, px);
	}

	/** The rectangle of a 1-bit image packed 8 pixels a byte, each row starting on a byte. */
	public byte[] getBinaryDataArray() {
		if (binary == null) {
			int rowBytes = (rect.width + 7) / 8;
			binary = new byte[rowBytes * rect.height];
			for (int y = 0; y < rect.height; y++)
				for (int x = 0; x < rect.width; x++)
					if (data[0][bandOffsets[0] + y * scanlineStride + x * pixelStride] != 0)
						binary[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
		}
		return binary;
	}

	/** Writes the packed data of getBinaryDataArray back into the raster. */
	public void copyBinaryDataToRaster() {
		int rowBytes = (rect.width + 7) / 8;
		int[] px = new int[rect.width * rect.height];
		for (int y = 0; y < rect.height; y++)
			for (int x = 0; x < rect.width; x++)
				px[y * rect.width + x] = (binary[y * rowBytes + x / 8] >> (7 - x % 8)) & 1;
		((WritableRaster) raster).setPixels(rect.x, rect.y, rect.width, rect.height, px);
	}
}
