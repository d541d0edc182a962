/*
 * Exposes an order value and a text that can be read and replaced.
 */
package com.norvinor.drawing;

public interface Labeled {
	int getOrder();
	
	String getText2();

	void setText3(String text);
}
