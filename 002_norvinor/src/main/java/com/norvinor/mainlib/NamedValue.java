package com.norvinor.mainlib;

import java.io.Serializable;

/**
 * Class defining a name and its associated value.
 * <br><br>
 *
 */
 
public final class NamedValue implements Serializable {
	
	private static final long serialVersionUID = -9136681150618846510L;
	private String name;
	private String value;

	/**
	 * Constructor.
	 * 
	 * @param name Item name
	 */
	
	public NamedValue(String name) {
		this.name = name;
		// The value starts empty rather than null, so toString shows "name: " before any value is
		// set.
		value = "";
	}

	/**
	 * @return The display string associated of this object
	 */
	
	public String toString() {
		return name + ": " + value;
	}

	/**
	 * @return The value associated to the item
	 */
	
	public String getValue() {
		return value;
	}

	/**
	 * @return The item name
	 */	
	
	public String getName() {
		return name;
	}

	/**
	 * Set the value of the item.
	 * 
	 * @param value New value associated to the item
	 */
	
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Set the name of the item.
	 * 
	 * @param name New name of the item
	 */	
	
	public void setName(String name) {
		this.name = name;
	}
}
