/*
 * Marks a polyline region with a text label, built either from plain text or from a RegionShape
 * whose points and string form it copies. It is drawn like Flag, as a two-tone dashed outline, and
 * reports order 2 where Flag reports 1. Its mouse handler calls notifyAttached on a double press.
 */
package com.norvinor.drawing;

import com.norvinor.segmentation.RegionShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public final class Note extends PolylineShape implements Labeled {
	private String text;

	public Note(String text) {
		super(1.0f, Color.white, false, true);
		this.text = text;
	}

	public Note(RegionShape region) {
		super(1.0f, Color.white, false, true);
		text = region.toString();
		setPoints(region.getPoints());
	}

	@Override
	public final void refresh() {
	}

	public final int getOrder() {
		return 2;
	}

	@Override
	public final void paint(Graphics2D g2) {
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		g2.setPaint(Color.yellow);
		float[] dash1 = { 5.0f };
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash1, 0.0f));
		g2.draw(getShape2());
		g2.setColor(Color.magenta);
		// The magenta pass is shifted by one 5-unit dash, so it fills the gaps left by the yellow
		// pass.
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash1, 5.0f));
		g2.draw(getShape2());
		g2.setColor(oldColor);
		g2.setStroke(oldStroke);
	}

	@Override
	protected final MouseTool createHandler(MouseEvent event, int type) {
		return new ClickHandler(event == null, type);
	}

	protected final class ClickHandler extends PointEditor {

		public ClickHandler(boolean transform, int handleType) {
			super(transform, handleType);
		}

		@Override
		public final boolean onClick(MouseEvent e) {
			// Only the press of a double click counts, so the release and other events of the same
			// click do not notify again.
			if ((e.getID() == MouseEvent.MOUSE_PRESSED)
					&& (e.getClickCount() == 2)) {
				Note.this.notifyAttached();
			}
			return super.onClick(e);
		}
	}

	public final String getText2() {
		return text;
	}

	@Override
	public final String toString() {
		return text;
	}

	public final void setText3(String text) {
		this.text = text;
	}
}
