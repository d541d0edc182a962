/*
 * Holds the colors, border thickness, fill, bevel, rounding and corner radius of a button, with
 * every field starting from a ChartDefaults value. The shown code only reads these fields through
 * getters; the chart constructor hands the chart to the superclass. The four color getters swap a
 * null field for the same default the field starts with, so they never return null.
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * ButtonStyle - button colors and border settings
 */
public final class ButtonColorStyle extends BaseStyle {
	private Color highlightColor = ChartDefaults.whiteColor;
	private Color shadowColor = ChartDefaults.blackFill;
	private Color borderColor = ChartDefaults.peachColor;
	private Color textColor = ChartDefaults.blueFill;
	private int thickness = ChartDefaults.oneCountB;
	private boolean filled = false;
	private boolean beveled = ChartDefaults.trueFlag;
	private boolean rounded = ChartDefaults.trueFlagAlt;
	private int radius = ChartDefaults.oneCountC;

	/**
	 * Constructor for ButtonStyle
	 */
	public ButtonColorStyle() {
	}
	
	/**
	 * @param chart
	 *            Chart
	 */
	public ButtonColorStyle(UltraChart chart) {
		super(chart);
	}

	/**
	 * @return Color
	 */
	public final Color getHighlightColor() {
		// A null highlight color falls back to the white default rather than reaching the caller.
		if (highlightColor == null)
			return ChartDefaults.whiteColor;
		return highlightColor;
	}

	/**
	 * @return Color
	 */
	public final Color getShadowColor() {
		if (shadowColor == null)
			return ChartDefaults.blackFill;
		return shadowColor;
	}

	/**
	 * @return Color
	 */
	public final Color getBorderColor() {
		// The border color falls back to the peach default when null, matching its initial value.
		if (borderColor == null)
			return ChartDefaults.peachColor;
		return borderColor;
	}

	/**
	 * @return Color
	 */
	public final Color getTextColor() {
		if (textColor == null)
			return ChartDefaults.blueFill;
		return textColor;
	}

	/**
	 * @return int
	 */
	public final int getThickness() {
		return thickness;
	}
	
	/**
	 * @return boolean
	 */
	public final boolean isFilled() {
		return filled;
	}
	
	/**
	 * @return boolean
	 */
	public final boolean isRounded() {
		return rounded;
	}

	/**
	 * @return boolean
	 */
	public final boolean isBeveled() {
		return beveled;
	}
	
	/**
	 * @return int
	 */
	public final int getRadius() {
		return radius;
	}

}
