/*
 * Describes one piece of chart text: its font, color, alignment, wrap and visibility flags,
 * template text, a code value and padding. The kind chosen at construction picks the default text,
 * code and showText flag. A second constructor unpacks most settings from a styles bit field.
 * Getters for font and color fall back to ChartDefaults when null, and copyFrom overwrites this
 * style's settings with another FontStyle's values.
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * FontStyle - font, color, alignment and insets of a text
 */
public final class FontStyle extends ChartElement {
	private Font font = ChartDefaults.defaultLabelFont;
	private Color color = ChartDefaults.defaultLabelColor;
	private int horizontalAlign = ChartDefaults.borderSize;
	private int verticalAlign = 0;
	private String text;
	private boolean wrapped = false;
	private boolean visible = true;
	private int code = -1;
	private boolean showText = false;
	private int kind;
	private PaddingStyle insets;

	public FontStyle() {
		this(null, 0);
	}

	/**
	 * Kind 0, 1 and 2 each pick their own text, code and showText defaults; any other kind takes
	 * the fourth set. Kind 3 also sets horizontal alignment to 1. For example, kind 1 gives
	 * defaultSeriesName, legendRowHeight and showText false.
	 */
	public FontStyle(UltraChart chart, int kind) {
		super(chart);
		this.kind = kind;
		insets = new PaddingStyle(this, ChartDefaults.defaultInsets);
		// defaults depend on the kind (0, 1, 2 or other)
		text = kind == 0 ? ChartDefaults.titleTemplate : kind == 1 ? ChartDefaults.defaultSeriesName : kind == 2 ? ChartDefaults.defaultChartTitle : ChartDefaults.copyrightNotice;
		code = kind == 0 ? ChartDefaults.legendSize : kind == 1 ? ChartDefaults.legendRowHeight : kind == 2 ? ChartDefaults.legendItemHeight : ChartDefaults.legendEntryHeight;
		showText = kind == 0 ? ChartDefaults.legendEnabled : kind == 1 ? false : kind == 2 ? false : ChartDefaults.gridShown;
		if (kind == 3)
			horizontalAlign = 1;
	}

	public FontStyle(String text, String fontName, int size, int spacing,
			int foregroundRGB, int foregroundAlpha, int backgroundRGB,
			Color borderRGB, int styles) {
		// The kind comes from the styles bits, so the kind-based defaults are set first and the
		// lines below then override text, code and showText.
		this(null, ColorUtils.extractBits(styles, 16, 3));
		showText = ColorUtils.hasBits(styles, 1<<11);
		code = size;
		this.text = text;
		// The style is bold and/or italic depending on masks 1<<6 and 1<<7. The point size is also
		// read from styles; the size argument becomes the code instead.
		font = new Font(fontName,
				(ColorUtils.hasBits(styles, 1<<6)? Font.BOLD : Font.PLAIN)
				| (ColorUtils.hasBits(styles, 1<<7)? Font.ITALIC : Font.PLAIN), ColorUtils.extractBits(styles,0,(1<<6) -1));
		// The text color is taken from the borderRGB Color argument.
		color = borderRGB;
		wrapped = ColorUtils.hasBits(styles, 1<<8);
		horizontalAlign =  ColorUtils.extractBits(styles, 12, 3);
		verticalAlign = ColorUtils.extractBits(styles, 14, 3);
		visible = ColorUtils.hasBits(styles, 1<<9);
		
		// Padding is forced to 5 on all sides after the chained constructor has created it from
		// ChartDefaults.defaultInsets.
		insets.insets.left = 5;
		insets.insets.top = 5;
		insets.insets.right = 5;
		insets.insets.bottom = 5;
	}

	/**
	 * @return int
	 */
	public final int getCode() {
		return code;
	}

	

	

	/**
	 * @return boolean
	 */
	public final boolean hasText() {
		// Text counts only when showText is set and the text is non-null and non-empty.
		if (showText && text != null && text.length() > 0)
			return true;
		return false;
	}

	/**
	 * @return String
	 */
	public final String getText() {
		return text;
	}

	public final PaddingStyle getInsets() {
		return insets;
	}

	/**
	 * @return Font
	 */
	public final Font getFont() {
		if (font == null)
			return ChartDefaults.defaultLabelFont;
		return font;
	}

	/**
	 * @return Color
	 */
	public final Color getColor() {
		if (color == null)
			return ChartDefaults.defaultLabelColor;
		return color;
	}

	/**
	 * @return boolean
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * @return int
	 */
	public final int getHorizontalAlign() {
		return horizontalAlign;
	}
	
	/**
	 * @return int
	 */
	public final int getVerticalAlign() {
		return verticalAlign;
	}

	/**
	 * @return boolean
	 */
	public final boolean isWrapped() {
		return wrapped;
	}

	/**
	 * @return int
	 */
	public final int getBaseKind() {
		// Kinds 0, 1 and 2 map to themselves; every other kind, including 3, maps to 0.
		switch (kind) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		}
		return 0;
	}

	public final int getKind() {
		return kind;
	}

	public final void setKind(final int kind) {
		this.kind = kind;
	}

	/**
	 * @param defaultValue
	 */
	public final void copyFrom(final Object defaultValue) {
		// Null or non-FontStyle arguments are ignored. kind is not copied.
		if (defaultValue == null || !(defaultValue instanceof FontStyle))
			return;
		final FontStyle fDefault = (FontStyle) defaultValue;
		text = fDefault.text;
		wrapped = fDefault.wrapped;
		visible = fDefault.visible;
		horizontalAlign = fDefault.horizontalAlign;
		verticalAlign = fDefault.verticalAlign;
		font = fDefault.font;
		color = fDefault.color;
		code = fDefault.code;
		showText = fDefault.showText;
		// Inset values are copied into this style's own Insets, so the two styles do not end up
		// sharing one Insets object. A null source Insets gives 0 on every side.
		final Insets fInsets = fDefault.insets.insets;
		insets.insets.top = fInsets == null ? 0 : fInsets.top;
		insets.insets.left = fInsets == null ? 0 : fInsets.left;
		insets.insets.right = fInsets == null ? 0 : fInsets.right;
		insets.insets.bottom = fInsets == null ? 0 : fInsets.bottom;
	}
}
