// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** Values of the "transpose" operation. */
public final class TransposeDescriptor {
	/** Clockwise quarter turn. */
	public static final Integer ROTATE_90 = 4;

	private TransposeDescriptor() {
	}
}
