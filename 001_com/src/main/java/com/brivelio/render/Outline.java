/*
 * Draws the element's border as an unfilled rectangle in the chart-area style's color and line
 * width, and shrinks the layout area by that width on each side; render skips drawing when the
 * width is zero or less.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.GridStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.RectangleShape;
import com.brivelio.lib.model.format.CellAddress;

import java.awt.Point;
import java.awt.Rectangle;

public final class Outline extends ChartElement {

	/**
	 * Constructor for Outline
	 */
	public Outline(UltraChart d,
			ChartPanel conf) {
		super(d, conf);
	}

	/*
	 * Returns the chart area style.
	 */
	private com.brivelio.core.style.ChartElement selectStyle() {
		return context.getOptions(CHART_AREA);
	}

	/*
	 * Draws the border.
	 */
	public final void render(ShapeList f) {
		super.render(f);

		GridStyle a = (GridStyle) selectStyle();

		// Nothing to draw without a border line
		if (a.getLineWidth() <= 0)
			return;

		// The stroke straddles the rectangle's edge, so insetting by half the width keeps it
		// inside: width 4 gives a rectangle at x+2 that is 4 narrower, stroked exactly out to the
		// bounds.
		int offset = a.getLineWidth() / 2;

		RectangleShape rs = new RectangleShape(
				new Point(bounds.x + offset, bounds.y + offset), bounds.width
						- a.getLineWidth(), bounds.height - a.getLineWidth());

		rs.fillColor = null;
		rs.strokeColor = a.getColor();
		rs.thickness = a.getLineWidth();
		rs.stroke = new CellAddress();
		rs.stroke.setType(0);
		f.addShape(rs);
	}

	final void updateLayout() {
		GridStyle a = (GridStyle) selectStyle();

		// A full line width comes off each side: width 3 turns a 100x50 area into 94x44 at x+3,
		// y+3.
		layoutBounds = new Rectangle(bounds.x
				+ a.getLineWidth(), bounds.y
				+ a.getLineWidth(), bounds.width
				- (a.getLineWidth() << 1),
				bounds.height - (a.getLineWidth() << 1));
	}

	// Styles
	private static final int CHART_AREA = 0;
}
