package com.norvinor.measure;

import com.norvinor.drawing.DescriptorPanel;

import java.util.ArrayList;

/*
 * MeasurementList.java
 */

/*
Class dependencies:
    DescriptorPanel
Java boot classes:
    java.util.ArrayList

 */

/**
 * The class that manages the list of measures of a DescriptorPanel. 
 * @see DescriptorPanel
 */
public final class MeasurementList {

	/** The list of measures */
	private ArrayList items = new ArrayList();
	/** Whether the list is visible */
	private boolean visible = true;
	/** The associated drawing panel */
	private DescriptorPanel canvas;
	/** Additional data attached to the measures */
	private Object data;
	

	
	/**
	 * Builds an empty container of measures.
	 * @param canvas The panel to refresh when the measures change.
	 */
	public MeasurementList(DescriptorPanel canvas) {
		this.canvas = canvas;
	}
	
	/**
	 * Returns the number of measures.
	 */
	public final int size() {
		return items.size();
	}
	
	/**
	 * Returns whether the list is visible.
	 */
	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Sets whether or not the list is visible.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * Returns the list of measures held by this container.
	 */
	public final ArrayList getItems() {
		return items;
	}
	
	/**
	 * Returns the user data of this container.
	 */
	public final Object getData() {
		return data;
	}
	
	/**
	 * Sets the list of measures and the data, and then updates the drawing panel's combo.
	 */
	public final void setItemsAndData(ArrayList list, Object data) {
		// A null list is replaced by an empty one, so the items list is never null.
		if(list == null)
			items = new ArrayList();
		else
			this.items = list;
		this.data = data;
		// Every change to the items refreshes the canvas combo so its entries match this list.
		canvas.refreshCombo();
	}
	
	/**
	 * Adds a measure to the container and updates the drawing panel's combo.
	 */
	public final void addItem(Object item) {
		items.add(item);
		canvas.refreshCombo();
	}
	
	/** 
	 * Removes a measure from the container and updates the drawing panel's combo
	 */
	public final void removeItem(Object item) {
		// Removes the first element equal to the item; if none matches nothing is removed but the
		// combo is still refreshed.
		items.remove(item);
		canvas.refreshCombo();
	}
	
}
