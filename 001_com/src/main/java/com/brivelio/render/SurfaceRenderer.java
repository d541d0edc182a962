/*
 * Builds a surface from the table. Each cell becomes a 3D grid point with its column on X, its
 * value on Y and its row on Z, and each grid cell between four neighbouring points becomes a
 * PatchShape. Missing values are filled by CellInterpolator. Each point's colour is blended
 * between the mapper's first and last cell colours by the point's position in the value range.
 * Every patch receives the full grid and is identified by its row and column index.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.SpacingStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.PatchShape;
import com.example.drawing.shape.Point3;
import com.a.a.b.text.ColorUtils;

import java.awt.Color;

/**
 * Renderer for data in a 2D grid, rendered in 3D space.
 */
public final class SurfaceRenderer extends ScaledRenderer
{
	public SurfaceRenderer(UltraChart baseRenderer,
			ChartPanel chartRenderer)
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
		// A flat data set is widened by 0.1 each way, so values of 5 map over 4.9..5.1 and the
		// range is never zero.
		if (range_end == range_start)
		{
			range_end += 0.1;
			range_start -= 0.1;
		}

		SpacingStyle options = (SpacingStyle) context.getOptions(19);
		// A single row or column still needs two grid lines
		int gridRows = rows;
		int gridColumns = columns;
		if (gridRows == 1)
			gridRows = 2;
		if (gridColumns == 1)
			gridColumns = 2;

		boolean setZindex = options.isLocked();

		Color color_min = colorMapper.colorAt(0, 0);
		Color color_max = colorMapper.colorAt(gridRows-1, gridColumns-1);

		Point3[][] grid = new Point3[gridRows][gridColumns];
		Color[][] c_grid = new Color[gridRows][gridColumns];
		Color[][] z_grid = new Color[gridRows][gridColumns];

		int spacing_max = options.getMaxSpacing();
		int spacing_min = options.getMinSpacing();

		int x, y, o;

		for (x = 0; x < gridRows; x++)
			for (y = 0; y < gridColumns; y++)
			{
				// The extra grid line made for a single row or column repeats the last real one.
				int gx = (x < rows) ? x : x - 1,
					gy = (y < columns) ? y : y - 1;
				double value_ = AbstractTableData.toDouble(data.getValueAt2(gx, gy));
				if (value_ != value_)
				{
					value_ = CellInterpolator.interpolate(data, gx, gy,
						rows, columns);
				}

				grid[x][y] = new Point3(
					(float) RendererBase.mapValue(0.0, gridColumns - 1, 0.0,
						size.coordX, y),
					(float) RendererBase.mapValue(range_start, range_end, 0.0,
						size.coordY, value_),
					(float) RendererBase.mapValue(0.0, gridRows - 1, 0.0,
						size.coordZ, x));

				// All coordinates are shifted by half a unit after mapping.
				grid[x][y].coordX += 0.5;
				grid[x][y].coordY += 0.5;
				grid[x][y].coordZ += 0.5;
				// The blend factor is the value's fraction of the range: with range 0..10, a value
				// of 2.5 goes 25% of the way from color_min to color_max.
				c_grid[x][y] = ColorUtils.interpolate(color_min, color_max,
					(value_ - range_start)/(range_end - range_start));
				z_grid[x][y] = colorMapper.getOutlineColor();
			}

		// Patches cover rows q..q+1 and columns o-1..o, so y starts at 1. hovered reverses the row
		// order and pendingUpdate the column order; with 4 grid columns, y 1..3 gives o 3..1.
		for (x = 0; x < gridRows - 1; x++)
			for (y = 1; y < gridColumns; y++)
			{
				int q = chartOptions.hovered?
					gridRows - 2 - x : x;
				o = chartOptions.pendingUpdate?
					gridColumns - y : y;
				PatchShape shape = new PatchShape(
					grid,
					c_grid[q][o],
					z_grid[q][o],
					spacing_min<1?null:new Color[]{
						c_grid[q][o], c_grid[q+1][o],
						c_grid[q][o-1], c_grid[q+1][o-1]},
					spacing_min, spacing_max, q, o);
				shape.setLocked(setZindex);
				sl.addShape(shape);
			}

	}
}
