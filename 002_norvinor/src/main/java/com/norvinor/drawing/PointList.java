package com.norvinor.drawing;

import com.norvinor.mainlib.MeasureType;

import java.awt.Point;
import java.util.ArrayList;

/**
 * A layer of point markers.
 */
public final class PointList extends TiledObjectLayer {
    private static final long serialVersionUID = -2776836061710562326L;
    
	public PointList(Canvas drawing) {
		super(drawing, MeasureType.POINTCOUNT.getCode());
		// The configuration defaults are overridden just after by the editor's current stroke
		// width.
		fillEnabled = config.isPointFilled();
		strokeWidth = config.getPointBorderLineWidth();
		setStrokeWidth(PropertiesDialog.getStrokeWidth());
	}

    /**
     * Add a point marker to the tile at the given point.
     * @param marker The marker to insert to this layer.
     * @param attachPoint The point used to select the tile.
     */
	public final void addPoint(PointMarker marker, Point attachPoint) {
		ArrayList c;
		
		// A marker is dropped silently if no tile exists at the attach point.
		if ((c = getTileAt(attachPoint)) != null) {
			c.add(marker);
			marker.setLayer(this);
			// init() needs the layer set first, because it reads the point size from the owner's
			// configuration.
			marker.init();
			marker.addListener(listener);
			//Repaint newly added item
			repaintRegion(marker.getHitBounds());
		}
	}

	public final void updateAll() {
		ArrayList l;
		int i;
		
		// Each marker's shape is rebuilt, for example after a change to the point size.
		if ((l = (ArrayList)getChildren()) != null) {
			for (i = l.size() - 1; i >= 0; i--)
				//Rebuild the shape of each marker
				((Figure3)l.get(i)).init();
		}
	}
}
