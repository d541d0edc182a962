// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shapes of the "medianfilter" operation. */
public final class MedianFilterDescriptor {
	public static final MedianFilterShape MEDIAN_MASK_SQUARE = new MedianFilterShape("SQUARE");
	public static final MedianFilterShape MEDIAN_MASK_SQUARE_SEPARABLE = new MedianFilterShape("SQUARE_SEPARABLE");
	public static final MedianFilterShape MEDIAN_MASK_PLUS = new MedianFilterShape("PLUS");
	public static final MedianFilterShape MEDIAN_MASK_X = new MedianFilterShape("X");

	private MedianFilterDescriptor() {
	}
}
