/*
 * Cell renderer that draws a cell with centred text in the colours, font and border of its table's
 * column header.
 */
package com.norvinor.mainlib.cell;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class TableHeaderRenderer extends DefaultTableCellRenderer
{
	/* Constructors */

	public TableHeaderRenderer()
	{
		// Set once here; getTableCellRendererComponent leaves the alignment alone.
		setHorizontalAlignment(CENTER);
	}

	/* Methods */

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Takes the table header's look, as RowHeaderRenderer does for row labels.
		JTableHeader header = table.getTableHeader();

		// The style is applied on every call, so a later change to the header's colours or font
		// shows in the next painted cell.
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
		// A null value shows as an empty cell instead of the word null.
		setText(value == null ? "" : value.toString());

		return this;
	}
}
