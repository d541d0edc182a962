// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shapes of the "minfilter" operation. */
public final class MinFilterDescriptor {
	public static final MinFilterShape MIN_MASK_SQUARE = new MinFilterShape("SQUARE");
	public static final MinFilterShape MIN_MASK_SQUARE_SEPARABLE = new MinFilterShape("SQUARE_SEPARABLE");
	public static final MinFilterShape MIN_MASK_PLUS = new MinFilterShape("PLUS");
	public static final MinFilterShape MIN_MASK_X = new MinFilterShape("X");

	private MinFilterDescriptor() {
	}
}
