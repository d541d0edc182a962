// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

/**
 * An image with the pixels of its source whose statistics properties are gathered over the ROI on
 * first request: createStatistics, then accumulateStatistics for every source tile the ROI meets.
 */
public abstract class StatisticsOpImage extends OpImage {
	/** Never null: the source bounds when no ROI is given. */
	protected ROI roi;
	protected int xStart, yStart, xPeriod, yPeriod;

	public StatisticsOpImage(RenderedImage source, ROI roi, int xStart, int yStart, int xPeriod, int yPeriod) {
		super(vector(source), null, null);
		this.roi = roi != null ? roi : new ROIShape(getSourceImage(0).getBounds());
		this.xStart = xStart;
		this.yStart = yStart;
		this.xPeriod = xPeriod;
		this.yPeriod = yPeriod;
	}

	protected abstract String[] getStatisticsNames();

	protected abstract Object createStatistics(String name);

	protected abstract void accumulateStatistics(String name, Raster source, Object stats);

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		dest.setRect(sources[0]);
	}

	public Object getProperty(String name) {
		Object value = super.getProperty(name);
		if (value != java.awt.Image.UndefinedProperty)
			return value;
		for (String statistic : getStatisticsNames())
			if (statistic.equalsIgnoreCase(name)) {
				Object stats = createStatistics(statistic);
				PlanarImage src = getSourceImage(0);
				for (int ty = src.getMinTileY(); ty <= src.getMaxTileY(); ty++)
					for (int tx = src.getMinTileX(); tx <= src.getMaxTileX(); tx++) {
						Rectangle r = src.getTileRect(tx, ty);
						if (roi.intersects(r))
							accumulateStatistics(statistic, src.getData(r), stats);
					}
				setProperty(statistic, stats);
				return stats;
			}
		return value;
	}
}
