/*
 * Gives each chart item a colour taken from the supplied array by its item index, ignoring the
 * series; alpha and the black outline are the same for every item.
 */
package com.norvinor.mainlib.tools;

import com.a.a.b.paint.Pattern;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

public final class ColorPalette implements Pattern {
	private Object[] colors;
	
	public ColorPalette(Object[] palette) {
		this.colors = palette;
	}

	public final int getAlpha() {
		return ChartDefaults.maxAlpha;
	}

	public final Color getOutlineColor() {
		return Color.black;
	}

	public final Color colorAt(int series, int item) {
		// Entries must be Color objects and must cover every item index drawn.
		return (Color)colors[item];
	}

	public final void setGridSize(com.a.a.d.TableDataSource plot) {}
}
