package com.norvinor.drawing;

import com.norvinor.mainlib.config.ViewerPreferences;

/**
 * Draws rectangles, in the style of the 2D measures. (RectangleTool is the rubber band used to
 * select figures.)
 */
public final class RectangleDrawTool extends DrawingTool {

	public RectangleDrawTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		// A new figure is built from the project preferences on each activation, so later
		// preference changes show the next time the tool is chosen.
		ViewerPreferences prefs = canvas.getFrame().getProjectPreferences();
		canvas.putObject(new RectangleFigure(prefs.getMeasure2dLineWidth(), prefs.getMeasure2dLineColor(),
				prefs.isMeasure2dFilled()));
		canvas.getViewer().setEditMode(true);
	}
}
