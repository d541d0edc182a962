/*
 * Holds a boolean array sized by width and one sized by height, and serves them through the
 * EdgeBuffer accessors as int or short arrays.
 */
package com.norvinor.operator.background;

public final class ByteLookupTable extends EdgeBuffer {
	private boolean[] highFlags;
	private boolean[] lowFlags;

	public ByteLookupTable(int width,int height) {
		this.highFlags = new boolean[width];
		this.lowFlags = new boolean[height];
	}
	
	@Override
	public final int getEnd() {
		// A true entry reads as 0xff and a false one as 0. For example, a width of 4 with only
		// entry 3 set gives getEnd 0xff and getStart 0. The same rule applies to getStart on entry
		// 0.
		return this.highFlags[this.highFlags.length-1] ? 0xff : 0;
	}
	
	@Override
	public final int getStart() {
		return this.highFlags[0] ? 0xff : 0;
	}
	
	@Override
	public final int[] getValues() {
		return booleansToInts( this.highFlags );
	}
	
	@Override
	public final int[] getLabels() {
		return booleansToInts( this.lowFlags );
	}
	
	@Override
	public final short[] getValuesAsShorts() {
		return booleansToShorts( this.highFlags );
	}
	
	@Override
	public final short[] getLabelsAsShorts() {
		return booleansToShorts( this.lowFlags );
	}
}
