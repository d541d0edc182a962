package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * LabelStyle - label settings; item placement and text settings are held in an ItemStyle
 */
public final class LabelStyle2 extends BaseStyle {
	private int mode = 0;
	private int angle = 0;
	private int size = ChartDefaults.tenCount; 
	private boolean outlined = false;
	private boolean shadowed = false;
	private boolean bold = false;
	private double opacity = ChartDefaults.threeCount;
	private int width = ChartDefaults.thirtyCount;
	private boolean hidden = false;
	private boolean enabled = true;
	
	/**
	 * Label behavior
	 */
	private ItemStyle itemStyle = new ItemStyle();
	

	public LabelStyle2() {
		this(null);
	}
	
	public LabelStyle2(UltraChart chart) {
		super(chart);
		// The item style is created with the field, so its parent link is set here and points back
		// to this label style for every constructor.
		itemStyle.parent = this;
	}
	
	public LabelStyle2(Color fillColor, Color outlineColor, Color color, String format, String spacing, int count, int startAngle, long styles) {
		this(null);

		// Only the styles word is read; the outline color, color, spacing, count and start angle
		// arguments are not stored.
		mode = 0;
		// unpack the settings packed into the style bits
		angle = ColorUtils.extractLongBits(styles, 38, 511);
		size = ColorUtils.extractLongBits(styles, 25, 127);
		outlined = ColorUtils.hasLongBits(styles, 1 << 15);
		shadowed = ColorUtils.hasLongBits(styles, 1 << 19);
		opacity = ColorUtils.extractLongBits(styles, 8, 15);
		bold = ColorUtils.hasLongBits(styles, 1 << 24);
		hidden = ColorUtils.hasLongBits(styles, 32);
		// Width is fixed at 32 here rather than taken from the style bits.
		width = 32;
		itemStyle.shape = ColorUtils.extractLongBits(styles, 16, 5);
		itemStyle.size = ColorUtils.extractLongBits(styles, 12, 7);
		itemStyle.xOffset = ColorUtils.extractLongBits(styles, 35, 4);
		itemStyle.yOffset = ColorUtils.extractLongBits(styles, 32, 7);
		itemStyle.xYeditable = ColorUtils.hasLongBits(styles, 1 << 23);
		itemStyle.fillColor = fillColor;
		itemStyle.textFormattingString = format;
		itemStyle.textPosition = ColorUtils.extractLongBits(styles, 20, 4);
	}
	
	public final ItemStyle getEffect() {
		return itemStyle;
	}

	/**
	 * @return int
	 */
	public final int getMode() {
		return mode;
	}

	/**
	 * @return int
	 */
	public final int getAngle() {
		return angle;
	}

	/**
	 * @param angle
	 *            The angle to set.
	 */
	public final void setAngle(int angle) {
		// Wraps any angle into 0..359, for example 725 becomes 5 and -30 becomes 330.
		while (angle >= 360)
			angle -= 360;
		while (angle < 0)
			angle += 360;
		this.angle = angle;
		notifyChange(false, true);
	}

	/**
	 * @return int
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * @return boolean
	 */
	public final boolean isOutlined() {
		return outlined;
	}

	/**
	 * @return boolean
	 */
	public final boolean isShadowed() {
		return shadowed;
	}

	/**
	 * @return boolean
	 */
	public final boolean isBold() {
		return bold;
	}

	/**
	 * @return double
	 */
	public final double getOpacity() {
		return opacity;
	}

	/**
	 * @return boolean
	 */
	public final boolean isHidden() {
		return hidden;
	}

	/**
	 * @param b
	 */
	public final void setHidden(boolean b) {
		hidden = b;
		notifyChange(false, true);
	}

	/**
	 * @return int
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * @return boolean
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return String
	 */
	public final String getText() {
		// Picks the label text from the item shape: 0 gives no text, 1, 2 and 3 give fixed
		// templates, and any other value gives the tooltip template.
		switch (itemStyle.shape) {
		case 0:
			return "";
		case 1:
			return ChartDefaults.percentFormat;
		case 2:
			return ChartDefaults.valueFormat;
		case 3:
			return ChartDefaults.itemLabelText;
		// Shape 5 uses the item's own format when it is non-empty; a null or empty format falls
		// through to the tooltip template.
		case 5:
			final String labelFormat = itemStyle.textFormattingString;
			if (labelFormat != null && labelFormat.length() > 0)
				return labelFormat;
		default:
			return ChartDefaults.tooltipTemplate;
		}
	}

}
