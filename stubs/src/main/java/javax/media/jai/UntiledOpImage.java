// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/** An image made of a single tile, computed once from the whole sources by computeImage. */
public abstract class UntiledOpImage extends OpImage {
	/** Kept for the image's life: computing it again could repeat the subclass's side effects. */
	private Raster image;

	public UntiledOpImage(RenderedImage source, Map configuration, ImageLayout layout) {
		this(vector(source), configuration, layout);
	}

	public UntiledOpImage(Vector sources, Map configuration, ImageLayout layout) {
		super(sources, layout, configuration);
		tileGridXOffset = minX;
		tileGridYOffset = minY;
		setTiling(width, height, sampleModel);
	}

	public synchronized Raster getTile(int tx, int ty) {
		if (image == null)
			image = super.getTile(tx, ty);
		return image;
	}

	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		return getSourceImage(sourceIndex).getBounds();
	}

	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		computeImage(sources, dest, destRect);
	}

	/** Computes the whole image: dest and destRect cover all of it. */
	protected abstract void computeImage(Raster[] sources, WritableRaster dest, Rectangle destRect);
}
