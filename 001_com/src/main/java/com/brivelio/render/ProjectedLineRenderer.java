/*
 * Places gap labels at steps along the 3D segment from lineStart to lineEnd. After applyConfig,
 * the segment's length and unit direction give each label's point, which is then nudged along one
 * axis depending on seriesIndex and the projection value from chartOptions.size(). Each point goes
 * to emitLabel, and when bit 0x40000 of options is set it also gets text through setLabelAt.
 * drawLabels runs once, after all points are set.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.PointLabelShape;
import com.example.drawing.shape.Point3;

/**
 * Places the labels of one axis along a projected 3D axis line.
 */
final class ProjectedLineRenderer extends LabelSeries
{
	ProjectedLineRenderer (UltraChart chart, ChartPanel chartRenderer, int index)
	{
		super (chart, chartRenderer, index);
		labelText = ChartDefaults.itemLabelSimple;
	}

	public final void render(ShapeList sl)
	{
		applyConfig();
		int rows = data.getRowCount2();
		int columns = data.getColumnCount2();

		// length first holds lineEnd, then the end-minus-start vector. jnd is that vector's length
		// truncated to an int, and the vector is then scaled to unit length.
		Point3 length = lineEnd;
		Point3 start = lineStart;
		Point3 end = length;
		int jnd = (int) (length = new Point3(
			end.coordX - start.coordX,
			end.coordY - start.coordY,
			end.coordZ - start.coordZ)
			).length();
		// Normalize
		float dlt;
		// A zero-length segment is left unscaled, so every label starts at lineStart before the
		// nudges below.
		if ( (dlt = length.length()) != 0)
		{
			float scale = 1F/dlt;
			length.coordX *= scale;
			length.coordY *= scale;
			length.coordZ *= scale;
		}

		int projection = chartOptions.size();

		float jnd2 = (float) RendererBase.mapValue(rows, rows,  0, 0, jnd)/2F;
		float jnd4 = (float) RendererBase.mapValue(columns, columns,  0, 0, jnd)/2F;

		int cellOffset = 0;
		if (seriesIndex == 2 && projection == 12)
		{
			--cellOffset;
		}

		// The glyph array is resized only when labels are shown and its length differs from gap.
		if ((options & 0x40000) != 0
			&& (labelGlyphs == null || labelGlyphs.length != gap))
			labelGlyphs = new PointLabelShape[gap];

		for (int i = 0; i < gap; i++)
		{
			int count = gap;
			// count is one less than gap when cellOffset is set, or for series 0 outside
			// projection 9; stepOffset turns it into the distance jn along the segment.
			if (cellOffset != 0
				|| (seriesIndex == 0 && projection != 9))
				--count;
			int jn = RendererBase.stepOffset(count, gap, jnd, i);

			float o = jn;
			Point3 pnt = Point3.add(start,
				new Point3(o*length.coordX, o*length.coordY, o*length.coordZ));
			if (seriesIndex == 1 && projection == 8)
				pnt.coordY += jnd4;

			if (seriesIndex == 0 && projection == 9)
				pnt.coordX += jnd4;

			if (seriesIndex == 2 && projection != 12)
				pnt.coordZ += jnd2;

			emitLabel (sl, pnt);

			if ((options & 0x40000) != 0)
			{
				ChartPanel.sharedValues.put("DATA_VALUE",
					new Double(i));
				// labelTexts, when present, replaces the column headers as label text.
				ChartPanel.sharedValues.put("ITEM_LABEL",
					labelTexts == null? data.getColumnHeader(i)
					: labelTexts[i]);

				// With cellOffset set, the first label moves by +jnd2/1.8 on Z and the last by
				// -jnd2/1.8. The shift is applied to a new Point3, so the object already given to
				// emitLabel is not changed here.
				if (cellOffset != 0 && (i == 0 || i == gap - 1))
				{
					pnt = new Point3(pnt);
					pnt.coordZ += (i == 0? 
						jnd2/1.8 : -jnd2/1.8);
				}
				setLabelAt(pnt, i);
			}

		}
		drawLabels(sl);
	}
}
