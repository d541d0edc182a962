package com.a.a.d;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.TableModel;

/**
 * Default {@link TableDataSource} which includes 
 * row/column index mapping and inverting
 * support for an existing {@link TableDataSource}.
 * All calculations are made on new
 * table indexes; the model itself is never changed.
 * 
 *
 */
public final class SortableTableModel 
	extends AbstractTableData 
	implements TableDataSource {

	//table's indexes for rows and columns
	private ArrayList rowIndexes = new ArrayList();
	private ArrayList altRowIndexes = new ArrayList();
	
	//cache for column types
	private int[] columnTypes;
	
	//headers
	private String[] headerNames;
	private String[] altHeaderNames;
	
	//sort mode:
	//  1 = sort by numbers
	//  2 = sort by string (to be able to sort 1.2 and 1.3)
	//  3 = sort by time
	public int sortMode = 2;
	private boolean inverted = false;	
	

	
	private static Class stringClass, dateClass, numberClass, objectClass;
	
	
	/**
	 * Create new {@link SortableTableModel} using given
	 * {@link TableDataSource}; no indexes are
	 * made by default
	 * 
	 * @param source the base model
	 */
	public SortableTableModel (TableDataSource source)
	{
		if (source == null) {
			throw new IllegalArgumentException("Null is not allowed");
		}
		model = source;
	}

	

	public final TableDataSource getSource()
	{
		return (TableDataSource) model;
	}
	
	
	/**
	 * Result depends on inversed flag
	 */
	public final int convertIndex(int index)
	{
		if (inverted) {
			return rowToModel(index);
		} else {
			return altRowToModel(index);
		}
	}
	
	/**
	 * Result depends on inversed flag
	 */
	public final int reverseConvertIndex(int index)
	{
		if (inverted) {
			return altRowToModel(index);
		} else {
			return rowToModel(index);
		}
	}

	
	/*
	 * Return the model index stored at given position; -1 if out of range
	 */
	private int altRowToModel (int index)
	{
		if (index < 0 || index >= altRowIndexes.size()) {
			return -1;
		} else {
			return altRowIndexAt(index);
		}
	}

	/*
	 * Return the model index stored at given position; -1 if out of range
	 */
	private int rowToModel (int index)
	{
		if (index < 0 || index >= rowIndexes.size()) {
			return -1;
		} else {
			return rowIndexAt(index);
		}
	}

	
	private int rowIndexAt (int index)
	{
		return ((Integer) rowIndexes.get(index)).intValue();
	}
	
	private int altRowIndexAt (int index)
	{
		return ((Integer) altRowIndexes.get(index)).intValue();
	}
	
	/**
	 * Find index of a row in the normal table instance
	 * 
	 * @param modelIndex the index to find
	 * @return new index or -1 if not found
	 */
	public final int findRow(int modelIndex)
	{
		int i;
		if (inverted) {
			// This early exit assumes rowIndexes is ascending, which addRowIndex keeps.
			for (i=0; i<rowIndexes.size(); i++) {
				int id = rowIndexAt(i);
				if (id == modelIndex) {
					return i;
				}
				if (id > modelIndex) { //faster than indexOf
					return -1;
				}
			}
			return -1;
		}
		// altRowIndexes keeps insertion order, so the whole list is searched.
		for (i=0; i<altRowIndexes.size(); i++) {
			int id = altRowIndexAt(i);
			if (id == modelIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Find index of a row in the inverted table instance
	 * 
	 * @param modelIndex the index to find
	 * @return new index (column); -1 if not found
	 */
	public final int findAltRow(int modelIndex)
	{
		int i;
		if (!inverted) {
			for (i=0; i<rowIndexes.size(); i++) {
				int id = rowIndexAt(i);
				if (id == modelIndex) {
					return i;
				}
				if (id > modelIndex) { //faster than indexOf
					return -1;
				}
			}
			return -1;
		}
		for (i=0; i<altRowIndexes.size(); i++) {
			int id = altRowIndexAt(i);
			if (id == modelIndex) {
				return i;
			}
		}
		return -1;
	}
	

	public final boolean isEnabled()
	{
	return enabled;	
	}

	
	/**
	 * Return the number of row indexes
	 * (column indexes for inverted model)
	 */
	public final int getRowCount2()
	{
		if (inverted) {
			return rowIndexes.size();
		} else {
			return altRowIndexes.size();
		}
	}
	
	/**
	 * Return the number of column indexes
	 * (row indexes for inverted model)
	 */	
	public final int getColumnCount2()
	{
		if (inverted) {
			return altRowIndexes.size();
		} else {
			return rowIndexes.size();
		}
	}
	
	/**
	 * Return value from original model respecting
	 * new indexes
	 */
	public final Object getValueAt2(int row, int column)
	{
		Object v;
		// When inverted, the displayed row maps through rowIndexes and the column through
		// altRowIndexes, and the source still receives (alt row, row index) in that order.
		if (inverted) {
			v = getSource().getValueAt2(
					altRowToModel(column),
					rowToModel(row)
					);
		} else {
			v = getSource().getValueAt2(
					altRowToModel(row),
					rowToModel(column)
					);
		}
		return v;
	}
	
	
	/**
	 * Return value from original model converting
	 * only the row index; the column index is
	 * used as in the original model
	 */	
	public final Object getAltValueAt(int row, int column)
	{
		Object v;
		if (inverted) {
			v = getSource().getValueAt2(
					column,
					rowToModel(row)
					);
		} else {
			v = getSource().getValueAt2(
					altRowToModel(row),
					column
					);
		}
		return v;		
	}
	
	
	/**
	 * Return header for row
	 */
	private String getRowLabel(int row)
	{
		Object r = getSource().getRowHeader(
				altRowToModel(row)
				);
		if (r == null) {
			// With no source header and no sort column, the label is 1-based: display row 0
			// becomes "ROW 1".
			if (sortColumn < 0) {
				return "ROW " + (row + 1);
			} else {
				r = getSource().getValueAt2(
						altRowToModel(row),
						sortColumn
						);
			}
		}
		if (r == null) {
			return "";
		}
		return r.toString();
	}
	
	/**
	 * Return header for column
	 */
	private String getColumnLabel(int column)
	{
		String r = getSource().getColumnHeader(
				rowToModel(column)
				);
		if (r == null) {
			return "COL " + (column + 1);
		}
		return r.toString();
	}
	
	
	
	/***
	 * Return row header
	 */
	public final String getRowHeader (int row)
	{
		if (inverted) {
			if (altHeaderNames != null) {
				// The modulo repeats the header array cyclically: 3 names over 5 rows give name 0
				// to row 3.
				return altHeaderNames[row % altHeaderNames.length];
			} else {
				return getColumnLabel(row);
			}
		} else {
			if (headerNames != null) {
				return headerNames[row % headerNames.length];
			} else {
				return getRowLabel(row);
			}
		}
	}
	
	
	/***
	 * Return column header
	 */
	public final String getColumnHeader (int column)
	{
		if (inverted) {
			if (headerNames != null) {
				return headerNames[column % headerNames.length];
			} else {
				return getRowLabel(column);
			}
		} else {
			if (altHeaderNames != null) {
				return altHeaderNames[column % altHeaderNames.length];
			} else {
				return getColumnLabel(column);
			}		
		}
	}	
	
	
	/**
	 * Return column type (0 = other, 1 = number,
	 * 2 = string, 3 = date) using column index
	 * in original model; 0 is returned if the
	 * column is out of range
	 */
	public final int computeColumnType (int column)
	{
		int i;
		Object v;	
		int columnCount = getSource().getColumnCount2();
		
		if (column >= columnCount) {
			return 0;
		}
		
		int defaultType = 0; //0=def, 1=num, 2=str, 3=date
		
		int inverseSortColumn = sortColumn;
		if (inverseSortColumn >= columnCount) {
			inverseSortColumn = -1;
		}
		
		
		// The cache is rebuilt only when it is missing or too short; every slot starts at -1,
		// which marks the column type as not yet computed.
		if (columnTypes == null || columnTypes.length < columnCount) {
			columnTypes = new int[columnCount];
			for (i=columnCount; i-- > 0;) {
				columnTypes[i] = -1;
			}
		}
		
		
		// With a sort column in range and string sort mode, that column is typed as string without
		// looking at its values, so numeric text like 1.2 and 1.3 sorts as text.
		if (column == inverseSortColumn && sortMode == 2) {
			defaultType = 2;
		} else if (model instanceof TableModelData) {
			
			TableModel m = ((TableModelData) model).getTableModel();
			Class cl = m.getColumnClass(column);
			if (cl != null) {
				if (cl != (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass)) {
					if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(cl)) {
						defaultType = 1;
					} else if ((dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass).isAssignableFrom(cl)) {
						defaultType = 3;
					} else if ((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).isAssignableFrom(cl)) {
						defaultType = 2;
					}
				}
			}
		}
		
		// The declared column class gave no answer, so the type is guessed from the values in the
		// alternative row order; nulls are skipped and the first Date, Number or other object
		// decides.
		if (defaultType == 0) {
			for (i=0; i<altRowIndexes.size(); i++) {
				v = getSource().getValueAt2(
						altRowIndexAt(i),
						column
						);
				if (v == null) {
					continue;
				}
				if (v instanceof Date) {
					defaultType = 3;
					break; //exit loop
				}
				if (v instanceof Number) {
					defaultType = 1;
					break; //exit loop
				}
				if (!(v instanceof String)) {
					defaultType = 10;
					break;
				}
				// A string that parses as a double is marked 4 (numeric text); once any string
				// fails to parse, the type stays 2 and later strings are not tested.
				if (defaultType != 2 && ((String) v).length() >= 1) {
					
					//see if the string is not also a valid number
					try {
						new Double((String) v);
						defaultType = 4;
					} catch (Exception e) {
						defaultType = 2;
					}
					
				}
			}
		}
		
		//numeric strings: string type only when no sort column is set and sorting by string
		if (defaultType == 4) {
			if (inverseSortColumn < 0 && sortMode == 2) {
				defaultType = 2;
			} else {
				defaultType = 1; //arithmetic
			}
		}
		
		// When no sort column is set yet, the first column whose type matches sortMode becomes the
		// sort column as a side effect.
		if (sortMode == defaultType) {
			if (inverseSortColumn < 0) {
				//initialze column
				sortColumn = column;
			}
		}
		
		// An undecided column (only nulls, or no rows) is typed as number, and 10 (a non-string
		// object) maps to 0, other; this is done after the sortMode check, so 0 and 10 never
		// select a sort column.
		if (defaultType == 0) {
			defaultType = 1;
		}
		
		if (defaultType == 10) {
			defaultType = 0;
		}
		
		columnTypes[column] = defaultType;
		return defaultType;
	}
	
	
	/**
	 * Return TRUE if the column type of the model
	 * index stored at given row position is numeric
	 */
	final boolean isNumericCell(int row, int column)
	{
		// Row is a position in rowIndexes and is translated to a model column index; an
		// out-of-range position throws here, before the range checks below.
		int i = rowIndexAt(row);
		if (i < 0) {
			return false;
		}
		// A cached -1 means not computed yet, so the type is computed on first use; a missing or
		// short cache is built by computeColumnType.
		int t = columnTypes == null || columnTypes.length <= i ? -1 : columnTypes[i];
		if (t < 0) {
			t = computeColumnType(i);
		}
		if (t == 1) { //number column
			return true;
		}
		return false;
	}
	
	
	/**
	 * Return TRUE if model is inverted (rows shown
	 * as columns and vice versa)
	 * 
	 * @return true if model is inverted
	 */
	public final boolean isInverted() {
		return inverted;
	}
	
	/**
	 * Change model invertion
	 * 
	 * @param invert new invert condition
	 */
	public final void setInverted(boolean invert)
	{
		this.inverted = invert;
		maxValue = Double.NaN;
	}
	
	/**
	 * Clear all indexes
	 */
	public final void clearIndexes()
	{
		// A NaN maxValue tells computeExtremes to recompute on the next query.
		maxValue = Double.NaN;			
		columnTypes = null;
		rowIndexes.clear();
		altRowIndexes.clear();
	}
	
	
	/**
	 * Add new index to table, making it as alternative
	 * row
	 */
	public final void addAltRow(int index)
	{
		altRowIndexes.add(new Integer(index));
		maxValue = Double.NaN;			
	}
	
	
	/**
	 * Add new table index in ascending order; if exists,
	 * does nothing
	 * 
	 * @param row row (looking to real
	 * model) to add (this may become a column index)
	 * @param atEnd not used
	 */
	public final void addRowIndex(int row, boolean atEnd)
	{
		Integer r = new Integer(row);
		int index = rowIndexes.size();
		// Insertion keeps rowIndexes sorted and free of duplicates, which the early exits in
		// findRow and findAltRow rely on.
		for (int i=0, size=rowIndexes.size(); i<size; i++) {
			int value = rowIndexAt(i);
			if (value == row) {
				return;
			}
			if (value > row) {
				index = i;
				break;
			}
		}
		if (index>=rowIndexes.size()) {
			rowIndexes.add(r);
		} else {
			rowIndexes.add(index, r);
		}
		
		maxValue = Double.NaN;
		
	}
	
	
	/**
	 * Change model headers; this
	 * won't change their mapping
	 * 
	 * @param headerNames new header
	 */
	public final void setHeaderNames(String[] headerNames)
	{
		this.headerNames = headerNames;
	}

	
	/**
	 * Change alternative model headers; this
	 * won't change their mapping
	 * 
	 * @param headerNames new header
	 */
	public final void setAltHeaderNames(String[] headerNames)
	{
		this.altHeaderNames = headerNames;
	}
	
	
	private static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked lookup failure is rethrown as an Error, with its cause kept.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
