package com.norvinor.drawing;

import com.norvinor.mainlib.config.ViewerPreferences;

/**
 * Draws closed polygonal areas, in the style of the 2D measures.
 */
public final class AreaTool extends DrawingTool {

	public AreaTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		ViewerPreferences prefs = canvas.getFrame().getProjectPreferences();
		// The final true makes the polyline closed, which turns it into an area.
		canvas.putObject(new PolylineShape(prefs.getMeasure2dLineWidth(), prefs.getMeasure2dLineColor(),
				prefs.isMeasure2dFilled(), true));
		// Needs a canvas with a viewer, because getFrame returns null without one.
		canvas.getViewer().setEditMode(true);
	}
}
