/*
 * Builds a Swing DefaultTableModel, either from the fixed stock-style rows and column names
 * (genRows 0) or from generated numbers. A generated table has a label column followed by nCol
 * numeric columns filled by a sine/cosine formula. Flag bits in genRows change the base value, the
 * row count, the sign of the values and whether some cells are null.
 */
package com.a.a.d;

import java.util.GregorianCalendar;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Create a stock-like data table or a table of
 * generated values; this is mainly for test and not an efficient way
 * to show stock values (column meaning is not in
 * right position for easy coding).
 * 
 *
 */
public final class StockDataTable {

	/**
	 * Six names, one for each entry in every row of data, so the stock table's header matches its
	 * rows.
	 */
	private static String[] columnNames = new String[] {
			"Date", "Open", "Low", "High", "Close", "Adj. Close",
	};
	
	private static Object[][] data = new Object[][] {
			{new GregorianCalendar(1, 9, 24).getTime(), new Double(6.95), new Double(7.10),
				new Double(5.44), new Double(5.90), new Double(377200),},
			{new GregorianCalendar(1, 9, 17).getTime(), new Double(7.50), new Double(7.75),
				new Double(6.51), new Double(6.92), new Double(461800),},
			{new GregorianCalendar(1, 9, 10).getTime(), new Double(8.10), new Double(8.11),
				new Double(7.78), new Double(7.88), new Double(150200),},
			{new GregorianCalendar(1, 9, 3).getTime(), new Double(7.55), new Double(8.12),
				new Double(7.51), new Double(8.00), new Double(120600),},
			{new GregorianCalendar(1, 8, 27).getTime(), new Double(8.15), new Double(8.23),
				new Double(7.42), new Double(7.50), new Double(89200),},
			{new GregorianCalendar(1, 8, 20).getTime(), new Double(7.98), new Double(8.25),
				new Double(7.91), new Double(8.15), new Double(174000),},
			{new GregorianCalendar(1, 8, 13).getTime(), new Double(7.90), new Double(8.07),
				new Double(7.70), new Double(7.93), new Double(272800),},
			{new GregorianCalendar(1, 8, 6).getTime(), new Double(7.93), new Double(8.00),
				new Double(7.52), new Double(7.85), new Double(132400),},
			{new GregorianCalendar(1, 7, 30).getTime(), new Double(8.50), new Double(8.96),
				new Double(7.73), new Double(7.78), new Double(184500),},
			{new GregorianCalendar(1, 7, 23).getTime(), new Double(8.95), new Double(8.96),
				new Double(8.10), new Double(8.45), new Double(218700),},
			{new GregorianCalendar(1, 7, 16).getTime(), new Double(8.08), new Double(8.85),
				new Double(7.95), new Double(8.85), new Double(212300),},
			{new GregorianCalendar(1, 7, 9).getTime(), new Double(8.00), new Double(8.50),
				new Double(7.60), new Double(8.08), new Double(288000),},
			{new GregorianCalendar(1, 7, 2).getTime(), new Double(7.90), new Double(8.20),
				new Double(7.40), new Double(7.96), new Double(415400),},
			{new GregorianCalendar(1, 6, 25).getTime(), new Double(9.10), new Double(10.20),
				new Double(7.75), new Double(7.90), new Double(448800),},
			{new GregorianCalendar(1, 6, 18).getTime(), new Double(10.60), new Double(10.79),
				new Double(8.90), new Double(9.09), new Double(207800),},
			{new GregorianCalendar(1, 6, 11).getTime(), new Double(11.77), new Double(11.90),
				new Double(10.58), new Double(11.00), new Double(151000),},
			{new GregorianCalendar(1, 6, 4).getTime(), new Double(12.85), new Double(13.20),
				new Double(11.36), new Double(11.67), new Double(139200),},
			{new GregorianCalendar(1, 5, 28).getTime(), new Double(12.90), new Double(13.20),
				new Double(12.50), new Double(12.75), new Double(174200),},
			{new GregorianCalendar(1, 5, 21).getTime(), new Double(13.50), new Double(14.10),
				new Double(12.45), new Double(12.55), new Double(321200),},
			{new GregorianCalendar(1, 5, 14).getTime(), new Double(12.90), new Double(13.52),
				new Double(12.90), new Double(13.50), new Double(644900),},
	};
			
		
	/**
	 * Create a table model for stocks data if
	 * param is 0; otherwise, return a
	 * table which use mathematical
	 * values
	 * 
	 * @param genRows 0 for stocks data; otherwise the
	 * lower 8 bits give the column count and higher bits
	 * are flags (negative values, null values, fewer rows)
	 * 
	 * @return the table model
	 */
	public static TableModel createTableModel (int genRows)
	{
		Object[][] o;
		Object[] n;
		
		if (genRows == 0) {
			n = columnNames;
			o = data;
		} else {
			
			int nRow = 20;
			int startRow = 45;
			// A negative genRows asks for negated values; it is made positive first so the bit
			// tests below read the same flags either way.
			boolean doNegValues = genRows<0;
			if (doNegValues) {
				genRows = -genRows;
			}
			// Bit 2048 lowers the base value from 45 to 10 before the wave term is subtracted.
			if ((genRows&2048) != 0) {
				startRow = 10;
			}
			// The low 8 bits give the column count, raised to at least 2.
			int nCol = genRows&255;
			if (nCol<2) {
				nCol = 2;
			}
			// Above 14 columns the row figure grows, and above 17 the base grows too; e.g. nCol 20
			// gives startRow 45+2*3=51, nRow 26 and k=(26-20)/15=0.4. The cap of 25 is applied
			// only after these increments, so 30 still adds (30-17)*2 to startRow.
			if (nCol > 14) {
				if (nCol > 17) {
					startRow += ((nCol-17)<<1);
				}
				nRow += (nCol-14);
				if (nCol>25) {
					nCol = 25;
				}
			}
			// k uses nRow before it is reset below; for genRows 3, k=(20-3)/15≈1.13.
			double k = (double) (nRow - nCol) / (double) 15;
			
			// Bit 1024 leaves cells with (i+j)%4==1 as null, so the table contains empty cells.
			boolean doCachedValues = (genRows&1024) != 0;
			
			//generated rows count equals the columns count
			nRow = nCol;
			
			// Bit 512 halves the otherwise square table's rows; bit 256 below then forces a single
			// row whatever was set here.
			if ((genRows&512) != 0) {
				nRow /= 2;
			}
			
			if ((genRows&256) != 0) {
				nRow = 1;
			}
			
			// Column 0 holds the row label, so the header array and each row have nCol+1 entries.
			n = new Object[nCol+1];
			o = new Object[nRow][nCol+1];
			
			for (int i=0; i<nRow; i++) {
				o[i][0] =  "ROW" + (i + 1);
				for (int j=1; j<=nCol; j++) {
					// The value falls by one per row and per column, minus 16*sin(...)*cos(...);
					// e.g. i=0, j=1, startRow 45 gives d = 44 - 16*sin(1.0*k).
					double d = startRow - (i + j); 
					d -= 16*Math.sin(((double) j + .05*(double) i) * k) * Math.cos(((double) i * k*1.45));
					if (doCachedValues && (j+i)%4==1) {
						o[i][j] = null;
					} else {
						o[i][j] = new Double(doNegValues?-d:d);
					}
				}
			}
			
			// Headers run from COL0 to COLnCol, and COL0 sits over the label column.
			for (int j=0; j<=nCol; j++) {
				n[j] = "COL" + j;
			}
			
		}
		
		return new DefaultTableModel(o, n);
	}
	
}
