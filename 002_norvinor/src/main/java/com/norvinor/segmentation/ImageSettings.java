package com.norvinor.segmentation;

import javax.media.jai.PlanarImage;

/** This class holds an image with its enabled flag
 * and its channel mask.
 */

public final class ImageSettings {

	private PlanarImage image;
	private boolean enabled;
	private boolean[] channelMask;

	/** Creates a new ImageSettings object */
	public ImageSettings(PlanarImage image, boolean enabled, boolean[] channelMask) {

		this.image = image;
		this.enabled = enabled;

		// Any mask not of length 8 is replaced by an all-false mask of 8 channels.
		if (channelMask.length != 8) {
			channelMask = new boolean[8];
		}

		this.channelMask = channelMask;
	}

	/**
	 * Fields are set once in the constructor; the mask array is handed out as stored.
	 */
	public final boolean getEnabled() {
		return enabled;
	}

	public final boolean[] getChannelMask() {
		return channelMask;
	}

	public final PlanarImage getImage() {
		return image;
	}
}
