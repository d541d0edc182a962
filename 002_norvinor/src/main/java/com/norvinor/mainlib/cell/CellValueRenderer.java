/*
 * Table renderer that right-aligns numbers formatted with the default locale's number format and
 * left-aligns other values, showing null as an empty cell. Alignment is set again for each value
 * because one renderer instance paints every cell.
 */
package com.norvinor.mainlib.cell;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

public final class CellValueRenderer extends DefaultTableCellRenderer
{
	/* Members */

	private NumberFormat format;

	/* Constructors */

	public CellValueRenderer()
	{
		format = NumberFormat.getNumberInstance();
	}

	/* Methods */

	public final void setValue(Object value)
	{
		if (value instanceof Number)
		{
			setHorizontalAlignment(RIGHT);
			setText(format.format(value));
		}
		else
		{
			setHorizontalAlignment(LEFT);
			setText(value == null ? "" : value.toString());
		}
	}
}
