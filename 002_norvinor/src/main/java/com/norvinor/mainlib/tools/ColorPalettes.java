/*
 * Builds twelve 256-entry java.awt.Color tables once, at class load, from byte lookup tables in
 * ByteLutCollection, each holding three rows indexed 0 to 255 that become red, green and blue.
 * getPalette turns an integer id into one of these tables, in the same order as paletteNames. It
 * hands back the shared array itself, so a caller that writes into it changes the palette for
 * every later caller.
 */
package com.norvinor.mainlib.tools;

import java.awt.Color;

public final class ColorPalettes {
	/**
	 * The position of a name here is the id that getPalette expects for the same palette, from 0
	 * for "Red to yellow" to 11 for "MultiColor".
	 */
	public static final String[] paletteNames = { "Red to yellow", "Fire",
			"Ice", "Hot", "IHS", "Spectrum", "Rainbow 1", "Rainbow 2",
			"Rainbow 3", "Rainbow 4", "Gray levels", "MultiColor" };
	/**
	 * Only this table is allocated at its declaration; the others are allocated in the static
	 * block just before they are filled.
	 */
	private static Color[] redToYellowColors = new Color[256];
	private static Color[] fireColors;
	private static Color[] iceColors;
	private static Color[] hotColors;
	private static Color[] ihsColors;
	private static Color[] spectrumColors;
	private static Color[] rainbow1Colors;
	private static Color[] rainbow2Colors;
	private static Color[] rainbow3Colors;
	private static Color[] rainbow4Colors;
	private static Color[] grayColors;
	/**
	 * Unlike the other tables, this one can be read directly from outside without getPalette, but
	 * its elements can still be replaced.
	 */
	public static final Color[] multiColorColors;

	static {
		int i, color;
		// One variable is pointed at each byte table in turn; every table must have at least three
		// rows of at least 256 entries, or class loading fails.
		byte[][] paletteByte = ByteLutCollection.redToYellow;
		for (i = 0; i < 256; i++) {
			// Java bytes are signed, so each byte is masked to 0 to 255 before shifting; otherwise
			// a byte such as -1 would sign-extend and overwrite the higher channels. Rows (255,
			// 128, 0) give 0xFF8000.
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			// Color(int) ignores bits above 23 and makes the color fully opaque.
			redToYellowColors[i] = new Color(color);
		}

		fireColors = new Color[256];
		paletteByte = ByteLutCollection.fire;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			fireColors[i] = new Color(color);
		}

		iceColors = new Color[256];
		paletteByte = ByteLutCollection.ice;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			iceColors[i] = new Color(color);
		}

		hotColors = new Color[256];
		paletteByte = ByteLutCollection.hot;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			hotColors[i] = new Color(color);
		}

		ihsColors = new Color[256];
		paletteByte = ByteLutCollection.ihs;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			ihsColors[i] = new Color(color);
		}

		spectrumColors = new Color[256];
		paletteByte = ByteLutCollection.spectrum;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			spectrumColors[i] = new Color(color);
		}

		rainbow1Colors = new Color[256];
		paletteByte = ByteLutCollection.rainbow1;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			rainbow1Colors[i] = new Color(color);
		}

		rainbow2Colors = new Color[256];
		paletteByte = ByteLutCollection.rainbow2;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			rainbow2Colors[i] = new Color(color);
		}

		rainbow3Colors = new Color[256];
		paletteByte = ByteLutCollection.rainbow3;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			rainbow3Colors[i] = new Color(color);
		}

		rainbow4Colors = new Color[256];
		paletteByte = ByteLutCollection.rainbow4;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			rainbow4Colors[i] = new Color(color);
		}

		grayColors = new Color[256];
		paletteByte = ByteLutCollection.grays;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			grayColors[i] = new Color(color);
		}

		// Being final, this table must be assigned exactly once in this block, which is why it is
		// filled here like the others.
		multiColorColors = new Color[256];
		paletteByte = ByteLutCollection.multiColor;
		for (i = 0; i < 256; i++) {
			color = ((0xFF & (int) paletteByte[0][i]) << 16)
					| ((0xFF & (int) paletteByte[1][i]) << 8)
					| (0xFF & (int) paletteByte[2][i]);
			multiColorColors[i] = new Color(color);
		}
	}

	/**
	 * Ids 0 to 11 follow the order of paletteNames; the result is the shared array, not a copy.
	 */
	public static Color[] getPalette(final int paletteId) {
		switch (paletteId) {
		case 0:
			return redToYellowColors;
		case 1:
			return fireColors;
		case 2:
			return iceColors;
		case 3:
			return hotColors;
		case 4:
			return ihsColors;
		case 5:
			return spectrumColors;
		case 6:
			return rainbow1Colors;
		case 7:
			return rainbow2Colors;
		case 8:
			return rainbow3Colors;
		case 9:
			return rainbow4Colors;
		case 10:
			return grayColors;
		case 11:
			return multiColorColors;
		// Any other id, negative or above 11, returns null, so callers must check before indexing.
		default:
			return null;
		}
	}
}
