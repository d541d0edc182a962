/*
 * A Vector of grid cells read as a ring, so the neighbours of the first and last points wrap
 * around.
 */
package com.norvinor.operator.background;

import com.norvinor.measure.GridCell2;

import java.util.Vector;

public final class RingVector extends Vector<GridCell2> {
	public RingVector() {
		super();
	}
	
	public RingVector(int size) {
		super(size);
	}
	
	public final void addPoint(int x,int y) {
		this.add(new GridCell2(x,y));
	}
	
	public final GridCell2 getPrevious(int i) {
		i--;
		// With 5 points, getPrevious(0) gives -1, which becomes 4; getNext(4) gives 5, which
		// becomes 0.
		if ((i %= this.elementCount) < 0) i+= this.elementCount;
		return (GridCell2)this.elementData[i];
	}
	
	public final GridCell2 getNext(int i) {
		i++;
		if ((i %= this.elementCount) < 0) i+= this.elementCount;
		return (GridCell2)this.elementData[i];
	}
}
