// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

/** The wished-for layout of an operation's result; only the fields that were set count. */
public class ImageLayout {
	/**
	 * JAI also has setters for the origin, size and tile grid; here only the constructors set
	 * those fields.
	 */
	static final int MIN_X = 0, MIN_Y = 1, WIDTH = 2, HEIGHT = 3, GRID_X = 4, GRID_Y = 5, TILE_W = 6, TILE_H = 7;
	private final int[] values = new int[8];
	private final boolean[] set = new boolean[8];
	private SampleModel sampleModel;
	private ColorModel colorModel;

	public ImageLayout() {
	}

	public ImageLayout(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
			int tileWidth, int tileHeight, SampleModel sampleModel, ColorModel colorModel) {
		int[] v = { minX, minY, width, height, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight };
		for (int i = 0; i < v.length; i++)
			set(i, v[i]);
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
	}

	public ImageLayout(RenderedImage im) {
		this(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight(), im.getTileGridXOffset(),
				im.getTileGridYOffset(), im.getTileWidth(), im.getTileHeight(), im.getSampleModel(), im.getColorModel());
	}

	private ImageLayout set(int field, int value) {
		values[field] = value;
		set[field] = true;
		return this;
	}

	/** The field's value, or the fallback when it was not set. */
	final int get(int field, int fallback) {
		return set[field] ? values[field] : fallback;
	}

	public ImageLayout setTileWidth(int w) {
		return set(TILE_W, w);
	}

	public ImageLayout setTileHeight(int h) {
		return set(TILE_H, h);
	}

	public ImageLayout setSampleModel(SampleModel sm) {
		sampleModel = sm;
		return this;
	}

	public ImageLayout setColorModel(ColorModel cm) {
		colorModel = cm;
		return this;
	}

	final SampleModel getSampleModel() {
		return sampleModel;
	}

	final ColorModel getColorModel() {
		return colorModel;
	}
}
