package com.norvinor.drawing;

/**
 * Dragging moves the view over the image.
 */
public final class PanTool extends DrawingTool {

	public PanTool(Canvas canvas) {
		super(canvas);
	}

	@Override
	protected final void activate() {
		// The cast selects the Figure2 overload of putObject for a null figure.
		canvas.putObject((Figure2) null);
		// Edit mode off, so drags move the view rather than figures.
		canvas.getViewer().setEditMode(false);
	}
}
