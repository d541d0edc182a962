// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.AffineTransformOp;

/** How pixels between sample positions are computed: nearest, bilinear or bicubic. */
public class Interpolation implements java.io.Serializable {
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC_2 = 3;
	private final int type;

	Interpolation(int type) {
		this.type = type;
	}

	/** 0 nearest, 1 bilinear, 2 and 3 bicubic. */
	public static Interpolation getInstance(int type) {
		if (type < 0 || type > 3)
			throw new IllegalArgumentException("interpolation " + type);
		// JAI gives its own subclass for every type; here only bilinear has one.
		return type == INTERP_BILINEAR ? new InterpolationBilinear() : new Interpolation(type);
	}

	/** Samples across the kernel: 1 nearest, 2 bilinear, 4 bicubic. */
	public int getWidth() {
		return type == 0 ? 1 : type == 1 ? 2 : 4;
	}

	/** The matching AffineTransformOp type. */
	final int affineType() {
		return type == 0 ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR
				: type == 1 ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_BICUBIC;
	}
}
