package com.a.a.d;

import java.util.List;

/**
 * A {@link TableDataSource} who reads
 * any array (using {@link Object}[expr]) as data source; if
 * the {@link Object}'s are other arrays or lists, 
 * only one level
 * is considered, because a {@link TableDataSource}
 * may have 1 or more dimensions.
 * This object is <i>read-only</i>.
 * 
 *
 */
public final class ObjectArrayData
	extends AbstractTableData
	implements TableDataSource {

	private int dimension = 0; //column count computed at construction; 1 or less means one level
	
	
	/**
	 * Create a new table from an array
	 * 
	 * @param array the data
	 */
	public ObjectArrayData (Object[] array)
	{
		model = array;
		// The column count is fixed from the first element at construction; a value of 1 later
		// skips the inspection of rows.
		dimension = getColumnCount2();
	}
	
	
	public final int getRowCount2()
	{
		Object[] dati = (Object[]) model;
		if (dati == null) {
			return 0;
		}
		return dati.length;
	}
	
	public final int getColumnCount2()
	{
		if (dimension == 1 || getRowCount2() == 0) {
			return dimension;
		}
		Object[] dati = (Object[]) model;
		Object n = dati[0];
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
		Object[] dati = (Object[]) model;
		Object n = dati[r];
		// A one-column table of rows (arrays or lists) still reads its cells below.
		if (dimension <= 1 && !(n instanceof List) && !(n instanceof Object[])) {
			return n;
		}
		// With two levels, a negative column gives null here, whereas ListData returns the whole
		// row.
		if (c < 0) {
			return null;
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
		// A row that is neither a list nor an array is returned as is for every column.
		return n;
	}

	
}
