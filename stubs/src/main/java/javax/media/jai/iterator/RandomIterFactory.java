// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/** Makes random-access iterators that read the image tile by tile. */
public final class RandomIterFactory {
	private RandomIterFactory() {
	}

	public static RandomIter create(RenderedImage im, Rectangle bounds) {
		return new RandomIter() {
			Raster tile;

			public int[] getPixel(int x, int y, int[] array) {
				// Ignores bounds; JAI confines the iterator to them.
				if (tile == null || !tile.getBounds().contains(x, y))
					tile = im.getTile(Math.floorDiv(x - im.getTileGridXOffset(), im.getTileWidth()),
							Math.floorDiv(y - im.getTileGridYOffset(), im.getTileHeight()));
				return tile.getPixel(x, y, array);
			}

			public void done() {
				tile = null;
			}
		};
	}
}
