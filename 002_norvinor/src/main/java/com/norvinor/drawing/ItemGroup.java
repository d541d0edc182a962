package com.norvinor.drawing;

import com.norvinor.drawing.report.ReportWriter;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MeasureType;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public final class ItemGroup extends TiledObjectLayer {
	private static final long serialVersionUID = -3954366560140200335L;

	public ItemGroup(Canvas drawing) {
		// The layer is keyed by the vertical-profile measure type.
		super(drawing, MeasureType.VPROFILE.getCode());
		fillEnabled = false;
		strokeWidth = config.getProfileLineWidth();
	}
	
	public ItemGroup() {
		super(null, MeasureType.VPROFILE.getCode());
		fillEnabled = false;
		strokeWidth = 1;
	}

	public final void addItem(RotatedLabel label) {
		// Labels are dropped silently when the children list is null.
		if (children != null) {
			children.add(label);
			label.setLayer(this);
			RotatedLabel l = label; 
			// The label path is built with 100 before its bounds are used for the repaint.
			l.buildPath(100);
			l.addListener(listener);
			//Repaint the newly added label
			repaintRegion(label.getHitBounds());
		}
	}
	
	@Override
	public final void paint(Graphics2D g) {
		Rectangle clip = g.getClipBounds();
		ImageViewPanel ivp = drawing.getFrame().getDisplayPanel();
		for (int i = 0; i < children.size(); i++) {
			RotatedLabel label = (RotatedLabel)children.get(i);
			// Labels are drawn only where they meet the clip, and only while vertical profiles are
			// enabled in the view panel.
			if (clip == null || clip.intersects(label.getHitBounds()))
			    //Draw only those items inside or neighboring visible clipping area
				if (ivp.isVProfileChecked()) label.paint(g);
		}
    }

    /**
     * Cannot select anything by intersection.
     * @return Always returns an empty list.
     * @param r (Unused) selection rectangle.
     */
	@Override
	public final List findIntersecting(Rectangle r) {
		return new ArrayList();
	}
	/**
	 * Finds the selectable items of this layer.
	 * @param r The rectangle created by dragging the mouse in the target area.
	 * @return List containing the items of this layer whose bounds intersect the rectangle.
	 */
	@Override
	public final List findSelectable(Rectangle r) {
		ImageViewPanel ivp = drawing.getFrame().getDisplayPanel();
		List l = new ArrayList();
		int i, size = children.size();
		Figure2 item;
		// Scans from the last child to the first, so the topmost items come first in the result.
		for (i = size - 1; i >= 0; i--) {
			item = (Figure2)children.get(i);
			// With vertical profiles turned off, nothing is selectable, and the result is empty.
			if (ivp.isVProfileChecked()) {
				if (item.getBounds2().intersects(r))
					l.add(item);
			}
		}
		return l;
	}

    /**
     * Cannot select anything at a point.
     * @param p (Unused) the point to test.
     */
	@Override
	public final Figure2 findAt(Point p) {
		return null;
	}

    /**
     * Pushes all the visible labels to a report writer.
     * @param rp The report writer.
     */
	@Override
	public final void accept(ReportWriter rp) {
        RotatedLabel ft;
        for (int i = 0; i < children.size(); i++) {
            ft = (RotatedLabel)children.get(i);
            if (ft.isVisible2()) {
				rp.newRow();
				rp.writeEntry(ft.toString(),
						ft.getMargin(), null, getStroke());
				rp.addText(ft.getText(), false);
            }
		}
		// A trailing empty row is written even when no label is visible.
		rp.newRow();
    }
}
