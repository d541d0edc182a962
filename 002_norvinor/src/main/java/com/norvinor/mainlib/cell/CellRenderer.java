/*
 * Right-aligned table renderer that shows numbers as percentages with up to two decimals in the
 * default locale, e.g. 0.1234 as "12.34%" and 0.5 as "50%"; other values show as they are.
 */
package com.norvinor.mainlib.cell;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

public final class CellRenderer extends DefaultTableCellRenderer
{
	/* Members */

	private NumberFormat format;

	/* Constructors */

	public CellRenderer()
	{
		format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(2);
		setHorizontalAlignment(RIGHT);
	}

	/* Methods */

	public final void setValue(Object value)
	{
		super.setValue(value instanceof Number ? format.format(value) : value);
	}
}
