package com.norvinor.mainlib.tools;

import java.awt.Color;
import java.util.Random;

/**
 * Colour lookup tables of 3 rows (red, green, blue) by 256 entries, for the lookup operation.
 */
public final class ByteLutCollection {
	/**
	 * Entry i of each row is i times its factor, so grays is (i, i, i).
	 */
	public static final byte[][] grays = ramp(1, 1, 1);
	public static final byte[][] red = ramp(1, 0, 0);
	public static final byte[][] green = ramp(0, 1, 0);
	public static final byte[][] blue = ramp(0, 0, 1);
	public static final byte[][] redToYellow = new byte[3][256];
	public static final byte[][] fire = new byte[3][256];
	public static final byte[][] ice = new byte[3][256];
	public static final byte[][] hot = new byte[3][256];
	public static final byte[][] ihs = new byte[3][256];
	public static final byte[][] spectrum = new byte[3][256];
	public static final byte[][] rainbow1 = new byte[3][256];
	public static final byte[][] rainbow2 = new byte[3][256];
	public static final byte[][] rainbow3 = new byte[3][256];
	public static final byte[][] rainbow4 = new byte[3][256];
	/**
	 * A fixed seed gives the same colours on every run, unlike getLUT(14).
	 */
	public static final byte[][] multiColor = randomColors(new Random(1));

	/** Combo items; the index of each is the one getLUT takes, 0 meaning no table. */
	public static final Object[] LUT_COLLECTION = { "None", "Red", "Green", "Blue", "Red to yellow", "Fire", "Ice",
			"Hot", "Spectrum", "IHS", "Rainbow 1", "Rainbow 2", "Rainbow 3", "Rainbow 4", "MultiColor" };

	static {
		// Values outside 0..255 are clamped by set(). For fire, i = 200 gives (255, 208, 32) and i
		// = 32 gives (64, 0, 64). In ice, i = 100 gives (0, 45, 255), and hot is ice with red and
		// blue swapped. Spectrum's hue runs from 0.75 at entry 0 down to 0 at entry 255.
		// Rainbow2's hue goes round twice, since HSBtoRGB uses only the fractional part of the
		// hue. Rainbow3 ramps the brightness and rainbow4 the saturation.
		for (int i = 0; i < 256; i++) {
			set(redToYellow, i, 255, i, 0);
			set(fire, i, 2 * i, 2 * (i - 96), Math.max(4 * (i - 192), i < 64 ? 2 * i : 128 - 2 * i));
			set(ice, i, 3 * i - 510, 3 * i - 255, 3 * i);
			set(hot, i, 3 * i, 3 * i - 255, 3 * i - 510);
			set(ihs, i, Color.HSBtoRGB(i / 256f, 1f, 1f));
			set(spectrum, i, Color.HSBtoRGB(0.75f * (255 - i) / 255f, 1f, 1f));
			set(rainbow1, i, Color.HSBtoRGB(0.85f * i / 255f, 1f, 1f));
			set(rainbow2, i, Color.HSBtoRGB(2f * i / 256f, 1f, 1f));
			set(rainbow3, i, Color.HSBtoRGB(0.85f * i / 255f, 1f, i / 255f));
			set(rainbow4, i, Color.HSBtoRGB(0.85f * i / 255f, i / 255f, 1f));
		}
	}

	private ByteLutCollection() {
	}

	/** A new, modifiable copy of the grey ramp. */
	public static byte[][] grays() {
		// Callers may change the copy. The tables that getLUT returns are the shared arrays
		// themselves.
		return new byte[][] { grays[0].clone(), grays[1].clone(), grays[2].clone() };
	}

	/**
	 * The table of a LUT_COLLECTION index (0 gives the grey ramp); the last one, MultiColor, gets
	 * new random colours at each call.
	 */
	public static byte[][] getLUT(int index) {
		switch (index) {
		case 1: return red;
		case 2: return green;
		case 3: return blue;
		case 4: return redToYellow;
		case 5: return fire;
		case 6: return ice;
		case 7: return hot;
		case 8: return spectrum;
		case 9: return ihs;
		case 10: return rainbow1;
		case 11: return rainbow2;
		case 12: return rainbow3;
		case 13: return rainbow4;
		case 14: return randomColors(new Random());
		// Any index outside 1 to 14, negative ones included, gives the shared grey table, not a
		// copy.
		default: return grays;
		}
	}

	private static byte[][] ramp(int r, int g, int b) {
		byte[][] lut = new byte[3][256];
		for (int i = 0; i < 256; i++)
			set(lut, i, r * i, g * i, b * i);
		return lut;
	}

	/** Distinct random colours, entry 0 black for the background. */
	private static byte[][] randomColors(Random random) {
		byte[][] lut = new byte[3][256];
		// Starting at 1 leaves entry 0 at (0, 0, 0). Saturation and brightness stay between 0.5
		// and 1, so no colour is near black or grey.
		for (int i = 1; i < 256; i++)
			set(lut, i, Color.HSBtoRGB(random.nextFloat(), 0.5f + random.nextFloat() / 2, 0.5f + random.nextFloat() / 2));
		return lut;
	}

	/**
	 * Takes red, green and blue from the packed int; alpha is dropped.
	 */
	private static void set(byte[][] lut, int i, int rgb) {
		set(lut, i, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	/** Values are clamped to 0..255. */
	private static void set(byte[][] lut, int i, int r, int g, int b) {
		// Clamped before the cast, since (byte) 256 would wrap to 0. Stored values above 127 read
		// back negative unless masked with 0xff.
		lut[0][i] = (byte) Math.max(0, Math.min(255, r));
		lut[1][i] = (byte) Math.max(0, Math.min(255, g));
		lut[2][i] = (byte) Math.max(0, Math.min(255, b));
	}
}
