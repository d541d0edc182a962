/*
 * Marks an elliptical region with a text label, built either from plain text or from a RegionShape
 * whose position, size and string form it copies. Its outline is painted as alternating yellow and
 * magenta dashes. Its mouse handler calls notifyAttached when a click arrives while the flag is
 * being dragged.
 */
package com.norvinor.drawing;

import com.norvinor.segmentation.RegionShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public final class Flag extends Ellipse implements Labeled {
	private String text;

	public Flag(String text) {
		super(1.0f, Color.white, false);
		this.text = text;
	}

	public Flag(RegionShape region) {
		super(1.0f, Color.white, false);
		text = region.toString();
		x = region.x;
		y = region.y;
		width = region.width;
		height = region.height;
		updateShape2();
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void paint(Graphics2D g2) {
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		g2.setPaint(Color.yellow);
		// Both strokes use 5-unit dashes and 5-unit gaps; the magenta pass is offset by 5, so its
		// dashes fill the yellow pass's gaps.
		float[] dash = { 5.0f };
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
		g2.draw(getShape2());
		g2.setColor(Color.magenta);
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 5.0f));
		g2.draw(getShape2());
		g2.setColor(oldColor);
		g2.setStroke(oldStroke);
	}

	@Override
	protected final MouseTool createHandler(MouseEvent event, int type) {
		return new ClickHandler(event == null, type);
	}

	protected final class ClickHandler extends DragHandler {

		public ClickHandler(boolean transform, int handleType) {
			super(transform, handleType);
		}

		@Override
		public final boolean onClick(MouseEvent e) {
			if (Flag.this.dragging) {
				try {
					Flag.this.notifyAttached();
				} catch (Exception ex) {
				}
			}
			return super.onClick(e);
		}
	}

	public final String getText2() {
		return text;
	}

	public final int getOrder() {
		return 1;
	}

	@Override
	public final String toString() {
		return text;
	}

	public final void setText3(String text) {
		this.text = text;
	}
}
