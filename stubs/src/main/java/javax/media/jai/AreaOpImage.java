// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

/**
 * An image whose pixels each come from a neighbourhood of the source: the source raster handed to
 * computeRect covers the destination rectangle grown by the pads, filled past the image edges by
 * the border extender (edge copy when none is given).
 */
public abstract class AreaOpImage extends OpImage {
	private final BorderExtender extender;
	private final int leftPadding, rightPadding, topPadding, bottomPadding;

	public AreaOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources,
			BorderExtender extender, int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
		super(vector(source), layout, configuration);
		// A null extender gives edge copy here; JAI instead shrinks the destination by the pads
		// and extends nothing.
		this.extender = extender != null ? extender : BorderExtender.createInstance(BorderExtender.BORDER_COPY);
		this.leftPadding = leftPadding;
		this.rightPadding = rightPadding;
		this.topPadding = topPadding;
		this.bottomPadding = bottomPadding;
	}

	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		return new Rectangle(destRect.x - leftPadding, destRect.y - topPadding,
				destRect.width + leftPadding + rightPadding, destRect.height + topPadding + bottomPadding);
	}

	Raster getSourceData(int index, Rectangle rect) {
		PlanarImage src = getSourceImage(index);
		WritableRaster r = Raster.createWritableRaster(
				src.getSampleModel().createCompatibleSampleModel(rect.width, rect.height), new Point(rect.x, rect.y));
		src.copyData(r);
		extender.extend(r, src);
		return r;
	}
}
