/*
 * Arms the canvas with an ellipse styled by the project's 2D measure preferences, so the next
 * press on the image draws a copy, and puts the viewer in edit mode.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.config.ViewerPreferences;

/**
 * Draws ellipses, in the style of the 2D measures.
 */
public final class EllipseTool extends DrawingTool {

	public EllipseTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		// Needs a canvas with a viewer, since getFrame gives null without one.
		ViewerPreferences prefs = canvas.getFrame().getProjectPreferences();
		canvas.putObject(new Ellipse(prefs.getMeasure2dLineWidth(), prefs.getMeasure2dLineColor(),
				prefs.isMeasure2dFilled()));
		canvas.getViewer().setEditMode(true);
	}
}
