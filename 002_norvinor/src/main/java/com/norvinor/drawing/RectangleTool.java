/*
 * Rubber-band selection rectangle, painted as white dashes with black dashes shifted by one dash
 * length into the gaps. On click it selects every figure the canvas finds inside its bounds except
 * itself, then removes itself from its layer.
 */
package com.norvinor.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Rectangle selection figure. On click it selects the figures inside it
 * and removes itself from its layer.
 */
public final class RectangleTool extends RectangleFigure {
	@Override
	public final void refresh() {
	}

	public RectangleTool() {
		super(1f, Color.white, false);
	}

	@Override
	public final void paint(Graphics2D g2) {
		Color color = g2.getColor();
		Stroke oldStroke = g2.getStroke();

		g2.setPaint(Color.white);
		float[] dash1 = { 5.0f };
		Rectangle r = getBounds2();
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash1, 0.0f));
		// Width and height are reduced by one so the outline stays inside the bounds; boxes 1
		// pixel wide or high are not drawn.
		if (r.width > 1 && r.height > 1) {
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash1, 5.0f));
		if (r.width > 1 && r.height > 1) {
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}

		// The caller's color and stroke are restored.
		g2.setColor(color);
		g2.setStroke(oldStroke);
	}

	@Override
	public final void paintOverlay(Graphics2D g2) {
	}

	/** A rubber band is locked while it is being dragged open. */
	public final boolean isLocked() {
		return isDragging();
	}

	protected final class RectangleMouseHandler extends Figure.DragHandler {
		private RectangleTool owner = RectangleTool.this;

		public RectangleMouseHandler(int pressID) {
			super(true, pressID);
		}

		@Override
		public final boolean onClick(MouseEvent e) {
			Canvas drawing = owner.getLayer().getDrawing();
			List selFigs = drawing.getFiguresIn(owner.getBounds2());
			// The rectangle lies within its own bounds, so it is dropped before the list becomes
			// the selection.
			selFigs.remove(owner);
			drawing.setSelection(selFigs);
			owner.getLayer().removeElement(owner);
			return true;
		}
	}

	@Override
	protected final int resize(int handle, int dx, int dy) {
		return super.resize(handle, dx, dy);
	}

	@Override
	protected final MouseTool createHandler(MouseEvent e, int pressID) {
		return new RectangleMouseHandler(pressID);
	}

}
