package com.brivelio.core.style;

import com.brivelio.UltraChart;

/**
 * BaseStyle - base class for building styles
 */
public abstract class BaseStyle extends ChartElement {
	/**
	 * Whether this style is locked; the flag is only read here and starts false.
	 */
	private boolean locked = false;

	public BaseStyle() {
		super();
	}
	
	public BaseStyle(final UltraChart chart) {
		super(chart);
	}

	/**
	 * @return boolean
	 */
	public final boolean isLocked() {
		return locked;
	}

	
}
