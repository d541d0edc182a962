/*
 * Holds fill settings: a mode, start, end and stop colors, several flags, a density, a count and a
 * spread. It also holds two lazily built random tables, each with rotation entries. getColors
 * fills its table with packed RGB ints and getAngles fills its table with small signed angles.
 * Both tables are cached in transient fields until cleared. setMode clears only the color table,
 * so the next getColors call rebuilds it; the angle table persists once built.
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.util.Random;

/**
 * GradientStyle - fill colors and random color/angle tables
 */
public final class GradientStyle extends ChartElement {
	private int mode = 0;
	private Color startColor = ChartDefaults.goldColor;
	private Color endColor = ChartDefaults.blueAlt;
	private Color stopColor = ChartDefaults.blackColor;
	private boolean smooth = true;
	private boolean flipped = false;
	private int density = ChartDefaults.maxAlpha;
	private boolean reversed = ChartDefaults.flagB;
	private boolean mirrored = false;
	private Color[] palette = new Color[] { Color.cyan, Color.pink, Color.green, Color.magenta };
	private int count = ChartDefaults.oneCountAlt;
	public int quality = ChartDefaults.hashSeed;
	private int spread = ChartDefaults.zeroB;
	/**
	 * Static, so every GradientStyle builds tables of this same length (20).
	 */
	private static transient int rotation = 20;
	private transient int[] colors;
	private transient int[] angles;

	public GradientStyle() {
		this(null);
	}

	public GradientStyle(UltraChart chart) {
		super(chart);
		changed = true;
	}

	/**
	 * Mode, spread, flags, density and count are read from the styles bits. A null startColor
	 * keeps the default, while endColor and stopColor are stored as given, null included.
	 */
	public GradientStyle(Color startColor, Color endColor, Color stopColor, int styles) {
		this(null);
		mode = ColorUtils.extractBits(styles, 0, 5);
		spread = ColorUtils.extractBits(styles, 4, 4);
		smooth = ColorUtils.hasBits(styles, 0x40000);
		flipped = ColorUtils.hasBits(styles, 0x10000);
		reversed = ColorUtils.hasBits(styles, 0x20000);
		mirrored = ColorUtils.hasBits(styles, 0x80000);
		density = ColorUtils.extractBits(styles, 8, 0xff);
		count = ColorUtils.extractBits(styles, 20, 0x02);
		if (startColor != null)
			this.startColor = startColor;
		this.endColor = endColor;
		this.stopColor = stopColor;

	}

	/**
	 * @return int
	 */
	public final int getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 * @param mode
	 */
	public final void setMode(int mode) {
		// Dropping the cached colors makes the next getColors call regenerate them for the new
		// mode.
		this.mode = mode;
		changed = true;
		colors = null;
		notifyChange(false, true);
	}

	/**
	 * @return boolean
	 */
	public final boolean isReversed() {
		return reversed;
	}

	/**
	 * @return boolean
	 */
	public final boolean isMirrored() {
		return mirrored;
	}

	/**
	 * @return boolean
	 */
	public final boolean isSmooth() {
		return smooth;
	}

	/**
	 * @return Color
	 */
	public final Color getStopColor() {
		return stopColor;
	}

	/**
	 * @return int
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * @return int
	 */
	public final int getSpread() {
		return spread;
	}

	/**
	 * @return Color
	 */
	public final Color getStartColor() {
		return startColor;
	}

	/**
	 * @return Color
	 */
	public final Color getEndColor() {
		return endColor;
	}
	
	/**
	 * @return boolean
	 */
	public final boolean isFlipped() {
		return flipped;
	}

	/**
	 * @return int
	 */
	public final int getDensity() {
		return density;
	}
	
	public final Color[] getPalette() {
		return palette;
	}

	/**
	 * Randomizes based on start and end colors
	 * @return int[]
	 */
	public final int[] getColors() {
		// The table is built on first call and then reused, so repeated calls return the same
		// array until setMode clears it.
		if (colors == null) {
			final Random rand = new Random();
			Color eCol = endColor;
			
			// With no end color, interpolation runs from the start color to itself, so every entry
			// equals the start color.
			if (eCol == null)
				eCol = startColor;

			int[] color = colors = new int[rotation];
			int r1 = startColor.getRed(), r2 = eCol.getRed();
			int g1 = startColor.getGreen(), g2 = eCol.getGreen();
			int b1 = startColor.getBlue(), b2 = eCol.getBlue();
			for (int i = 0; i < rotation; i++) {
				int r, a;
				int g, a2;
				int b, a3;
				// mode 2 picks fully random colors
				if (mode == 2) {
					// In mode 2 each channel is drawn independently from 0 to 254.
					a = rand.nextInt(255);
					a2 = rand.nextInt(255);
					a3 = rand.nextInt(255);
				} else {
					// Other modes pick a step a from 0 to 19 along the start-to-end line. For
					// example, red 0 to 200 with a = 5 gives 0 + 5*200/20 = 50.
					a = rand.nextInt(rotation);
					r = r1 + (a * (r2 - r1)) / rotation;
					g = g1 + (a * (g2 - g1)) / rotation;
					b = b1 + (a * (b2 - b1)) / rotation;
					a = r;
					a2 = g;
					a3 = b;
				}
				// The channels are packed as 0xRRGGBB with no alpha byte.
				color[i] = a << 16 | a2 << 8 | a3;
			}
		}
		return colors;
	}
	
	/**
	 * Computes random angles
	 * @return int[]
	 */
	public final int[] getAngles() {
		// Each angle is 20 minus a draw from 0 to 39, so values run from 20 down to -19.
		if (angles == null) {
			final Random rand = new Random();
			angles = new int[rotation];
			for (int i = 0; i < rotation; i++)
				angles[i] = rotation - rand.nextInt(rotation << 1);
		}
		return angles;
	}
	
}
