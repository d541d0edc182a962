package com.a.a.d;

/**
 * Table data source.
 * <P>
 * NOTE: 
 * ANY CHANGE INTO DATA WILL NOT CAUSE
 * A REPAINT.
 * 
 * 
 *
 */
public interface TableDataSource {

	
	public int getRowCount2();
	public int getColumnCount2();
	public double getMaxValue();
	public double getMinValue();
	public double getDoubleValue (int r, int c);
	public Object getValueAt2 (int r, int c);
	public String getRowHeader (int r);
	public String getColumnHeader (int c);
	public int getSortColumn();
	
	public double getColumnMax(int c);
	public double getColumnMin(int c);
	
	/**
	 * Return TRUE if a whole column can be interpreted
	 * as an arithmetic serie
	 */
	public boolean isColumnNumeric(int c);
	
}
