package com.norvinor.drawing;

/**
 * Edits the figures of one measure layer (notes, 1D or 2D measures), which becomes the active
 * layer.
 */
public final class MeasureTool extends DrawingTool {
	/**
	 * The layer this tool edits; it becomes the active layer each time the tool is activated.
	 */
	private final int layerCode;

	public MeasureTool(Canvas canvas, int layerCode) {
		super(canvas);
		this.layerCode = layerCode;
	}

	@Override
	protected final void activate() {
		canvas.setActiveLayer(layerCode);
		canvas.getViewer().setEditMode(true);
	}
}
