// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/** A writable image whose pixels are held in memory, one raster for the whole image. */
public class TiledImage extends PlanarImage {
	private final WritableRaster raster;

	/** A blank image; the sample model gives the tile size. */
	public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
			SampleModel sampleModel, ColorModel colorModel) {
		this.minX = minX;
		this.minY = minY;
		this.width = width;
		this.height = height;
		this.tileGridXOffset = tileGridXOffset;
		this.tileGridYOffset = tileGridYOffset;
		this.tileWidth = sampleModel.getWidth();
		this.tileHeight = sampleModel.getHeight();
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
		raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height), new Point(minX, minY));
	}

	/** A copy of the source with the given tile size. */
	public TiledImage(RenderedImage source, int tileWidth, int tileHeight) {
		this(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight(), source.getTileGridXOffset(),
				source.getTileGridYOffset(), source.getSampleModel().createCompatibleSampleModel(tileWidth, tileHeight),
				source.getColorModel());
		// Copies every pixel at once; JAI's TiledImage defers the copy until tiles are first
		// requested.
		setData(source instanceof PlanarImage ? ((PlanarImage) source).getData() : source.getData());
	}

	/** An image over the raster's bounds holding the raster itself, tiles from its corner. */
	TiledImage(WritableRaster raster, ColorModel colorModel, int tileWidth, int tileHeight) {
		this.raster = raster;
		minX = tileGridXOffset = raster.getMinX();
		minY = tileGridYOffset = raster.getMinY();
		width = raster.getWidth();
		height = raster.getHeight();
		this.tileWidth = Math.max(1, tileWidth);
		this.tileHeight = Math.max(1, tileHeight);
		sampleModel = raster.getSampleModel().createCompatibleSampleModel(this.tileWidth, this.tileHeight);
		this.colorModel = colorModel;
	}

	public Raster getTile(int tx, int ty) {
		Rectangle r = getTileRect(tx, ty);
		return raster.createWritableChild(r.x, r.y, r.width, r.height, r.x, r.y, null);
	}

	/** Copies the raster's pixels where it overlaps the image. */
	public void setData(Raster r) {
		Rectangle part = r.getBounds().intersection(getBounds());
		if (!part.isEmpty())
			raster.setRect(r.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
	}

	/** Copies the source's pixels inside the ROI. */
	public void set(RenderedImage source, ROI roi) {
		Rectangle b = getBounds().intersection(new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(),
				source.getHeight()));
		if (b.isEmpty())
			return;
		Raster src = source.getData(b);
		for (Object o : roi.getAsRectangleList(b.x, b.y, b.width, b.height)) {
			Rectangle r = b.intersection((Rectangle) o);
			if (!r.isEmpty())
				raster.setRect(src.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null));
		}
	}

	/** Drawing goes straight into the pixels, in image coordinates. */
	public Graphics2D createGraphics() {
		WritableRaster origin = raster.createWritableTranslatedChild(0, 0);
		BufferedImage bi = new BufferedImage(getColorModel(), origin, getColorModel().isAlphaPremultiplied(),
				new Hashtable<Object, Object>());
		Graphics2D g = bi.createGraphics();
		g.translate(-minX, -minY);
		return g;
	}
}
