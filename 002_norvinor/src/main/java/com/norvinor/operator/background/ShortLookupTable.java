/*
 * Keeps a width-sized and a height-sized short array and serves them through the EdgeBuffer
 * accessors. The short getters return the arrays themselves, so writes through them change this
 * table. getStart and getEnd read the width-sized array's first and last entries.
 */
package com.norvinor.operator.background;

public final class ShortLookupTable extends EdgeBuffer {
	private short[] highTable;
	private short[] lowTable;

	public ShortLookupTable(int width,int height) {
		this.highTable = new short[width];
		this.lowTable = new short[height];
	}

	@Override
	public final int getEnd() {
		return this.highTable[this.highTable.length-1];
	}
	
	@Override
	public final int getStart() {
		return this.highTable[0];
	}
	
	@Override
	public final short[] getValuesAsShorts() {
		return this.highTable;
	}
	
	@Override
	public final short[] getLabelsAsShorts() {
		return this.lowTable;
	}
	
	@Override
	public final int[] getValues() {
		return shortsToInts( this.highTable );
	}
	
	@Override
	public final int[] getLabels() {
		return shortsToInts( this.lowTable );
	}
}
