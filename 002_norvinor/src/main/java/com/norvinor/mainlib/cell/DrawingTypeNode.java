/*
 * Checkable tree node that stores a count, returned by getType; isLabel becomes the initial
 * checked flag.
 */
package com.norvinor.mainlib.cell;

public class DrawingTypeNode extends CheckTreeNode
{
	/* Members */

	private int		count;

	/* Constructors */

	public DrawingTypeNode(Object userObject, int count, boolean isLabel)
	{
		super(userObject,isLabel);
		this.count = count;
	}

	/* Methods */

	public final int getType()
	{
		return count;
	}
}
