// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.SampleModel;

/** Names the layout of a raster for a {@link RasterAccessor}; the accessor reads the raster itself. */
public final class RasterFormatTag {
	/**
	 * Both arguments are ignored; JAI's tag keeps them for its getters.
	 */
	public RasterFormatTag(SampleModel sampleModel, int formatTagID) {
	}
}
