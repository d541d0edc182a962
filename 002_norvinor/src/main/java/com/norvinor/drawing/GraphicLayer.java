package com.norvinor.drawing;

/**
 * A layer of drawn figures: the notes, the 1D and 2D measures, and the selections layer that
 * holds the rubber band while figures are selected by rectangle.
 */
public final class GraphicLayer extends AbstractOverlayLayer {
	private static final long serialVersionUID = -3329131475584207616L;

	/** Code of the selections layer, which belongs to no working mode. */
	static final int SELECTIONS = -1;

	public GraphicLayer(Canvas drawing) {
		// This constructor always makes the selections layer, which Canvas.pickFigure looks up by
		// this code for the rubber band.
		super(drawing, SELECTIONS);
	}

	public GraphicLayer(Canvas drawing, int layerIndex) {
		super(drawing, layerIndex);
	}
}
