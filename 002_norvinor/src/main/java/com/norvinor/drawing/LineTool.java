package com.norvinor.drawing;

import com.norvinor.mainlib.config.ViewerPreferences;

/**
 * Draws straight lines, in the style of the 1D measures.
 */
public final class LineTool extends DrawingTool {

	public LineTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		ViewerPreferences prefs = canvas.getFrame().getProjectPreferences();
		// Uses the 1D preferences; a line has no fill flag, unlike the area and ellipse tools.
		canvas.putObject(new LineShape(prefs.getMeasure1dLineWidth(), prefs.getMeasure1dLineColor()));
		// Needs a canvas with a viewer; getFrame above is null without one.
		canvas.getViewer().setEditMode(true);
	}
}
