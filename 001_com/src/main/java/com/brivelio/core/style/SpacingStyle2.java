package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.util.Random;

/**
 * SpacingStyle - top, right, bottom, left, gap and margin values
 */
public final class SpacingStyle2 extends BaseStyle {
	/**
	 * Spacing values are fixed at construction; only getters are offered.
	 */
	private int top = ChartDefaults.twoIndexB;
	private int right = ChartDefaults.fourIndex;
	private int bottom = ChartDefaults.sevenIndex;
	private int left = 0;
	private int gap = ChartDefaults.tenIndex;
	/**
	 * Chart margins
	 */
	private int margin = ChartDefaults.fifteenIndex;
	/**
	 * Random value from 2 to 7
	 */
	public transient int seed = 2 + (new Random()).nextInt(6);

	/**
	 * Constructor for SpacingStyle
	 */
	public SpacingStyle2() {
		this(null);
	}

	public SpacingStyle2(UltraChart chart) {
		super(chart);
	}

	/**
	 * @return int
	 */
	public final int getMargin() {
		return margin;
	}

	/**
	 * @return int
	 */
	public final int getTop() {
		return top;
	}

	/**
	 * @return int
	 */
	public final int getRight() {
		return right;
	}

	/**
	 * @return int
	 */
	public final int getBottom() {
		return bottom;
	}

	/**
	 * @return int
	 */
	public final int getLeft() {
		return left;
	}

	/**
	 * @return int
	 */
	public final int getGap() {
		return gap;
	}

}
