package com.brivelio.render;

import com.brivelio.UltraChart;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.Point3;
import com.example.drawing.shape.PointLabelShape;

/**
 * Places the value labels of the 3D cube along a projected axis line: one tick for every scale
 * step between the minimum (offsetX) and the maximum (offsetY).
 */
final class ProjectedBarRenderer extends LabelSeries
{
	ProjectedBarRenderer (UltraChart chart, ChartPanel chartRenderer, int index)
	{
		super (chart, chartRenderer, index);
	}

	public final void render(ShapeList sl)
	{
		applyConfig();
		double min = offsetX;
		double range = offsetY - offsetX;
		double step = labelAngle;
		// The scale step is moved by powers of ten until the axis gets between 2 and 20 ticks.
		if (range > 0 && step > 0)
		{
			// A range of 1000 with step 1 grows to step 100, giving 10 ticks. A range of 0.5
			// shrinks to step 0.1, giving 5 ticks.
			while (range / step > 20)
				step *= 10;
			while (range / step < 2)
				step /= 10;
		}
		else
			step = 1;
		// The first tick is the smallest multiple of the step at or above the minimum; min 0.5
		// with step 2 gives 2.
		double first = Math.ceil(min / step) * step;
		// The small epsilon keeps a tick that falls exactly on the maximum despite rounding. With
		// max 10, first 2 and step 2 the count is 5.
		int count = range > 0 ? (int) Math.floor((offsetY - first) / step + 1e-9) + 1 : 1;

		// The glyph array is only reallocated when the tick count changes, so same-sized labels
		// are reused.
		if ((options & 0x40000) != 0
			&& (labelGlyphs == null || labelGlyphs.length != count))
			labelGlyphs = new PointLabelShape[count];

		for (int i = 0; i < count; i++)
		{
			double value = first + i * step;
			// Fraction of the way along the axis line; 0 puts every tick at lineStart when the
			// range is empty.
			float o = range > 0 ? (float) ((value - min) / range) : 0F;
			Point3 pnt = new Point3(
				lineStart.coordX + o * (lineEnd.coordX - lineStart.coordX),
				lineStart.coordY + o * (lineEnd.coordY - lineStart.coordY),
				lineStart.coordZ + o * (lineEnd.coordZ - lineStart.coordZ));

			emitLabel (sl, pnt);

			if ((options & 0x40000) != 0)
			{
				ChartPanel.sharedValues.put("DATA_VALUE",
					new Double(value));
				setLabelAt(pnt, i);
			}
		}
		drawLabels(sl);
	}
}
