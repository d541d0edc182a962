package com.norvinor.mainlib.tools;

import com.a.a.b.d.e;
import com.a.a.c.b;

import java.awt.Color;

public final class ColorPalette implements e {
	private Object[] colors;
	
	public ColorPalette(Object[] palette) {
		this.colors = palette;
	}

	public final int b() {
		return b.aJ;
	}

	public final Color a() {
		return Color.black;
	}

	/**
	 * Only the item index selects the colour, so every series shares one palette; an item index at
	 * or past the palette length throws.
	 */
	public final Color a(int series, int item) {
		return (Color)colors[item];
	}

	public final void a(com.a.a.d.f plot) {}
}
