package com.norvinor.operator.labeling;

/**
 * A queued pixel position with the label it spreads.
 */
final class PixelEntry {
	/**
	 * The fields are final, so an entry never changes once it is queued.
	 */
	final int x;
	final int y;
	final int level;

	PixelEntry(int x, int y, int level) {
		this.x = x;
		this.y = y;
		this.level = level;
	}
}
