package com.norvinor.drawing;

/**
 * A tool of the drawing toolbar, registered with the canvas under an index; the canvas activates
 * it when its index is chosen with Canvas.setTool.
 */
public abstract class DrawingTool {
	protected final Canvas canvas;
	/**
	 * The index is 0 until setIndex is called; Canvas.setTool activates every tool with the chosen
	 * index.
	 */
	private int index;

	protected DrawingTool(Canvas canvas) {
		this.canvas = canvas;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	/** Prepares the canvas and its viewer for the tool. */
	protected abstract void activate();
}
