/*
 * Tree node wrapping a RotatedLabel; it adds no state to DrawingTypeNode.
 */
package com.norvinor.mainlib.cell;

import com.norvinor.drawing.RotatedLabel;

public final class DrawingItemNode extends DrawingTypeNode
{
	/* Constructors */

	public DrawingItemNode(RotatedLabel item, int count, boolean isLabel)
	{
		super(item,count,isLabel);
	}
}
