/*
 * Holds one zoom view's settings: label value, shown image, zoom level, overlay visibility and
 * zoom lock. The constructor sets them and only getters read them. As a Serializable object it can
 * go through an object stream, which succeeds only if its ImageEntry can be serialized as well.
 */
package com.norvinor.mainlib;

import java.io.Serializable;

/**
 * Serialized state of one view of the MultiViewPanel, as its ZoomPanel reports it.
 */
public final class ViewState implements Serializable {
	/**
	 * Fixed, so that stored states still read after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private int labelValue;
	private ImageEntry image;
	private int zoomLevel;
	private boolean overlayVisible;
	private boolean zoomLocked;

	public ViewState(int labelValue, ImageEntry image, int zoomLevel, boolean overlayVisible, boolean zoomLocked) {
		this.labelValue = labelValue;
		this.image = image;
		this.zoomLevel = zoomLevel;
		this.overlayVisible = overlayVisible;
		this.zoomLocked = zoomLocked;
	}

	public final int getLabelValue() {
		return labelValue;
	}

	public final ImageEntry getImage() {
		return image;
	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	public final boolean isOverlayVisible() {
		return overlayVisible;
	}

	public final boolean isZoomLocked() {
		return zoomLocked;
	}
}
