/*
 * Turns each table row into a strip of 3D patch shapes, one per non-missing cell. Each patch runs
 * from column c to the next valid column and rises from a shared baseline to the two mapped
 * values. Columns map along X, values along Y and rows along Z, with each row taking 90% of its Z
 * slice. A patch whose values lie on both sides of zero is cut at the crossing point, and its top
 * and bottom faces are split in two there. Which faces are drawn, and in what order, comes from
 * 4-bit slots of a flags word derived from chartOptions.hitFlags.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.IndexedInts;
import com.example.drawing.shape.PatchShape;

/**
 * Renders column bars as 3D solids.
 */
public final class BarRenderer3D extends ScaledRenderer
{
	public BarRenderer3D(UltraChart baseRenderer, ChartPanel chartRenderer)
	{
		super (baseRenderer, chartRenderer);
	}

	public final void render(ShapeList sl)
	{
		super.render(sl);

		int rows = data.getRowCount2();
		int columns = data.getColumnCount2();

		double range_start = data.getMinValue();
		double range_end   = data.getMaxValue();

		// Baseline value is zero clamped into the data range: with min 2 and max 10 bars rise from
		// 2, and with min -8 and max -3 they start at -3.
		double base_height = 0 > range_end? range_end :
			0 < range_start? range_start : 0;

		int q;

		// Divisor for column positions; it is kept at 1 for single-column tables.
		if ( (q = columns-1) < 1)
			q = 1;
		float y_base = (float) RendererBase.mapValue(range_start, range_end,
			0, size.coordY, base_height);

		float dx;
		// Each row gets 90% of its share of the Z depth, and dx shifts the strip a twentieth of
		// that thickness into its slot.
		float thickness = size.coordZ * .9F/rows;
		dx = thickness/20;
		int dflt = ChartPanel.adjustFlagsSet(chartOptions.hitFlags);
		for (int row = 0; row < rows; row++)
		{
			// Rows are visited in reverse when chartOptions.hovered is set, and columns when
			// chartOptions.pendingUpdate is set; r and c keep the real table indices.
			int r = chartOptions.hovered?
				rows - 1 - row : row;

		for (int column = 0; column < columns; column++)
		{
			int c = chartOptions.pendingUpdate?
				columns - 1 - column : column;

			// The patch spans to the next column, except in the last column or a single-column
			// table, where it has zero width.
			int columnSpan = columns == 1 || c+1 >= columns? 0 : 1;
			double v1;
			// A NaN value fails v1 == v1, so a missing cell produces no patch.
			if ( !( (v1 = AbstractTableData.toDouble(data.getValueAt2(r, c)))
					== v1) )
				continue;

			// If column steps over missing values, use next valid value
			double v2 = data.getDoubleValue (r, c + columnSpan);
			while (v2 != v2 && c + columnSpan + 1 < columns)
				v2 = data.getDoubleValue (r, c + ++columnSpan);

			// startLeft and endRight decide whether the left (face 1) and right (face 5) end faces
			// are drawn. A patch at column 0 gets a left end, and so does one with only missing
			// values to its left when columns run in reverse.
			boolean endRight = columnSpan == 0, startLeft = !endRight;
			if (c == 0)
				startLeft = true;
			else
			if (chartOptions.pendingUpdate)
			{
				int c2 = c;
				while (c2-- > 0)
					if (!Double.isNaN(data.getDoubleValue (r, c2)))
						break;
				if (c2 < 0)
					startLeft = true;
			}

			// A patch reaching the last column closes with a right end face.
			if (c + columnSpan >= columns - 1)
				endRight = true;

			// No valid value remains to the right, so the top stays flat at v1 and the patch
			// collapses to zero width; it already has a right end, because the search above ran to
			// the last column.
			if (v2 != v2)
			{
				columnSpan = 0;
				v2 = v1;
			}

			PatchShape b = new PatchShape();
			b.column = c;
			b.row = r;
			b.mode = 8;

			float x1 = (float) RendererBase.mapValue (0, q, 0,
					size.coordX, c);
			float y1 = (float) RendererBase.mapValue (range_start, range_end, 0,
				size.coordY, v1);
			float z1 = (float) RendererBase.mapValue (0, rows, 0,
					size.coordZ, r)+ dx;
			float x2 = (float) RendererBase.mapValue (0, q, 0,
					size.coordX, c + columnSpan);
			float y2 = (float) RendererBase.mapValue (range_start, range_end, 0,
				size.coordY, v2);
			float x3 = 0;
			int flags = dflt;
			int split = 3;
			int grid_x[];
			int[] grid_1 = null,
				grid_2 = null,
				grid_3 = null,
				grid_4 = null;
			if (v1 != 0 || v2 != 0)
			{
				// Both values are at or below zero, so the face flags come from the swapped
				// hit-flag bits.
				if (v1 <= 0 && v2 <= 0)
					flags = ChartPanel.adjustFlagsSet(
						ChartPanel.swapFlagBits(chartOptions.hitFlags));
				else
				if (v1 < 0 || v2 < 0)
				{
					// The bar crosses zero and is split at x3
					split = 0;
					flags = ChartPanel.adjustFlagsClear(flags);
					b.mode = 10;

					// Zero crossing by linear interpolation: with x1 0, x2 10, v1 -2 and v2 6 the
					// offset is 10*-2/-8 = 2.5, so x3 is 2.5.
					if ( (x3 = (float) ( (x2 - x1)*v1/(v1 - v2)))
						< 0)
						x3 = -x3;
					x3 += x1;
					// Corner quads for the two halves of the bottom (grid_1, grid_2) and of the
					// top (grid_3, grid_4), meeting at crossing corners 8 and 9; when v1 is the
					// positive end the pairs are swapped.
					grid_1 = new int[] {5, 8, 9, 7};
					grid_2 = new int[] {4, 8, 9, 6};
					grid_3 = new int[] {8, 9, 3, 1};
					grid_4 = new int[] {0, 2, 9, 8};
					if (v1 > 0)
					{
						grid_x = grid_1; grid_1 = grid_2; grid_2 = grid_x;
						grid_x = grid_3; grid_3 = grid_4; grid_4 = grid_x;
					}
				}
			}

			b.corners = new float[] {
				x1, y1, z1,            // 0
				x2, y2, z1,            // 1
				x1, y1, z1 + thickness,// 2
				x2, y2, z1 + thickness,// 3
				x1, y_base, z1,           // 4
				x2, y_base, z1,           // 5
				x1, y_base, z1 + thickness,  // 6
				x2, y_base, z1 + thickness,  // 7
				x3, y_base, z1,           // 8
				x3, y_base, z1 + thickness,  // 9
				};
			b.fillColor = colorMapper.colorAt (r, c);
			b.strokeColor = colorMapper.getOutlineColor ();
			int faces = 4, column_3 = -1, column_4 = -1;
			if (endRight)
				faces++;
			if (startLeft)
				faces++;
			// One curve per drawn face; a split patch needs two more for the second halves of top
			// and bottom, because split & 2 is 2 for split 3 and 0 for split 0.
			b.curves = new IndexedInts[faces + 2 - (split & 2)];
			int skip = 0;

			for (int i = 0; i < 6; i++)
			{
				boolean negative = false;
				// Each face takes a 4-bit slot of the flags
				int side = flags >> (5 - i << 2) & 7;
				// Unwanted end faces are skipped, and skip keeps later faces packed at the front
				// of curves.
				if (!endRight || !startLeft)
				{
					if (startLeft)
					{
						if (side == 5)
						{
							skip++;
							continue;
						}
					}
					else
					if (endRight)
					{
						if (side == 1)
						{
							skip++;
							continue;
						}
					}
					else
					if (side == 1 || side == 5)
					{
						skip++;
						continue;
					}
				}

				// The first three slots are passed -2 instead of their face code, except the top
				// face and, for a split patch, the bottom face.
				if (i < 3 && side != 3 && side != split)
					negative = true;

				int[] grid_;
				// Face codes map to corner quads: 0 bottom at the baseline, 1 left end, 2 the z1
				// side, 3 top, 4 the far side, 5 right end. A split patch uses its first halves
				// for faces 0 and 3.
				if (side == 0)
					grid_ = split == 3? new int[] {4, 5, 7, 6} : grid_1;
				else
				if (side == 1)
					grid_ = new int[] {0, 4, 6, 2};
				else
				if (side == 2)
					grid_ = new int[] {0, 1, 5, 4};
				else
				if (side == 3)
					grid_ = split == 3? new int[] {0, 2, 3, 1} : grid_3;
				else
				if (side == 4)
					grid_ = new int[] {2, 6, 7, 3};
				else
					grid_ = new int[] {1, 3, 7, 5};
				b.curves[i - skip] = new IndexedInts(
					grid_, negative? -2 : side);

				// For a split patch, decrementing skip reserves the slot after the top or bottom
				// face for that face's second half.
				if (split == 0)
				{
					if (side == 0)
					{
						skip--;
						column_4 = i - skip;
					}
					if (side == 3)
					{
						skip--;
						column_3 = i - skip;
					}
				}
			}
			// The reserved slots take the other halves with swapped codes: the top's slot gets
			// bottom quad grid_2 with code 0, and the bottom's slot gets top quad grid_4 with code
			// 3.
			if (column_3 >= 0)
				b.curves[column_3] = new IndexedInts(
					grid_2, 0);
			if (column_4 >= 0)
				b.curves[column_4] = new IndexedInts(
					grid_4, 3);

			sl.addShape(b);
		}
		}

	}
}
