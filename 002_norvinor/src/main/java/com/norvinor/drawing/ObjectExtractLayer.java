/*
 * Holds the objects produced by object extraction. On creation, the layer copies the current fill
 * and stroke-width settings from PropertiesDialog and builds its tile grid from the viewer's
 * image. insertObject puts a figure into the single tile that contains both corners of its bounds;
 * otherwise the figure goes into the general children list. The descriptor panel is not serialized
 * and is rebuilt whenever an instance is read back.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.MeasureType;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The layer class that contains extracted objects.
 *
 */
public final class ObjectExtractLayer extends TiledObjectLayer {

	private static final long serialVersionUID = 2894065544427265085L;
	private transient DescriptorPanel descriptorPanel;

	/**
	 * Creates a new instance of ObjectExtractLayer
	 */
	public ObjectExtractLayer(Canvas canvas) {
		super(canvas, MeasureType.OBJECTEXTRACT.getCode());
		descriptorPanel = new DescriptorPanel();
		fillEnabled = PropertiesDialog.isFillEnabled();
		strokeWidth = PropertiesDialog.getStrokeWidth();
		initTiles(canvas.getViewer().getImage());
	}

	public final void initObject(DrawnObject x) {
		x.setLayer(this);
		x.init();
		x.addListener(listener);
	}

	public final DescriptorPanel getDescriptorPanel() {
		return descriptorPanel;
	}

	public final void insertObject(DrawnObject f) {
		if (children != null && f != null) {
			if (children.contains(f) == false) {
				// For example, with 256-pixel tiles, bounds at (10,10) sized 100x100 have corners
				// (10,10) and (110,110), which both lie in tile [0][0], so the figure is stored
				// there. A width of 300 moves the far corner to x=310, which is in tile column 1,
				// so the figure goes to children instead. A corner outside the image gives null
				// and also sends the figure to children.
				final Rectangle bnds = f.getBounds2();
				final ArrayList A = getTileAt(new Point(bnds.x, bnds.y));
				final ArrayList B = getTileAt(new Point(bnds.x + bnds.width, bnds.y + bnds.height));

				// objects lying completely within one tile are stored in that tile
				if (A != null && B != null && A == B) {
					A.add(f);
				} else {
					children.add(f);
				}
			}
		}
	}

	/**
	 * descriptorPanel is transient, so it must be recreated after the default fields are restored.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		descriptorPanel = new DescriptorPanel();
	}
}
