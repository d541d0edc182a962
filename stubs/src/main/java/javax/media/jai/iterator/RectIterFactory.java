// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/** Makes rectangle iterators. */
public final class RectIterFactory {
	private RectIterFactory() {
	}

	/** Iterates over the part of the rectangle (the whole image when null) inside the image. */
	public static RectIter create(RenderedImage im, Rectangle bounds) {
		Rectangle r = new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
		if (bounds != null)
			r = r.intersection(bounds);
		// Snapshot taken at creation; JAI reads tiles as it walks.
		Raster data = r.isEmpty() ? null : im.getData(r);
		Rectangle area = r;
		return new RectIter() {
			int x, y, band;

			public void startBands() { band = 0; }
			public void startLines() { y = area.y; }
			public void startPixels() { x = area.x; }
			public void nextLine() { y++; }
			public void nextPixel() { x++; }
			public boolean finishedLines() { return data == null || y >= area.y + area.height; }
			public boolean finishedPixels() { return data == null || x >= area.x + area.width; }
			public int[] getPixel(int[] array) { return data.getPixel(x, y, array); }
			public int getSample() { return data.getSample(x, y, band); }
		};
	}
}
