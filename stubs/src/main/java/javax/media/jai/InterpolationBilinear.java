// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** Bilinear interpolation. */
public final class InterpolationBilinear extends Interpolation {
	public InterpolationBilinear() {
		super(INTERP_BILINEAR);
	}
}
