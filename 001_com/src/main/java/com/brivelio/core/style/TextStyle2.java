/*
 * Stores a color, a label and an index for a text item. setColor notifies listeners only when
 * ColorUtils.isEqual reports a different color. equals compares color, label and index, and
 * hashCode uses only index and label, which equal objects always share.
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * TextStyle - color, label and index of a text item
 */
public final class TextStyle2 extends ChartElement {
	private Color color = ChartDefaults.whiteFill;	
	private String label = ChartDefaults.emptyString;
	private int index = ChartDefaults.oneCountE;

	public TextStyle2() {
		super();
	}

	public TextStyle2(UltraChart chart) {
		super(chart);
	}

	/**
	 * @return Color
	 */
	public final Color getColor() {
		return color;
	}

	/**
	 * @param color
	 *            Color
	 */
	public final void setColor(Color color) {
		// An equal color returns early, so no change notification fires.
		if (ColorUtils.isEqual(this.color, color))
			return;
		this.color = color;
		notifyChange(false, true);
	}

	/**
	 * @return String
	 */
	public final String getLabel() {
		return label;
	}

	

	/**
	 * @return int
	 */
	public final int getIndex() {
		return index;
	}

	

	/**
	 * @return boolean
	 **/
	public final boolean equals(final Object obj) {
		if (obj instanceof TextStyle2 && obj != null) {
			final TextStyle2 oStyle = (TextStyle2) obj;
			return (
				ColorUtils.isEqual(color, oStyle.color)
					&& ColorUtils.isEqual(label, oStyle.label)
					
					&& ColorUtils.isEqual((Object) null, (Object) null)
					&& index
						== oStyle.index
			);
		}
		return false;
	}

	/**
	 * @return int
	 **/
	public final int hashCode() {
		// For example, index 2 with a null label hashes to 62.
		return 31 * index + (label == null ? 0 : label.hashCode());
	}

}
