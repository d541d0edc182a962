// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tiled image: the layout lives in the protected fields, the pixels come from {@link #getTile}.
 * Equality is identity.
 */
public abstract class PlanarImage implements RenderedImage {
	protected int minX, minY, width, height, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight;
	protected SampleModel sampleModel;
	protected ColorModel colorModel;
	private final Vector<Object> sources = new Vector<Object>();
	private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

	protected PlanarImage() {
	}

	/** Takes every layout field from the image. */
	protected final void setLayout(RenderedImage im) {
		minX = im.getMinX();
		minY = im.getMinY();
		width = im.getWidth();
		height = im.getHeight();
		tileGridXOffset = im.getTileGridXOffset();
		tileGridYOffset = im.getTileGridYOffset();
		tileWidth = im.getTileWidth();
		tileHeight = im.getTileHeight();
		sampleModel = im.getSampleModel();
		colorModel = im.getColorModel();
	}

	final void addSource(Object source) {
		sources.add(source);
	}

	/** The image itself when it is a PlanarImage, else a view of it. */
	public static PlanarImage wrapRenderedImage(RenderedImage im) {
		// A null image gives null here, unlike JAI, which throws IllegalArgumentException.
		if (im == null || im instanceof PlanarImage)
			return (PlanarImage) im;
		return new PlanarImage() {
			{
				setLayout(im);
				addSource(im);
			}

			public Raster getTile(int tx, int ty) {
				return im.getTile(tx, ty);
			}
		};
	}

	/** A grey or colour model that fits a component sample model, null for other models. */
	public static ColorModel createColorModel(SampleModel sm) {
		return RasterFactory.createComponentColorModel(sm);
	}

	public abstract Raster getTile(int tileX, int tileY);

	public int getMinX() { return minX; }
	public int getMinY() { return minY; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getTileWidth() { return tileWidth; }
	public int getTileHeight() { return tileHeight; }
	public int getTileGridXOffset() { return tileGridXOffset; }
	public int getTileGridYOffset() { return tileGridYOffset; }
	public SampleModel getSampleModel() { return sampleModel; }
	public ColorModel getColorModel() { return colorModel; }

	public Rectangle getBounds() {
		return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
	}

	public int XToTileX(int x) {
		return Math.floorDiv(x - getTileGridXOffset(), getTileWidth());
	}

	public int YToTileY(int y) {
		return Math.floorDiv(y - getTileGridYOffset(), getTileHeight());
	}

	public int tileXToX(int tx) {
		return tx * getTileWidth() + getTileGridXOffset();
	}

	public int tileYToY(int ty) {
		return ty * getTileHeight() + getTileGridYOffset();
	}

	public int getMinTileX() { return XToTileX(getMinX()); }
	public int getMinTileY() { return YToTileY(getMinY()); }
	public int getMaxTileX() { return XToTileX(getMinX() + getWidth() - 1); }
	public int getMaxTileY() { return YToTileY(getMinY() + getHeight() - 1); }
	public int getNumXTiles() { return getMaxTileX() - getMinTileX() + 1; }
	public int getNumYTiles() { return getMaxTileY() - getMinTileY() + 1; }

	/** The part of the tile that lies inside the image. */
	public Rectangle getTileRect(int tx, int ty) {
		return getBounds().intersection(new Rectangle(tileXToX(tx), tileYToY(ty), getTileWidth(), getTileHeight()));
	}

	/** Computes every tile now. */
	public Raster[] getTiles() {
		Raster[] tiles = new Raster[getNumXTiles() * getNumYTiles()];
		int i = 0;
		for (int ty = getMinTileY(); ty <= getMaxTileY(); ty++)
			for (int tx = getMinTileX(); tx <= getMaxTileX(); tx++)
				tiles[i++] = getTile(tx, ty);
		return tiles;
	}

	/** The image that holds the pixels: this one, or for an operation node its result. */
	public PlanarImage getRendering() {
		return this;
	}

	public Raster getData() {
		return getData(getBounds());
	}

	public Raster getData(Rectangle rect) {
		Rectangle r = rect == null ? getBounds() : rect;
		WritableRaster wr = Raster.createWritableRaster(getSampleModel().createCompatibleSampleModel(r.width, r.height),
				new Point(r.x, r.y));
		return copyData(wr);
	}

	public WritableRaster copyData(WritableRaster raster) {
		if (raster == null)
			return (WritableRaster) getData();
		Rectangle r = raster.getBounds().intersection(getBounds());
		if (r.isEmpty())
			return raster;
		for (int ty = YToTileY(r.y); ty <= YToTileY(r.y + r.height - 1); ty++)
			for (int tx = XToTileX(r.x); tx <= XToTileX(r.x + r.width - 1); tx++) {
				Raster tile = getTile(tx, ty);
				Rectangle part = r.intersection(tile.getBounds());
				if (!part.isEmpty())
					raster.setRect(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
			}
		return raster;
	}

	/** A copy of the pixels as they are now. */
	public PlanarImage createSnapshot() {
		// This always copies; JAI returns the image itself unless it is writable.
		return new TiledImage(this, getTileWidth(), getTileHeight());
	}

	/** The sources in order: images, or anything else an operation was given. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Vector getSources() {
		return sources;
	}

	public int getNumSources() {
		return getSources().size();
	}

	public PlanarImage getSourceImage(int index) {
		return wrapRenderedImage((RenderedImage) getSources().get(index));
	}

	public Object getProperty(String name) {
		Object value = properties.get(name.toLowerCase());
		return value == null ? Image.UndefinedProperty : value;
	}

	public void setProperty(String name, Object value) {
		properties.put(name.toLowerCase(), value);
	}

	public String[] getPropertyNames() {
		return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
	}

	/** Lets go of cached pixels; the image computes them again when asked. */
	public void dispose() {
	}
}
