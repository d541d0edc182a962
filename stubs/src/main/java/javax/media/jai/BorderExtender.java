// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

/** Fills the part of a raster outside an image: with zeros, or with the nearest edge pixel. */
public class BorderExtender {
	public static final int BORDER_ZERO = 0;
	public static final int BORDER_COPY = 2;
	private final int type;

	private BorderExtender(int type) {
		this.type = type;
	}

	public static BorderExtender createInstance(int type) {
		// Only zero and copy are accepted here; JAI also offers constant, reflect and wrap.
		if (type != BORDER_ZERO && type != BORDER_COPY)
			throw new IllegalArgumentException("border type " + type);
		return new BorderExtender(type);
	}

	/** The raster already holds the image's pixels where the two overlap. */
	void extend(WritableRaster raster, PlanarImage im) {
		Rectangle r = raster.getBounds(), in = r.intersection(im.getBounds());
		if (in.isEmpty() || in.equals(r))
			return;
		int[] px = new int[raster.getNumBands()], zero = new int[px.length];
		for (int y = r.y; y < r.y + r.height; y++)
			for (int x = r.x; x < r.x + r.width; x++)
				if (!in.contains(x, y)) {
					int sx = Math.max(in.x, Math.min(x, in.x + in.width - 1));
					int sy = Math.max(in.y, Math.min(y, in.y + in.height - 1));
					raster.setPixel(x, y, type == BORDER_COPY ? raster.getPixel(sx, sy, px) : zero);
				}
	}
}
