package com.a.a.d;

import javax.swing.table.TableModel;

/**
 * An {@link AbstractTableData} who use a
 * {@link TableModel} to get data
 * 
 *
 */
public class TableModelData
	extends AbstractTableData
	implements TableDataSource {

	
	
	/**
	 * Create a new {@link AbstractTableData}
	 * using associated {@link TableModel}
	 * 
	 * @param m table's model
	 */
	public TableModelData(TableModel m)
	{
		// The cast selects the package constructor taking an Object, so the subclass can store a
		// non-TableModel.
		this((Object) m);
	}
	
	
	/**
	 * For subclasses
	 * 
	 * @param m a tablemodel (if available)
	 */
	TableModelData(Object m) {
		model = m;
	}
	
	
	/**
	 * Return the {@link TableModel} providing data
	 */
	
	TableModel getTableModel()
	{
		return (TableModel) model;
		
	}
	
	
	public final int getRowCount2()
	{
		if (getTableModel()==null) {
			return 0;
		}		
		return getTableModel().getRowCount();
	}
	
	
	public final int getColumnCount2()
	{
		if (getTableModel()==null) {
			return 0;
		}		
		return getTableModel().getColumnCount();
	}
	
	
	public final Object getValueAt2(int model, int curve)
	{
		// Out-of-range indexes give null instead of letting the TableModel throw.
		if (model<0 || curve<0
			|| model >= getRowCount2() || curve >= getColumnCount2()) {
				return null;
		} else {
			return getTableModel().getValueAt(model, curve);
		}
	}

	
	public final String getColumnHeader(int idx)
	{
		if (idx < 0 || idx >= getColumnCount2()) {
			return super.getColumnHeader(idx);
		} else {
			return getTableModel().getColumnName(idx);
		}
	}
	
	
}
