/*
 * Renders row-header list entries so they look like the table's column headers, copying the
 * header's colors, font and border.
 */
package com.norvinor.mainlib.cell;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

public final class RowHeaderRenderer extends DefaultListCellRenderer
{
	/* Constructors */

	public RowHeaderRenderer(JTable table)
	{
		JTableHeader header = table.getTableHeader();

		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// CENTER_ALIGNMENT is 0.5f, which casts to 0, the value of SwingConstants.CENTER.
		setHorizontalAlignment((int)CENTER_ALIGNMENT);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	/* Methods */

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused)
	{
		// Selection and focus are ignored, so every row header looks the same.
		setText(value == null ? "" : value.toString());

		return this;
	}
}
