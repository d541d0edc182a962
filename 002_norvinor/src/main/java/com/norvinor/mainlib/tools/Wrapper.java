/*
 * Holds a Unit whose name serves as this object's string form; getValue returns the wrapped unit.
 */
package com.norvinor.mainlib.tools;

public final class Wrapper {
   
    private Unit                               value;
    
    public Wrapper(Unit object) {
    	this.value = object;
    }
    @Override
    public final String toString() {
    	return value.getName();
    }
    public final Unit getValue() {
    	return value;
    }
}
