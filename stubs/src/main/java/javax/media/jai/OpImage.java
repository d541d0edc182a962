// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import com.sun.media.jai.util.SunTileCache;

import javax.media.jai.util.ImagingException;

/**
 * An image computed tile by tile from its sources by {@link #computeRect}. Computed tiles are kept
 * in the tile cache; an error while computing comes out as an {@link ImagingException} holding it.
 */
public abstract class OpImage extends PlanarImage {
	private final SunTileCache cache;

	/**
	 * JAI's constructor takes a fourth argument, cobbleSources; here each source always comes as
	 * one raster.
	 */
	protected OpImage(Vector<?> sources, ImageLayout layout, Map<?, ?> config) {
		PlanarImage src = null;
		for (Object s : sources) {
			PlanarImage p = s instanceof RenderedImage ? wrapRenderedImage((RenderedImage) s) : null;
			addSource(p);
			if (src == null)
				src = p;
		}
		ImageLayout l = layout != null ? layout : new ImageLayout();
		minX = l.get(ImageLayout.MIN_X, src == null ? 0 : src.getMinX());
		minY = l.get(ImageLayout.MIN_Y, src == null ? 0 : src.getMinY());
		width = l.get(ImageLayout.WIDTH, src == null ? 0 : src.getWidth());
		height = l.get(ImageLayout.HEIGHT, src == null ? 0 : src.getHeight());
		tileGridXOffset = l.get(ImageLayout.GRID_X, src == null ? minX : src.getTileGridXOffset());
		tileGridYOffset = l.get(ImageLayout.GRID_Y, src == null ? minY : src.getTileGridYOffset());
		tileWidth = l.get(ImageLayout.TILE_W, src == null ? width : src.getTileWidth());
		tileHeight = l.get(ImageLayout.TILE_H, src == null ? height : src.getTileHeight());
		colorModel = l.getColorModel() != null ? l.getColorModel()
				: l.getSampleModel() != null ? createColorModel(l.getSampleModel()) : src.getColorModel();
		setTiling(tileWidth, tileHeight, l.getSampleModel() != null ? l.getSampleModel() : src.getSampleModel());
		Object c = config instanceof RenderingHints ? config.get(JAI.KEY_TILE_CACHE) : null;
		cache = c instanceof SunTileCache ? (SunTileCache) c : (SunTileCache) JAI.getDefaultInstance().getTileCache();
	}

	static Vector<Object> vector(Object... sources) {
		Vector<Object> v = new Vector<Object>();
		for (Object s : sources)
			v.add(s);
		return v;
	}

	final void setTiling(int tw, int th, java.awt.image.SampleModel sm) {
		tileWidth = Math.max(1, tw);
		tileHeight = Math.max(1, th);
		sampleModel = sm.createCompatibleSampleModel(tileWidth, tileHeight);
	}

	public synchronized Raster getTile(int tx, int ty) {
		Raster tile = cache.getTile(this, tx, ty);
		if (tile == null) {
			try {
				tile = computeTile(tx, ty);
			} catch (ImagingException e) {
				throw e;
			} catch (RuntimeException | OutOfMemoryError e) {
				throw new ImagingException(e.getMessage(), e);
			}
			cache.add(this, tx, ty, tile);
		}
		return tile;
	}

	Raster computeTile(int tx, int ty) {
		Rectangle destRect = getTileRect(tx, ty);
		WritableRaster dest = Raster.createWritableRaster(
				sampleModel.createCompatibleSampleModel(destRect.width, destRect.height), new Point(destRect.x, destRect.y));
		Raster[] sources = new Raster[getNumSources()];
		for (int i = 0; i < sources.length; i++)
			if (getSources().get(i) != null)
				sources[i] = getSourceData(i, mapDestRect(destRect, i));
		computeRect(sources, dest, destRect);
		return dest;
	}

	/** The source's pixels over the rectangle, as far as the source reaches. */
	Raster getSourceData(int index, Rectangle rect) {
		PlanarImage src = getSourceImage(index);
		return src.getData(rect.intersection(src.getBounds()));
	}

	/** Computes the destination pixels of destRect from the source rasters. */
	protected abstract void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect);

	/** The source area that destRect is computed from. */
	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		// JAI leaves this abstract; here every source area defaults to the destination rectangle
		// itself.
		return new Rectangle(destRect);
	}

	/** One tag per source, then one for this image. */
	protected RasterFormatTag[] getFormatTags() {
		int n = getNumSources();
		RasterFormatTag[] tags = new RasterFormatTag[n + 1];
		for (int i = 0; i < n; i++)
			if (getSources().get(i) != null)
				tags[i] = new RasterFormatTag(getSourceImage(i).getSampleModel(), 0);
		tags[n] = new RasterFormatTag(getSampleModel(), 0);
		return tags;
	}

	public void dispose() {
		cache.removeTiles(this);
	}
}
