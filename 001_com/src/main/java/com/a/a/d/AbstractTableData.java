package com.a.a.d;

/**
 * Abstract class who implements all 
 * basic tasks (extremes calculations, headers,
 * sort column) of a {@link TableDataSource}; this class is not
 * table-aware.
 * 
 *
 */
public abstract class AbstractTableData 
	implements TableDataSource {

	
	
	/**
	 * A parsable bound replaces the computed extreme on that side; with both set, no cell is read.
	 */
	public Object maxBound, minBound;
	
	double maxValue;
	private double minValue;
	

	//per-row and per-column extremes cache
	private double[] rowMaxs, rowMins, columnMaxs, columnMins;
	
	int sortColumn = -1;
	
	//if true, extremes are extended to include zero
	boolean enabled = true;
	
	
	//underlying data
	Object model;
	
	
	/**
	 * Default constructor
	 */
	public AbstractTableData () {
		this.minValue = Double.NaN;
		this.maxValue = Double.NaN;
	}


	
	
	/**
	 * Force extremes to include zero
	 * 
	 * @param enabled if true, extremes will include zero
	 */
	public final void setEnabled(boolean enabled)
	{
		if (enabled != this.enabled) {
			this.enabled = enabled;
			minValue = Double.NaN;
			maxValue = Double.NaN;
		}
	}
	
	/**
	 * Return the maximum value
	 */
	public final double getMaxValue()
	{
		computeExtremes();
		return maxValue;
	}
	
	/**
	 * Return the minimum value
	 */
	public final double getMinValue()
	{
		computeExtremes();
		return minValue;
	}
	
	
	
	/**
	 * Return max value in a specified column; 0 if
	 * column is out of range
	 */
	public final double getColumnMax (int columnIndex)
	{
		computeExtremes();
		if (columnIndex >= 0 && columnIndex < columnMaxs.length) {
			return columnMaxs[columnIndex];
		}
		return 0;
	}
	
	/**
	 * Return min value in a specified column; 0 if
	 * column is out of range
	 */
	public final double getColumnMin (int columnIndex)
	{
		computeExtremes();
		if (columnIndex >= 0 && columnIndex < columnMins.length) {
			return columnMins[columnIndex];
		}
		return 0;
	}
	
	
	
	public final double getDoubleValue (int row, int col)
	{
		Object o = getValueAt2(row, col);
		return toDouble(o);
	}
	
	
	public static double toDouble (Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		} else if (o == null || o.equals("")) {
			return Double.NaN;
		}
		try {
			Double d = new Double(o.toString());
			return d.doubleValue();
		} catch (Exception ee) {
			return Double.NaN; //cannot be calculated
		}
	}
	
	
	public final boolean isColumnNumeric(int c)
	{
		// The argument order is (column, row), so c is passed as the first argument.
		return isNumericCell(c, 1);
	}
	
	
	/**
	 * If table row/column can be used for
	 * numeric operations, TRUE must be returned
	 */
	boolean isNumericCell (int column, int row)
	{
		return false;
	}
	
	
	public String getColumnHeader(int r)
	{
		return null;
	}
	
	public String getRowHeader(int r)
	{
		return null;
	}
	
	
	/**
	 * Set the sort column;
	 * default is -1 (no sort column)
	 * 
	 * @param column he column index (model)
	 */
	public final void setSortColumn(int column)
	{
		this.sortColumn = column;
	}
	
	
	public final int getSortColumn()
	{
		return this.sortColumn;
	}
	
	
	private void computeExtremes()
	{
		// A non-NaN maxValue marks the cache as valid; any change has to set it back to NaN.
		if (!Double.isNaN(maxValue)) {
			return;
		}
		final double max = Double.MAX_VALUE;
		double d;
		
		double min, max1;
		
		d = toDouble(minBound);
		boolean userSpec1 = !Double.isNaN(d);
		min = (userSpec1 ? d : max);
		
		d = toDouble(maxBound);
		boolean userSpec2 = !Double.isNaN(d);
		max1 = (userSpec2 ? d : -max);
		
		this.minValue = min;
		this.maxValue = max1;
				
		int rows = getRowCount2();
		int columns = getColumnCount2();
		
		columnMaxs = new double[columns];
		columnMins = new double[columns];
		rowMaxs = new double[rows];
		rowMins = new double[rows];

		
		
		for (int i=0; i<rows; i++) {
			rowMaxs[i] = max1;
			rowMins[i] = min;
		}
		
		
		for (int i=0; i<columns; i++) {
			columnMaxs[i] = max1;
			columnMins[i] = min;
			
			if (userSpec1 && userSpec2) {
				continue;
			}
				
			for (int j=0; j<rows; j++) {
				d = getDoubleValue(j, i);
				if (Double.isNaN(d)) {
					continue;
				}
				if (!userSpec2) {
					if (d > maxValue) {
						maxValue = d;
					}
					if (d > columnMaxs[i]) {
						columnMaxs[i] = d;
					}
					if (d > rowMaxs[j]) {
						rowMaxs[j] = d;
					}
				}
				if (!userSpec1) {
					
					if (d < minValue) {
						minValue = d;
					}
					if (d < columnMins[i]) {
						columnMins[i] = d;
					}
					if (d < rowMins[j]) {
						rowMins[j] = d;
					}
					
				}
			}
			
		}
		
		//no values found
		if (this.minValue==max && maxValue==-max) {
			maxValue = 0;
			this.minValue = 0;
		}
		
		//force values
		if (enabled) {

			// This stretches the range to include zero: -5..-2 becomes -5..0 and 3..8 becomes
			// 0..8.
			if (this.minValue<0 && maxValue<0) {
				maxValue = 0;
			} else if (this.minValue>0 && maxValue>0) {
				this.minValue = 0;
			}
			
			for (int i=0; i<columnMins.length; i++) {
				if (columnMins[i]<0 && columnMaxs[i]<0) {
					columnMaxs[i] = 0;
				} else if (columnMins[i]>0 && columnMaxs[i]>0) {
					columnMins[i] = 0;
				}
			}
			
			for (int i=0; i<rowMins.length; i++) {
				if (rowMins[i]<0 && rowMaxs[i]<0) {
					rowMaxs[i] = 0;
				} else if (rowMins[i]>0 && rowMaxs[i]>0) {
					rowMins[i] = 0;
				}
			}
			
			
			if (this.minValue==maxValue) {
				maxValue++;
			}
			
		}
		
		//set min!=max to avoid division by 0
		if (this.minValue==maxValue) {
			maxValue++;
			this.minValue--;
		}
		
	}
	
	
}
