package com.norvinor.operator.background;

/**
 * Edge buffer holding short tables sized by width (high) and height (low).
 */
public final class ShortLookupTable extends EdgeBuffer {
	private short[] highTable;
	private short[] lowTable;

	public ShortLookupTable(int width,int height) {
		this.highTable = new short[width];
		this.lowTable = new short[height];
	}

	@Override
	public final int highValue() {
		return this.highTable[this.highTable.length-1];
	}
	
	@Override
	public final int lowValue() {
		// The low value reads the first entry of highTable, not lowTable.
		return this.highTable[0];
	}
	
	@Override
	public final short[] highShortTable() {
		// The internal arrays are returned directly, so callers' writes change this buffer.
		return this.highTable;
	}
	
	@Override
	public final short[] lowShortTable() {
		return this.lowTable;
	}
	
	@Override
	public final int[] highIntTable() {
		return shortsToInts( this.highTable );
	}
	
	@Override
	public final int[] lowIntTable() {
		return shortsToInts( this.lowTable );
	}
}
