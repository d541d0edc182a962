package com.norvinor.mainlib.actions;

/**
 * Listener used to add points
 * 
 */
public interface PointAdder {
	/**
	 * Add a point
	 */
	void addPoint();
}
