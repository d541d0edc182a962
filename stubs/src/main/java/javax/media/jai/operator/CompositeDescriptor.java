// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** Values of the "composite" operation. */
public final class CompositeDescriptor {
	/** The result has no alpha band. */
	public static final Integer NO_DESTINATION_ALPHA = 0;

	private CompositeDescriptor() {
	}
}
