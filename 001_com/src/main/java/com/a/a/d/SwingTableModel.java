package com.a.a.d;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * {@link TableDataSource} which use a {@link JTable}
 * to provide data. 
 * 
 *
 */
public final class SwingTableModel extends TableModelData implements TableDataSource {

	/**
	 * Cretate a new {@link TableDataSource} with given {@link JTable}
	 * 
	 * @param m the table
	 */
	public SwingTableModel (JTable m)
	{
		// The table is stored as the model; getTableModel unwraps it, so the TableModel is read on
		// each call instead of being fixed here.
		super(m);
	}	
	
	final TableModel getTableModel()
	{
		if (model == null) {
			return null;
		}
		return ((JTable) model).getModel();
	}


}
