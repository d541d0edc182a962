// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.util.Map;
import java.util.Vector;

/** An image whose pixels each come from the same pixel of the sources. */
public abstract class PointOpImage extends OpImage {
	public PointOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources) {
		// cobbleSources is dropped here; JAI passes it on to OpImage.
		super(vector(source), layout, configuration);
	}

	public PointOpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources) {
		super(sources, layout, configuration);
	}
}
