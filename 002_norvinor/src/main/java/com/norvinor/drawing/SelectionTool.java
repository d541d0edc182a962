package com.norvinor.drawing;

/**
 * Clicks select and drag figures; nothing new is drawn.
 */
public final class SelectionTool extends DrawingTool {

	public SelectionTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		// No figure is put; edit mode stays on so that existing figures can be picked.
		canvas.putObject((Figure2) null);
		canvas.getViewer().setEditMode(true);
	}
}
