/*
 * Holds a row and column index, a list of GridCell2 spans, and, for regions created with mask
 * false, a list of child regions.
 */
package com.norvinor.operator.background;

import com.norvinor.measure.GridCell2;

import java.util.ArrayList;

public final class Region {
	public final int rowIndex;
	public final int columnIndex;

	private ArrayList<GridCell2> spans;
	private ArrayList<Region> children;
	
	public Region( int row, int column, boolean mask ) {
		this.rowIndex = row;
		this.columnIndex = column;
		spans = new ArrayList<>();
		// Mask regions get no child list, so getChildren returns null for them.
		if( !mask ) {
			children = new ArrayList<>();
		}
	}

	public final void addSpan( int xStart, int xOffset ) {
		spans.add( new GridCell2( xStart, xOffset ) );
	}

	public final void clearSpans() {
		spans.clear();
	}

	public final void addChild( Region child ) {
		children.add( child );
	}

	/**
	 * Returns the list itself, not a copy, so callers share it with addSpan and clearSpans.
	 */
	public final ArrayList<GridCell2> getSpans() {
		return spans;
	}

	public final ArrayList<Region> getChildren() {
		return children;
	}

}
