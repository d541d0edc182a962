package com.norvinor.drawing;

import com.norvinor.drawing.report.ReportWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain layer of figures kept in one list, in paint order.
 */
public abstract class AbstractOverlayLayer extends Layer {
	private static final long serialVersionUID = 4650839417230964327L;

	public AbstractOverlayLayer(Canvas drawing, int layerIndex) {
		super(drawing, layerIndex);
	}

	/** Adds a figure on top of the others; a figure already held is ignored. */
	public void add(Figure2 fig) {
		// Without this check a figure added twice would be painted and exported twice.
		if (!children.contains(fig)) {
			children.add(fig);
			fig.setLayer(this);
			fig.addListener(listener);
			repaintRegion(fig.getHitBounds());
		}
	}

	/** Id of a figure in exported drawings: the layer code and the position of the figure. */
	public final String getFigureId(Figure fig) {
		// The id depends on list position, so removing an earlier figure changes it; a figure not
		// held gives index -1, as in "layer3_-1".
		return "layer" + getLayerIndex() + "_" + children.indexOf(fig);
	}

	@Override
	public List findIntersecting(Rectangle bounds) {
		ArrayList hits = new ArrayList();
		// Walks from last to first, so the front-most figures come first in the result.
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure2 fig = children.get(i);
			// The cheap bounds test rejects most figures before the exact intersection test.
			if (fig.getBounds2().intersects(bounds) && fig.intersects2(bounds)) {
				hits.add(fig);
			}
		}
		return hits;
	}

	@Override
	public List findSelectable(Rectangle bounds) {
		ArrayList hits = new ArrayList();
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure2 fig = children.get(i);
			// With null bounds, every figure is selectable.
			if (bounds == null || fig.getHitBounds().intersects(bounds)) {
				hits.add(fig);
			}
		}
		return hits;
	}

	/** The front-most figure whose area, or one of whose handles when it is selected, holds the point. */
	@Override
	public Figure2 findAt(Point p) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure2 fig = children.get(i);
			// The handle test casts to Figure, so any child that reaches it must be a Figure.
			if (fig.getHitBounds().contains(p) && (fig.getArea().contains(p)
					|| fig.isVisible() && ((Figure) fig).getHandleIndex(p) != -1)) {
				return fig;
			}
		}
		return null;
	}

	@Override
	public void paint(Graphics2D g2) {
		Rectangle clip = g2.getClipBounds();
		for (int i = 0; i < children.size(); i++) {
			Figure2 fig = children.get(i);
			// A null clip paints every figure.
			if (clip == null || clip.intersects(fig.getHitBounds())) {
				fig.paint(g2);
			}
		}
	}

	@Override
	public void accept(ReportWriter writer) {
		for (int i = 0; i < children.size(); i++) {
			// Export requires every child to be a Figure whose paint is a Color.
			Figure fig = (Figure) children.get(i);
			Color color = (Color) fig.getPaint();
			// Active figures pass their colour a second time; inactive ones pass null there.
			writer.startStyledGroup(getFigureId(fig), color, fig.isActive() ? color : null, fig.getStroke());
			writer.writeShape(fig.getShape2(), false);
			writer.endGroup();
		}
	}
}
