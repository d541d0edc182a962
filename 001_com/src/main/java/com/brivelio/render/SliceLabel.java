/*
 * Draws one fixed-position text label, chosen by mode as the cell, row, column or table label,
 * into the element's bounds minus the style's insets. Every method reads its FontStyle through
 * selectStyle. render draws into layoutBounds, which updateLayout computes, so layout has to run
 * before render.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.FontStyle;
import com.brivelio.core.style.PaddingStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.LabelShape;
import com.a.a.b.text.MarkupFormatter;
import com.brivelio.lib.model.format.TextStyle;

import java.awt.Rectangle;

public final class SliceLabel extends ChartElement {
	/**
	 * Which of the labels this element draws
	 */
	private transient int mode;

	/**
	 * CONSTRUCTOR
	 */
	public SliceLabel(UltraChart d, ChartPanel conf,
			int mode) {
		super(d, conf);
		this.mode = mode;
	}

	/**
	 * Returns style.
	 */
	private com.brivelio.core.style.ChartElement selectStyle() {
		// Each mode reads the style index two above it, so ROW (1) uses style 3.
		switch (mode) {// Styles
		case CELL:
			return context.getOptions(CELL_LABEL);
		case ROW:
			return context.getOptions(ROW_LABEL);
		case COLUMN:
			return context.getOptions(COLUMN_LABEL);
		case TABLE:
			return context.getOptions(TABLE_LABEL);
		}
		// A mode outside 0 to 3 yields null, and each caller casts and dereferences it, so it
		// fails with a NullPointerException.
		return null;
	}

	/**
	 * Returns font angle.
	 */
	public final int getAngle() {
		return ((FontStyle) selectStyle()).getCode();
	}

	/**
	 * Returns whether the label is drawn.
	 */
	public final boolean isEnabled() {
		return ((FontStyle) selectStyle()).hasText();
	}

	/**
	 * Updates layout.
	 */
	final void updateLayout() {
		FontStyle a = (FontStyle) selectStyle();
		PaddingStyle insets = a.getInsets();

		// Works on a copy so bounds stays unchanged: bounds 0,0,200,40 with insets of 5 on every
		// side gives 5,5,190,30.
		layoutBounds = new Rectangle(bounds.x,
				bounds.y, bounds.width, bounds.height);
		layoutBounds.x += insets.getLeft();
		layoutBounds.y += insets.getTop();
		layoutBounds.width -= insets.getLeft() + insets.getRight();
		layoutBounds.height -= insets.getTop() + insets.getBottom();
	}

	/**
	 * Draws label
	 */
	public final void render(ShapeList f) {
		FontStyle a = (FontStyle) selectStyle();

		// Exit if drawing disabled
		if (!a.hasText())
			return;

		// The fixed placement is recorded in the shared values before the template is expanded.
		ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION",
				LabelLocation.FIXED);
		String s = MarkupFormatter.renderTemplate(a.getText());

		TextStyle at = new TextStyle();
		at.setFont(a.getFont());
		at.setStrikethrough(a.isWrapped());
		at.setColor(a.getColor());
		at.setOutline(a.isVisible());
		at.setHorizontalAlign(a.getHorizontalAlign());
		at.setVerticalAlign(a.getVerticalAlign());
		at.setRotation(a.getBaseKind());

		f.addShape(new LabelShape(this.layoutBounds, s,
				at));
	}

	// Label type
	static final int CELL = 0;

	static final int ROW = 1;

	static final int COLUMN = 2;

	static final int TABLE = 3;

	// Label styles
	private static final int CELL_LABEL = 2;

	private static final int ROW_LABEL = 3;

	private static final int COLUMN_LABEL = 4;

	private static final int TABLE_LABEL = 5;
}
