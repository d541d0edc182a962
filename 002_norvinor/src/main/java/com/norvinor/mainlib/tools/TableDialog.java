/*
 * Modal dialog that shows string rows under column headers in a scrolling table, with a Close
 * button that disposes it. The constructor builds and packs everything and leaves showing the
 * dialog to the caller.
 */
package com.norvinor.mainlib.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class TableDialog extends JDialog
{
	private JTable table;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JButton closeButton;
	private GridBagLayout gridLayout;
	private JScrollPane scrollPane;
	
	public TableDialog(final Frame parentFrame
			, final String title, final boolean isModal, final String[][] data
			, final String[] columns)
	{
		super(parentFrame, title, true);

		buttonPanel = new JPanel();
		mainPanel = new JPanel();
		closeButton = new JButton();
		gridLayout = new GridBagLayout();
		scrollPane = new JScrollPane();
		
		try
		{
			table =new JTable(new DataTableModel(columns, data));
			
			table.getColumnModel().setColumnMargin(5);
			
			// Resizing a column takes or gives width only to the columns right of it, so the total
			// width stays the same.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

			closeButton.setText("Close");
			closeButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(final ActionEvent e)
				{
					dispose();
				}
			});

			buttonPanel.setLayout(gridLayout);
			// The packed size follows the scroll pane's explicit 250 x 200 preference, not the
			// table's 500 x 70 viewport preference.
			scrollPane.setPreferredSize(new Dimension(250, 200));
			table.setPreferredScrollableViewportSize(new Dimension(500, 70));
			// Column headers cannot be dragged to reorder the columns.
			table.getTableHeader().setReorderingAllowed(false);
			mainPanel.setLayout(new BorderLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));			
			scrollPane.setViewportView(table);
			mainPanel.add(scrollPane, BorderLayout.CENTER);
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(closeButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, 
					new Insets(10, 0, 5, 15), 0, 0));
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			
			pack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
