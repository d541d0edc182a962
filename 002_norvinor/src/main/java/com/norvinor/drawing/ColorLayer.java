package com.norvinor.drawing;

/**
 * A temporary layer of coloured figures shown over the image; like the drag layer it is saved
 * without its figures.
 */
public final class ColorLayer extends AbstractOverlayLayer {
	private static final long serialVersionUID = 8822315306049722185L;

	public ColorLayer(Canvas drawing, int layerIndex) {
		super(drawing, layerIndex);
	}
}
