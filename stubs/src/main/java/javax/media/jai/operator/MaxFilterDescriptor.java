// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shapes of the "maxfilter" operation. */
public final class MaxFilterDescriptor {
	public static final MaxFilterShape MAX_MASK_SQUARE = new MaxFilterShape("SQUARE");
	public static final MaxFilterShape MAX_MASK_SQUARE_SEPARABLE = new MaxFilterShape("SQUARE_SEPARABLE");
	public static final MaxFilterShape MAX_MASK_PLUS = new MaxFilterShape("PLUS");
	public static final MaxFilterShape MAX_MASK_X = new MaxFilterShape("X");

	private MaxFilterDescriptor() {
	}
}
