/*
 * Holds the children of the image-factory layer and shows, selects and hit-tests only those whose
 * index is checked in the frame's display panel. Every child must be an OrderedMarker, since each
 * query casts without checking. Painting walks the list forward, so later children cover earlier
 * ones. The find methods walk it backward, so the topmost match comes first.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MeasureType;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public final class ImageLayer extends TiledObjectLayer {
	private static final long serialVersionUID = 7958396823636703672L;

	public ImageLayer(Canvas drawing) {
		super(drawing, MeasureType.IMAGEFACTORY.getCode());
		fillEnabled = true;
		strokeWidth = 1.0f;
	}

	public final void add(Figure2 child) {
		// Duplicates are ignored; a new child is bound to this layer and to its change listener,
		// and its area is repainted.
		if (!children.contains(child)) {
			children.add(child);
			child.setLayer((Layer) this);
			child.addListener(listener);
			repaintRegion(child.getHitBounds());
		}
	}

	@Override
	public final List findIntersecting(Rectangle r) {
		OrderedMarker child;
		ArrayList<OrderedMarker> result = new ArrayList<OrderedMarker>();

		for (int i = children.size() - 1; i >= 0; i--) {
			child = (OrderedMarker) children.get(i);
			// intersects2 is called only for children whose hit bounds meet r.
			if (child.getHitBounds().intersects(r)) {
				if (child.intersects2(r)) {
					result.add(child);
				}
			}
		}

		return result;
	}

	@Override
	public final List findSelectable(Rectangle r) {
		OrderedMarker child;
		ArrayList<OrderedMarker> result = new ArrayList<OrderedMarker>();
		ImageViewPanel pnl = drawing.getFrame().getDisplayPanel();

		for (int i = children.size() - 1; i >= 0; i--) {
			child = (OrderedMarker) children.get(i);
			// Unlike findIntersecting, selection uses hit bounds alone, with no further test, and
			// skips unchecked markers.
			if (pnl.isImageFactoryChecked(child.getIndex())
					&& child.getHitBounds().intersects(r)) {
				result.add(child);
			}
		}

		return result;
	}

	@Override
	public final Figure2 findAt(Point p) {
		OrderedMarker child;
		ImageViewPanel pnl = drawing.getFrame().getDisplayPanel();
		for (int i = children.size() - 1; i >= 0; i--) {
			child = (OrderedMarker) children.get(i);
			// Returns the topmost checked marker whose area holds the point, or null if none does.
			if (pnl.isImageFactoryChecked(child.getIndex())
					&& child.getHitBounds().contains(p) && child.getArea().contains(p)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public final void paint(Graphics2D g2d) {
		OrderedMarker child;
		Rectangle clipBounds = g2d.getClipBounds();
		ImageViewPanel pnl = drawing.getFrame().getDisplayPanel();

		for (int i = 0; i < children.size(); i++) {
			child = (OrderedMarker) children.get(i);
			// A null clip means the whole surface is being drawn, so every checked child is
			// painted.
			if ((clipBounds == null)
					|| clipBounds.intersects(child.getHitBounds())) {
				if (pnl.isImageFactoryChecked(child.getIndex())) {
					child.paint(g2d);
				}
			}
		}
	}

}
