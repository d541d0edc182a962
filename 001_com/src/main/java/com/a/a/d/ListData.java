package com.a.a.d;

import java.util.List;

/**
 * A {@link TableDataSource} who works
 * with any list which have one or two levels.
 * 
 *
 */
public final class ListData
	extends AbstractTableData
	implements TableDataSource {

	private int dimension = 0; //column count computed at construction; 1 or less means one level
	
	
	/**
	 * Create a new table from a list
	 * 
	 * @param array the data
	 */
	public ListData (List array)
	{
		model = array;
		// The column count is fixed from the first element; a 1 makes every later call return the
		// whole element unless that element is a list or an array.
		dimension = getColumnCount2();
	}
	
	
	public final int getRowCount2()
	{
		List dati = (List) model;
		if (dati == null) {
			return 0;
		}
		return dati.size();
	}
	
	public final int getColumnCount2()
	{
		if (dimension == 1 || getRowCount2() == 0) {
			return dimension;
		}
		List dati = (List) model;
		Object n = dati.get(0);
		if (n instanceof List) {
			return ((List) n).size();
		}
		if (n instanceof Object[]) {
			return ((Object[]) n).length;
		}
		return 1;
	}


	public final Object getValueAt2(int r, int c)
	{
		if (r<0 || r>=getRowCount2()) {
			return null;
		}
		
		List dati = (List) model;
		Object n = dati.get(r);
		if (dimension <= 1 && !(n instanceof List) && !(n instanceof Object[])) {
			return n;
		}
		
		// A negative column returns the whole row rather than null.
		if (c < 0) {
			return n;
		}
		if (n instanceof List) {
			if (c >= ((List) n).size()) {
				return null;
			}
			return ((List) n).get(c);
		}
		if (n instanceof Object[]) {
			if (c >= ((Object[]) n).length) {
				return null;
			}
			return ((Object[]) n)[c];
		}
		return n;
	}

	
}
