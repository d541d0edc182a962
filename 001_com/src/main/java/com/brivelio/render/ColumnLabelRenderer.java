/*
 * Lays out a category axis with two label bands: one series label per table row, and one item
 * label per column within each row. measureLabels must run first, because it caches the row and
 * column counts, builds every label's text from the templates, may switch the label styles to a
 * rotated layout, and returns the pixel extent the axis needs. render then walks the rows, placing
 * each series label and its column labels at offsets from computeOffset along the axis between
 * startPoint and endPoint. In summaryOnly mode only series labels are produced, and each row is
 * treated as a single item.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.LabelShape;
import com.a.a.b.text.MarkupFormatter;
import com.a.a.b.text.TextMeasure;

import java.awt.Point;

/**
 * Renders the row (series) and column (item) labels of a category axis.
 */

final class ColumnLabelRenderer extends RendererBase
{
	/**
	 * Counts and series texts are cached by measureLabels and read by render. seriesLabels and the
	 * inherited labels array are reallocated only when too short, so they may be longer than the
	 * current counts.
	 */
	private int rows;
	private int columns;
	private String[] seriesLabels;

    ColumnLabelRenderer (UltraChart baseRenderer, ChartPanel chartRenderer, int start, int count)
    {
        super (baseRenderer, chartRenderer, start, 4);
        itemTemplate = ChartDefaults.itemLabelSimple;
        seriesTemplate = ChartDefaults.seriesLabelText;
    }

    final int measureLabels() {
		// A non-negative fixedExtent replaces the computed extent, though the label texts are
		// still built.
		int k = fixedExtent;
		// 0x8000: vertical layout, 0x40000: labels shown
		boolean isVertical = ((flags & 0x8000) != 0);
		columns = summaryOnly? 0 : data.getColumnCount2();
		rows = data.getRowCount2();
		int height = lineHeight;
		height += 6;
		if (k >= 0)
			height = k;
		// Without shown labels the band needs only one line height plus 6 pixels, or the fixed
		// extent.
		if ((flags & 0x40000) == 0)
			return height;

		boolean isDataSpread = false, isSeriesSpread = false;
		// Spread labels are measured by text width; otherwise the band uses the font size. With no
		// fixed extent, rotated labels spread in vertical layout and unrotated ones in horizontal
		// layout.
		if (k < 0)
		{
			if (isVertical)	
			{
				isDataSpread = dataLabelStyle.getRotation() != 0;
				isSeriesSpread = seriesLabelStyle.getRotation() != 0;
			}
			else
			{
				isDataSpread = dataLabelStyle.getRotation() == 0;
				isSeriesSpread = seriesLabelStyle.getRotation() == 0;
			}
		}

		// These are candidates for switching to the rotated style; any label longer than two
		// characters cancels this below.
		boolean isDataRotated = dataLabelStyle.getRotation() != 0
			&& isVertical;
		boolean isSeriesRotated = seriesLabelStyle.getRotation() != 0
			&& !isVertical;

		if (labels == null || labels.length < columns)
			labels = new String[columns];
		if (seriesLabels == null || seriesLabels.length < rows)
			seriesLabels = new String[rows];

		int maxLabelLen = 0, maxHeaderLen = 0, width;
		ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION",
			LabelLocation.position);
		// Counts down from columns - 1 to 0 and does not run in summaryOnly mode. The index and
		// header are put into ChartPanel.sharedValues just before each template is rendered.
		for (int i = summaryOnly? 0 : columns; i-- > 0; /**/)
		{
			ChartPanel.sharedValues.put("DATA_VALUE",
				new Double(i));
			ChartPanel.sharedValues.put("ITEM_LABEL",
				data.getColumnHeader(i));

			labels [i] = MarkupFormatter.renderTemplate(itemTemplate);
			if (isDataRotated && labels [i].length() > 2)
				isDataRotated = false;

			if (isDataSpread)
			{
				width = (int) TextMeasure.getTextBounds(labels [i],
					dataLabelStyle.getFont()).getWidth();
				if (width > maxLabelLen)
					maxLabelLen = width;
			}
		}
		// Same for rows, with the row header stored under SERIES_LABEL; series widths are also
		// measured while the rotated style is still a candidate.
		for (int i = rows; i-- > 0; /**/)
		{
			ChartPanel.sharedValues.put("DATA_VALUE",
				new Double(i));
			ChartPanel.sharedValues.put("SERIES_LABEL",
				data.getRowHeader(i));
			seriesLabels [i] = MarkupFormatter.renderTemplate(seriesTemplate);
			if (isSeriesRotated && seriesLabels[i].length() > 2)
				isSeriesRotated = false;

			if (isSeriesSpread || isSeriesRotated)
			{
				width = (int) TextMeasure.getTextBounds(seriesLabels [i],
					seriesLabelStyle.getFont()).getWidth();
				if (width > maxHeaderLen)
					maxHeaderLen = width;
			}
		}

		if (fixedExtent >=0)
			return fixedExtent;

		// Short data labels in vertical layout switch to rotation 2 and are no longer measured by
		// width.
		if (isDataRotated)
		{
			dataLabelStyle.setVerticalAlign(0);
			dataLabelStyle.setRotation(2);
			dataLabelStyle.setHorizontalAlign(0);
			isDataSpread = false;
		}
		// Short series labels in horizontal layout switch to rotation 0 with horizontal align 2,
		// and are measured by width plus two pixels.
		if (isSeriesRotated)
		{
			seriesLabelStyle.setVerticalAlign(0);
			seriesLabelStyle.setHorizontalAlign(2);
			seriesLabelStyle.setRotation(0);
			maxHeaderLen += 2;
			isSeriesSpread = true;
		}

		if (!isVertical)
			maxLabelLen += 2;
		// Each band is the base height plus 9/8 of its measure: with height 20 and a widest label
		// of 40 pixels, the data band is 20 + 45 = 65.
		int dataExtent = height + (isDataSpread? maxLabelLen*9/8 :
			dataLabelStyle.getFont().getSize()*9/8);
		int seriesExtent = height + (isSeriesSpread? maxHeaderLen*9/8 :
			seriesLabelStyle.getFont().getSize()*9/8);
		
		if (summaryOnly)
			return seriesExtent;
		return dataExtent + seriesExtent;
	}

	public final void render(ShapeList sl) {
		super.render(sl);
		// extent is raised to at least offset before any spacing is computed.
		if (offset > extent)
			extent = offset;

		boolean isVertical = ((flags & 0x8000) != 0);
		// Axis length in pixels, measured in horizontal layout as startPoint.y - endPoint.y.
		int length = isVertical? endPoint.x - startPoint.x
			: startPoint.y - endPoint.y;

		int columnsX = columns;
		// In summary mode each row counts as a single item and offset is reset to 0.
		if (summaryOnly)
		{
			columnsX = 1;
			offset = 0;
		}
		int offsetDataLabel = computeOffset(rows*columnsX, columnsX, extent,
			offset, length, 0-(1+2))
			+ computeOffset(rows*columnsX, columnsX, extent, offset,
			length, 0-(1+0))/2;

		int position = isVertical? startPoint.y: endPoint.y;
		// o is the offset for index rows*columnsX, one past the last item. The rest of the length
		// is shared equally by the rows, so a length of 300 with o at 30 and 3 rows gives a step
		// of 90.
		int o = computeOffset(rows*columnsX, columnsX, extent, offset,
			length, rows*columnsX);
		int step = (length - o)/rows;
		int offsetSeriesLabel = 0;
		// Summary labels sit in the middle of their step; otherwise horizontal rows start after o.
		if (summaryOnly)
			offsetSeriesLabel = step/2;
		else
		if (!isVertical)
			position += o;

		Point p;

		for (int r = 0; r < rows; r++)
		{
			o = r*columnsX;
			p = new Point(startPoint.x, position);
			// Vertical layout places the series mark at the end of row r's step, and horizontal
			// layout at its start.
			if (isVertical)
				p.x += step*r + step - offsetSeriesLabel;
			else
				p.y += step*r + offsetSeriesLabel;

			drawLabel(sl, p.x, p.y, true, isVertical);

			if ((flags & 0x40000) > 0)
			{
				Point point;
				if (summaryOnly)
					point = isVertical? new Point(p.x, position + lineHeight)
						: new Point(startPoint.x - lineHeight, p.y);
				else
					point = isVertical? new Point(p.x - step/2,
						bounds.y + bounds.height - 1)
						: new Point(bounds.x + 1, p.y + step/2);
				sl.addShape(new LabelShape(point,
					seriesLabels[isVertical? r : rows-r-1],
					seriesLabelStyle));
			}

			if (summaryOnly)
				continue;

			// o runs through the global item index r*columnsX + c, so each item gets its own
			// offset.
			for (int c = 0; c < columnsX; c++, o++)
			{
				int shift = computeOffset(rows*columnsX, columnsX, extent,
					offset, length, o);
				p = new Point(startPoint.x, position);
				if (isVertical)
					p.x += shift + offsetDataLabel;
				else
					p.y += shift + offsetDataLabel;

				drawLabel(sl, p.x, p.y, false, isVertical);

				// Item text sits one line height further along y in vertical layout, or back along
				// x in horizontal layout. Horizontal layout also reverses the column order of the
				// texts.
				if (isVertical)
					p.y += lineHeight;
				else
					p.x -= lineHeight;
				if ((flags & 0x40000) > 0)
					sl.addShape(new LabelShape (p,
						labels [isVertical? c : columnsX-c-1], 
						dataLabelStyle));
			}
		}
	}
}
