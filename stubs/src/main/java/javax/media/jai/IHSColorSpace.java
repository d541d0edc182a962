// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.color.ColorSpace;

/**
 * Intensity, hue, saturation: I = (R+G+B)/3, H the angle of the colour on the colour circle in
 * radians (0 to 2 pi, 0 at red), S = 1 - min(R,G,B)/I.
 */
public final class IHSColorSpace extends ColorSpace {
	private static final IHSColorSpace INSTANCE = new IHSColorSpace();
	private static final double TWO_PI = 2 * Math.PI;
	private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	private IHSColorSpace() {
		// JAI's IHSColorSpace extends ColorSpaceJAI; this one extends ColorSpace directly, so it
		// has no raster conversion methods.
		super(TYPE_HSV, 3);
	}

	public static IHSColorSpace getInstance() {
		return INSTANCE;
	}

	public float[] fromRGB(float[] rgb) {
		double r = rgb[0], g = rgb[1], b = rgb[2];
		double i = (r + g + b) / 3;
		double min = Math.min(r, Math.min(g, b));
		double s = i <= 0 ? 0 : 1 - min / i;
		double num = 0.5 * ((r - g) + (r - b)), den = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b));
		double h = den <= 1e-12 ? 0 : Math.acos(Math.max(-1, Math.min(1, num / den)));
		if (b > g)
			h = TWO_PI - h;
		return new float[] { (float) i, (float) (h % TWO_PI), (float) s };
	}

	public float[] toRGB(float[] ihs) {
		double i = ihs[0], h = ihs[1] % TWO_PI, s = ihs[2];
		if (h < 0)
			h += TWO_PI;
		int sector = (int) (h / (TWO_PI / 3)) % 3;
		double a = h - sector * TWO_PI / 3;
		double x = i * (1 - s), y = i * (1 + s * Math.cos(a) / Math.cos(Math.PI / 3 - a)), z = 3 * i - x - y;
		double[] rgb = sector == 0 ? new double[] { y, z, x } : sector == 1 ? new double[] { x, y, z } : new double[] { z, x, y };
		float[] out = new float[3];
		for (int k = 0; k < 3; k++)
			out[k] = (float) Math.max(0, Math.min(1, rgb[k]));
		return out;
	}

	public float[] toCIEXYZ(float[] ihs) {
		return SRGB.toCIEXYZ(toRGB(ihs));
	}

	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(SRGB.fromCIEXYZ(xyz));
	}

	public float getMaxValue(int component) {
		return component == 1 ? (float) TWO_PI : 1f;
	}
}
