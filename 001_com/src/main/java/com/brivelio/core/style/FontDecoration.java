/*
 * Carries text decoration settings for a parent element: underline, italic, a shadow color with
 * its own alpha, a size and an offset. The package-level constructor can switch to a second set of
 * defaults and then takes the alpha from the chosen shadow color. getShadowColor applies that
 * stored alpha when it returns the color.
 */
package com.brivelio.core.style;

import com.brivelio.core.ChartDefaults;

import java.awt.Color;

public final class FontDecoration extends NestedStyle {
	private boolean underlined = ChartDefaults.gridVisible;
	private boolean italic = ChartDefaults.tooltipsEnabled;
	private Color shadowColor = ChartDefaults.plotBackground;
	private int size = ChartDefaults.stepSize;
	private int offset = 0;
	private int alpha = ChartDefaults.maxAlpha;

	

	
	public FontDecoration() {
	}
	
	/**
	 * Type 1 replaces the underline, italic, offset and shadow color defaults; any other type
	 * keeps the field initializers.
	 */
	FontDecoration(ChartElement parent, int type) {
		super(parent);
	
		// type 1 uses the label defaults
		if (type == 1) {
			underlined = false;
			shadowColor = ChartDefaults.gridColor;
			offset = 0;
			italic = false;
		}
		
		// Alpha follows the shadow color; if that color is null, alpha stays at
		// ChartDefaults.maxAlpha.
		if (shadowColor != null)
			alpha = shadowColor.getAlpha();
	}

	

	/**
	 * @return boolean
	 */
	public final boolean isUnderlined() {
		return underlined;
	}

	/**
	 * @return boolean
	 */
	public final boolean isItalic() {
		return italic;
	}

	/**
	 * @return int
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * @return int
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * @return the shadowColor
	 */
	public final Color getShadowColor() {
		Color shadowColor = this.shadowColor;
		// An alpha of 0 or 255 returns the stored color unchanged; otherwise a new Color is built,
		// e.g. alpha 128 gives the same RGB with alpha 128.
		if (shadowColor != null && alpha != 0 && alpha != 255)
			shadowColor = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha);
		
		return shadowColor;
	}
}
