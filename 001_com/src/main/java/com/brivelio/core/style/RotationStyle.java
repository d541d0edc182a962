/*
 * Keeps start and end angles in the 0–359 range and a width clamped to 0–300, plus an offset. Each
 * setter normalizes or clamps its value and then calls notifyChange(false, true).
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

/**
 * RotationStyle
 */
public final class RotationStyle extends BaseStyle {
	private int startAngle = ChartDefaults.wideSize;
	private int endAngle = ChartDefaults.twelveCount;
	private int offset = 0;
	private float width = ChartDefaults.floatValue;

	/**
	 * Constructor for RotationStyle
	 */
	public RotationStyle() {
	}

	public RotationStyle(UltraChart chart) {
		super(chart);
	}

	/**
	 * Wraps by whole turns, e.g. -30 becomes 330 and 725 becomes 5.
	 */
	private static int remap(int i) {
		while (i < 0)
			i += 360;
		while (i >= 360)
			i -= 360;
		return i;
	}

	/**
	 * @return int
	 */
	public final int getStartAngle() {
		return startAngle;
	}
	
	/**
	 * @param startAngle
	 */
	public final void setStartAngle(final int startAngle) {
		this.startAngle = remap(startAngle);
		notifyChange(false, true);
	}

	/**
	 * @return int
	 */
	public final int getEndAngle() {
		return endAngle;
	}

	/**
	 * @param endAngle
	 */
	public final void setEndAngle(final int endAngle) {
		this.endAngle = remap(endAngle);
		notifyChange(false, true);
	}

	/**
	 * @return int
	 */
	public final int getOffset() {
		return offset;
	}

	public final float getWidth() {
		return width;
	}
	
	/**
	 * @param width
	 */
	public final void setWidth(float width) {
		// Values outside 0–300 are pinned to the nearer bound, e.g. 450 becomes 300.
		if (width < 0)
			width = 0;
		if (width > 300)
			width = 300;
		this.width = width;
		notifyChange(false, true);
	}

}
