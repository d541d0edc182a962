/*
 * Draws the legend of a chart into a strip cut from the chart's bounds. updateLayout splits bounds
 * into that strip and the remaining layoutBounds, so it must run before render. render draws the
 * padded background box, sets the shared alpha field, builds the label text style and then picks
 * one of five drawing routines by the runtime type of subRenderer; each routine reads alpha,
 * colorMapper and data. setSubRenderer and setData must be called first: render draws only the
 * background when colorMapper or data is null, and a null subRenderer falls through to the
 * value-box legend.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ButtonColorStyle;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.OffsetStyle;
import com.brivelio.core.style.TableStyle;
import com.brivelio.core.style.TextStyle;
import com.brivelio.core.style.TitleStyle;
import com.a.a.d.TableDataSource;
import com.a.a.d.SortableTableModel;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.a.a.b.paint.BasePattern;
import com.example.drawing.shape.EllipseShape;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.LineShape;
import com.example.drawing.shape.RectangleShape;
import com.example.drawing.shape.StyledShape;
import com.example.drawing.shape.TextShape;
import com.a.a.b.text.MarkupFormatter;
import com.a.a.b.text.TextMeasure;
import com.brivelio.lib.model.format.CellAddress;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public final class FinancialRenderer extends ChartBase
{

	public FinancialRenderer(UltraChart ultrachart, ChartPanel chartpanel)
	{
		super(ultrachart, chartpanel);
	}

	/**
	 * Every method here casts this options slot to TitleStyle, so the context must hold a
	 * TitleStyle at index 1.
	 */
	public final ChartElement getItemStyle()
	{
		return context.getOptions(1);
	}

	public final void setSubRenderer(ChartBase chartbase)
	{
		subRenderer = chartbase;
	}

	public final void setData(TableDataSource datamodel)
	{
		data = datamodel;
	}

	public final boolean isEnabled()
	{
		return ((TitleStyle)getItemStyle()).isVisible();
	}

	// Splits the bounds into the legend area and the remaining layout area.
	final void updateLayout()
	{
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		int i = titlestyle.getSpacing();
		int j;
		// The border-width code selects the legend side: 0 top, 1 left, 2 right, 3 bottom. Any
		// other value leaves bounds unchanged and does not assign layoutBounds.
		switch(titlestyle.getBorderWidth())
		{
		default:
			break;

		case 0:
			// Spacing is a percentage of the dimension being split, e.g. spacing 20 with height
			// 500 gives a 100-pixel legend strip at the top and a 400-pixel layout area below it.
			j = (i * bounds.height) / 100;
			layoutBounds = new Rectangle(bounds.x, bounds.y + j, bounds.width, bounds.height - j);
			bounds = new Rectangle(bounds.x, bounds.y, bounds.width, j);
			break;

		case 1:
			j = (i * bounds.width) / 100;
			layoutBounds = new Rectangle(bounds.x + j, bounds.y, bounds.width - j, bounds.height);
			bounds = new Rectangle(bounds.x, bounds.y, j, bounds.height);
			break;

		case 2:
			j = (i * bounds.width) / 100;
			layoutBounds = new Rectangle(bounds.x, bounds.y, bounds.width - j, bounds.height);
			// The right-hand strip starts where the shortened layout area ends, so the two
			// rectangles touch without overlapping.
			bounds = new Rectangle(layoutBounds.x + layoutBounds.width, layoutBounds.y, j, layoutBounds.height);
			break;

		case 3:
			j = (i * bounds.height) / 100;
			layoutBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height - j);
			bounds = new Rectangle(bounds.x, layoutBounds.y + layoutBounds.height, bounds.width, j);
			break;
		}
	}

	public final void render(ShapeList shapelist)
	{
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		// The padding is removed on all four sides before anything is drawn; the legend is skipped
		// entirely if 4 pixels or fewer remain in either direction.
		Rectangle rectangle = new Rectangle(bounds.x + titlestyle.getPadding().getLeft(), bounds.y + titlestyle.getPadding().getTop(), bounds.width - titlestyle.getPadding().getLeft() - titlestyle.getPadding().getRight(), bounds.height - titlestyle.getPadding().getTop() - titlestyle.getPadding().getBottom());
		if(rectangle.width <= 4 || rectangle.height <= 4)
			return;
		// The max-width value is used as an alpha channel value from 0 to 255; any value below 255
		// makes the fill, border and text colors translucent.
		int i = titlestyle.getMaxWidth();
		RectangleShape rectangleshape = new RectangleShape(rectangle);
		Color color = titlestyle.getShadowColor();
		if(color != null && i < 255)
			color = new Color(color.getRed(), color.getGreen(), color.getBlue(), i);
		rectangleshape.fillColor = color;
		color = titlestyle.getBorderColor();
		if(color != null && i < 255)
			color = new Color(color.getRed(), color.getGreen(), color.getBlue(), i);
		rectangleshape.strokeColor = color;
		// The border thickness is stored in j so the content area below can be inset by it.
		int j = rectangleshape.thickness = titlestyle.getAlignment();
		rectangleshape.stroke.setType(titlestyle.getRotation());
		shapelist.addShape(rectangleshape);
		// The content is inset by the border thickness plus 9, half on each side; a 1-pixel border
		// gives an inset of 5 per side and a width and height 10 pixels smaller.
		j += 9;
		Rectangle rectangle1 = new Rectangle(rectangle);
		rectangle1.x += j / 2;
		rectangle1.y += j / 2;
		rectangle1.width -= j;
		rectangle1.height -= j;
		// Without a color mapper or data only the background box is drawn.
		if(colorMapper == null || data == null)
			return;
		if(rectangle1.width < 3 || rectangle1.height < 3)
			return;
		Font font = null;
		color = titlestyle.getColor();
		// Stored in the field because every drawing routine applies the same alpha to its colors.
		alpha = titlestyle.getMaxWidth();
		if(alpha < 255)
			color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		com.brivelio.lib.model.format.TextStyle textstyle;
		if((font = titlestyle.getFont()) == null)
			font = ChartDefaults.defaultAxisFont;
		textstyle = new com.brivelio.lib.model.format.TextStyle(font, color, 2, 2);
		// The first matching type wins, and HeatmapLayout and SurfaceRenderer share the
		// value-range legend.
		if(subRenderer instanceof CandleChart)
			drawOhlcCandles(shapelist, rectangle1, textstyle);
		else
		if(subRenderer instanceof ScatterPlot)
			drawPointLabels(shapelist, rectangle1, textstyle);
		else
		if(subRenderer instanceof BubbleChart)
			drawPriceTicks(shapelist, rectangle1, textstyle);
		else
		if(subRenderer instanceof HeatmapLayout)
			drawAxisLabels(shapelist, rectangle1, textstyle);
		else
		if(subRenderer instanceof SurfaceRenderer)
			drawAxisLabels(shapelist, rectangle1, textstyle);
		else
			drawValueBoxes(shapelist, rectangle1, textstyle);
	}

	private void drawValueBoxes(ShapeList shapelist, Rectangle rectangle, com.brivelio.lib.model.format.TextStyle textstyle)
	{
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		GradientStyle gradientstyle = (GradientStyle)context.getOptions(6);
		// A BasePattern color mapper overrides the gradient setting; when flipped, legend entries
		// come from rows and colors are looked up by row, otherwise from columns.
		boolean flag = gradientstyle.isReversed();
		if(colorMapper instanceof BasePattern)
			flag = ((BasePattern)colorMapper).flipAxes;
		TableStyle tablestyle = (TableStyle)context.getOptions(8);
		int i = flag ? data.getRowCount2() : data.getColumnCount2();
		int j = i;
		if(j < 1)
			return;
		// row height, box size and column width of the legend grid
		int k = textstyle.getFont().getSize() * 6 / 5 + 3;
		int k1 = k;
		// Entries fill a column top to bottom before starting the next, so l is rows per column
		// and the column count is l rounded up, e.g. height 100, 12-point font (row 17) and 12
		// entries give 5 rows, 3 columns and, at width 300, 100-pixel columns.
		int l = rectangle.height / k;
		if(l < 1)
			l = 1;
		int i1 = rectangle.width / ((j - 1) / l + 1);
		if(k1 > i1)
			k1 = i1;
		if(k1 < 3)
			return;
		// The box is 70% of the row height, capped at the column width, and is centred vertically;
		// with row 17 the box is 11 pixels, offset 3, and the label starts 14 pixels right of the
		// column edge with 86 pixels to use.
		int l1 = (k1 * 7) / 10;
		int i2 = (k - l1) / 2;
		int j2 = l1 + 3;
		int k2 = i1 - j2;
		if(i < 1)
			k2 = 0;
		// These values go into the static sharedValues map just before each renderTemplate call
		// and are overwritten for every entry, so they must be set in this order inside the loop.
		ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION", LabelLocation.LEGEND);
		for(int l2 = 0; l2 < j; l2++)
		{
			// Entry index l2 maps to column l2 / l and row l2 % l, e.g. with 5 rows entry 7 sits
			// in column 1, row 2.
			int i3 = rectangle.x + (l2 / l) * i1;
			int j1 = rectangle.y + (l2 % l) * k;
			Rectangle rectangle1 = new Rectangle(i3, j1 + i2, l1, l1);
			Color color = colorMapper.colorAt(flag ? l2 : 0, flag ? 0 : l2);
			Color color1 = colorMapper.getOutlineColor();
			if(alpha < 255)
			{
				if(color != null)
					color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
				if(color1 != null)
					color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), alpha);
			}
			shapelist.addShape(new RectangleShape(rectangle1, color, color1));
			if(k2 >= 5)
			{
				Rectangle rectangle2 = new Rectangle(i3 + j2, j1, k2, k);
				if(k2 >= 5)
				{
					String s = titlestyle.getText();
					ChartPanel.sharedValues.put("DATA_VALUE", new Integer(l2));
					ChartPanel.sharedValues.put("ITEM_LABEL", flag ? data.getRowHeader(l2) : data.getColumnHeader(l2));
					shapelist.addShape(new LabelShape(rectangle2, MarkupFormatter.renderTemplate(s), textstyle));
				}
			}
		}

	}

	private void drawPointLabels(ShapeList shapelist, Rectangle rectangle, com.brivelio.lib.model.format.TextStyle textstyle)
	{
		ScatterPlot scatterplot = (ScatterPlot)subRenderer;
		TextStyle textstyle1 = (TextStyle)scatterplot.getOptions();
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		int i = textstyle1.getOffset();
		int j = scatterplot.seriesCount;
		if(j <= 0)
			return;
		// A non-positive series offset means the marker size is chosen from the row count: 15
		// under 25 rows, 10 under 100, otherwise 5.
		if(i <= 0)
		{
			int k = scatterplot.data.getRowCount2();
			if(k < 25)
				i = 15;
			else
			if(k < 100)
				i = 10;
			else
				i = 5;
		}
		int l = j;
		if(j < 1)
			return;
		int i1 = textstyle.getFont().getSize();
		// The row height must fit the largest item: the series font when the first series draws
		// characters, otherwise the marker size, e.g. font 10 and marker 15 give a row of 15 * 6 /
		// 5 + 3 = 21.
		if(scatterplot.getSymbolIndex(0) == 0)
		{
			int k4 = textstyle1.getFont().getSize();
			if(k4 > i1)
				i1 = k4;
		} else
		if(i1 < i)
			i1 = i;
		// The same column-major grid as in drawValueBoxes is built from this row height.
		int j1 = i1 * 6 / 5 + 3;
		int j2 = j1;
		int k1 = rectangle.height / j1;
		if(k1 < 1)
			k1 = 1;
		int l1 = rectangle.width / ((l - 1) / k1 + 1);
		if(j2 > l1)
			j2 = l1;
		if(j2 < 3)
			return;
		int k2 = (j2 * 7) / 10;
		int l2 = k2 + 3;
		int i3 = l1 - l2;
		for(int j3 = 0; j3 < l; j3++)
		{
			int k3 = rectangle.x + (j3 / k1) * l1;
			int i2 = rectangle.y + (j3 % k1) * j1;
			HandleShape ahandleshape[] = {
				new HandleShape(k3 + k2 / 2, i2 + k2 / 2)
			};
			int l3 = scatterplot.getSymbolIndex(j3);
			TextShape textshape;
			// symbol index 0 draws a character from the series font instead of a marker
			if(l3 == 0)
				textshape = new TextShape(ahandleshape, textstyle1.getFont(), (char)(j3 + textstyle1.getSymbol()));
			else
				textshape = new TextShape(ahandleshape, l3, i);
			Color color = colorMapper.colorAt(j3, 0);
			Color color1 = colorMapper.getOutlineColor();
			if(alpha < 255)
			{
				if(color != null)
					color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
				if(color1 != null)
					color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), alpha);
			}
			textshape.fillColor = color;
			textshape.strokeColor = color1;
			shapelist.addShape(textshape);
			if(i3 >= 5)
			{
				Rectangle rectangle1 = new Rectangle(k3 + l2, i2, i3, j1);
				// A series without an entry in seriesNames, or with a null array, gets an empty
				// label.
				shapelist.addShape(new LabelShape(rectangle1, scatterplot.seriesNames != null && scatterplot.seriesNames.length > j3 ? scatterplot.seriesNames[j3] : "", textstyle));
			}
		}

	}

	private void drawPriceTicks(ShapeList shapelist, Rectangle rectangle, com.brivelio.lib.model.format.TextStyle textstyle)
	{
		BubbleChart bubblechart = (BubbleChart)subRenderer;
		OffsetStyle offsetstyle = (OffsetStyle)bubblechart.getOptions();
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		Color color = colorMapper.colorAt(0, 0);
		Color color1 = colorMapper.getOutlineColor();
		if(alpha < 255)
		{
			if(color != null)
				color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
			if(color1 != null)
				color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), alpha);
		}
		int i = offsetstyle.getStartOffset();
		int j = offsetstyle.getEndOffset();
		int k = offsetstyle.getLeftOffset();
		// With a sortable model the three offsets are mapped through findAltRow; if any of them is
		// not found the value column falls back to index 2.
		if(data instanceof SortableTableModel)
		{
			SortableTableModel sortabletablemodel = (SortableTableModel)data;
			int l = sortabletablemodel.findAltRow(i);
			int l1 = sortabletablemodel.findAltRow(j);
			k = sortabletablemodel.findAltRow(k);
			if(l == -1 || l1 == -1 || k == -1)
				k = 2;
		}
		// Only the column's minimum and maximum are shown, one at each end of the circle sequence.
		double d = data.getColumnMin(k);
		double d1 = data.getColumnMax(k);
		if(titlestyle.getBorderWidth() == 1 || titlestyle.getBorderWidth() == 2)
		{
			// Left or right legends stack circles vertically; the first radius is 10% of the
			// height, capped so the circle fits the width.
			int i1 = (int)(rectangle.height * 0.1D);
			if(i1 > (rectangle.width - 1 - 1) / 2)
				i1 = (rectangle.width - 1 - 1) / 2;
			int j1 = i1;
			double d2 = 0.20000000000000001D;
			// a column of shrinking circles, from the bottom upwards
			Point point2 = new Point(rectangle.x + i1 + 1, (rectangle.y + rectangle.height) - i1 - 1);
			Point point5 = new Point(point2.x, point2.y);
			while(point2.y > (rectangle.y + i1) + 1)
			{
				EllipseShape ellipseshape = new EllipseShape(point2, i1);
				ellipseshape.strokeColor = color1;
				ellipseshape.fillColor = color;
				shapelist.addShape(ellipseshape);
				point2.y -= i1;
				// Each step moves up by the old radius, shrinks it by 20% truncated and moves up
				// by the new radius plus 1, so neighbouring circles nearly touch: radii run 10, 8,
				// 7, 6, 5, 4, 4, and once the cut truncates to 0 the radius stays the same while
				// the centre keeps moving up.
				i1 -= (int)((double)i1 * d2);
				point2.y -= i1;
				point2.y--;
			}

			// The minimum label goes by the top, smallest circle and the maximum by the bottom,
			// largest one, both centred horizontally in the space right of the circles.
			Point point7 = new Point(point2.x, point2.y + i1 + i1 + 1);
			point7.x += j1 + 3;
			point7.x += ((rectangle.x + rectangle.width) - point7.x) / 2;
			point5.x = point7.x;
			LabelShape labelshape2 = new LabelShape(point7, MarkupFormatter.formatNumber(d, null), textstyle);
			LabelShape labelshape4 = new LabelShape(point5, MarkupFormatter.formatNumber(d1, null), textstyle);
			shapelist.addShape(labelshape2);
			shapelist.addShape(labelshape4);
			Rectangle2D rectangle2d1 = TextMeasure.getTextBounds("Top Label", textstyle.getFont());
			CellAddress celladdress = new CellAddress();
			// The line's ends are pulled inward by about one text height so it runs between the
			// two labels rather than through them.
			point7.y += (int)rectangle2d1.getHeight() + 2;
			point5.y -= (int)rectangle2d1.getHeight() - 2;
			LineShape lineshape1 = new LineShape(point7, point5, celladdress);
			lineshape1.thickness = 5;
			lineshape1.strokeColor = textstyle.getColor();
			shapelist.addShape(lineshape1);
		} else
		{
			// Top and bottom legends lay circles in a row from right to left; the radius leaves
			// room for 3 pixels plus the labels and is capped by half the width.
			int k1 = (rectangle.height - 1 - 1 - 3) / 2;
			if(k1 > (rectangle.width - 1 - 1) / 2)
				k1 = (rectangle.width - 1 - 1) / 2;
			int j2 = k1;
			double d3 = 0.20000000000000001D;
			// a row of shrinking circles, from the right to the left
			Point point = new Point((rectangle.x + rectangle.width) - k1 - 1, (rectangle.y + k1) + 1);
			Point point3 = new Point(point.x, point.y);
			while(point.x > (rectangle.x + k1) + 1)
			{
				EllipseShape ellipseshape1 = new EllipseShape(point, k1);
				ellipseshape1.strokeColor = color1;
				ellipseshape1.fillColor = color;
				shapelist.addShape(ellipseshape1);
				point.x -= k1;
				k1 -= (int)((double)k1 * d3);
				point.x -= k1;
				// Horizontally the circles are separated by a 5-pixel gap instead of 1.
				point.x -= 5;
			}

			Point point6 = new Point(point.x + k1 + k1 + 1 + 5, point.y);
			point6.y += j2 + 3;
			// The labels sit halfway between the circles' lower edge (plus 3) and the bottom of
			// the area, minimum on the left under the smallest circle, maximum on the right.
			point6.y += ((rectangle.y + rectangle.height) - point6.y) / 2;
			point3.y = point6.y;
			String s = MarkupFormatter.formatNumber(d, null);
			String s1 = MarkupFormatter.formatNumber(d1, null);
			LabelShape labelshape = new LabelShape(point6, s, textstyle);
			LabelShape labelshape1 = new LabelShape(point3, s1, textstyle);
			shapelist.addShape(labelshape);
			shapelist.addShape(labelshape1);
			CellAddress celladdress1 = new CellAddress();
			Rectangle2D rectangle2d = TextMeasure.getTextBounds(s, textstyle.getFont());
			// Here the line's ends are moved by the measured width of each label, so the line
			// spans the gap between the two numbers.
			point6.x += (int)rectangle2d.getWidth() + 2;
			Rectangle2D rectangle2d2 = TextMeasure.getTextBounds(s1, textstyle.getFont());
			point3.x -= (int)rectangle2d2.getWidth() - 2;
			LineShape lineshape = new LineShape(point6, point3, celladdress1);
			lineshape.thickness = 5;
			lineshape.strokeColor = textstyle.getColor();
			shapelist.addShape(lineshape);
		}
	}

	private void drawAxisLabels(ShapeList shapelist, Rectangle rectangle, com.brivelio.lib.model.format.TextStyle textstyle)
	{
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		Object obj = null;
		LabelShape labelshape = null;
		LabelShape labelshape1 = null;
		LabelShape labelshape2 = null;
		int i = data.getRowCount2();
		int j = data.getColumnCount2();
		double d = data.getMinValue();
		double d1 = data.getMaxValue();
		// This is the midpoint of the value range: for min 10 and max 30 the middle label
		// shows 20.
		double d2 = d + (d1 - d) / 2D;
		Color color = colorMapper.colorAt(0, 0);
		// The colors at the first and last cell are used as the bar's two colors, fill and the
		// color field.
		Color color1 = colorMapper.colorAt(i - 1, j - 1);
		Color color2 = colorMapper.getOutlineColor();
		if(alpha < 255)
		{
			if(color != null)
				color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
			if(color1 != null)
				color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), alpha);
			if(color2 != null)
				color2 = new Color(color2.getRed(), color2.getGreen(), color2.getBlue(), alpha);
		}
		// The minimum's text height sets the thickness of all three label strips.
		Rectangle2D rectangle2d = TextMeasure.getTextBounds(String.valueOf(d), textstyle.getFont());
		RectangleShape rectangleshape;
		// For side legends the labels run down the bar: minimum at the top, midpoint in the middle
		// and maximum at the bottom.
		if(titlestyle.getBorderWidth() == 1 || titlestyle.getBorderWidth() == 2)
		{
			rectangleshape = new RectangleShape(rectangle);
			rectangleshape.fillColor = color;
			rectangleshape.color = color1;
			Rectangle rectangle2 = new Rectangle(rectangle.x, rectangle.y + 1, rectangle.width, (int)rectangle2d.getHeight());
			labelshape = new LabelShape(rectangle2, MarkupFormatter.formatNumber(d, null), textstyle);
			Rectangle rectangle4 = new Rectangle(rectangle.x, (rectangle.y - 1) + rectangle.height / 2, rectangle.width, (int)rectangle2d.getHeight());
			labelshape1 = new LabelShape(rectangle4, MarkupFormatter.formatNumber(d2, null), textstyle);
			Rectangle rectangle6 = new Rectangle(rectangle.x, (rectangle.y + rectangle.height) - 1 - (int)rectangle2d.getHeight(), rectangle.width, (int)rectangle2d.getHeight());
			labelshape2 = new LabelShape(rectangle6, MarkupFormatter.formatNumber(d1, null), textstyle);
		} else
		{
			rectangleshape = new RectangleShape(rectangle);
			rectangleshape.fillColor = color;
			rectangleshape.color = color1;
			// This changes the text style created by render for this call, so the three labels
			// below are drawn rotated across a horizontal bar, from minimum on the left to maximum
			// on the right.
			textstyle.setRotation(1);
			Rectangle rectangle3 = new Rectangle(rectangle.x, rectangle.y, (int)rectangle2d.getHeight(), rectangle.height);
			labelshape = new LabelShape(rectangle3, MarkupFormatter.formatNumber(d, null), textstyle);
			Rectangle rectangle5 = new Rectangle((rectangle.x + rectangle.width / 2) - 1, rectangle.y, (int)rectangle2d.getHeight(), rectangle.height);
			labelshape1 = new LabelShape(rectangle5, MarkupFormatter.formatNumber(d2, null), textstyle);
			Rectangle rectangle7 = new Rectangle((rectangle.x + rectangle.width) - (int)rectangle2d.getHeight() - 1, rectangle.y, (int)rectangle2d.getHeight(), rectangle.height);
			labelshape2 = new LabelShape(rectangle7, MarkupFormatter.formatNumber(d1, null), textstyle);
		}
		shapelist.addShape(rectangleshape);
		shapelist.addShape(labelshape);
		shapelist.addShape(labelshape1);
		shapelist.addShape(labelshape2);
	}

	private void drawOhlcCandles(ShapeList shapelist, Rectangle rectangle, com.brivelio.lib.model.format.TextStyle textstyle)
	{
		TitleStyle titlestyle = (TitleStyle)getItemStyle();
		// The candle legend has exactly four fixed entries laid out in the same column-major grid
		// as the other legends.
		int i = 4;
		int j = textstyle.getFont().getSize() * 6 / 5 + 3;
		int j3 = j;
		int k = rectangle.height / j;
		if(k < 1)
			k = 1;
		int i1 = rectangle.width / ((i - 1) / k + 1);
		if(j3 > i1)
			j3 = i1;
		if(j3 < 3)
			return;
		int j1 = (j3 * 7) / 10;
		int k1 = (j - j1) / 2;
		int l1 = j1 + 3;
		int i2 = i1 - l1;
		ButtonColorStyle buttoncolorstyle = (ButtonColorStyle)context.getOptions(25);
		for(int j2 = 0; j2 < i; j2++)
		{
			int k2 = rectangle.x + (j2 / k) * i1;
			int l2 = rectangle.y + (j2 % k) * j;
			Rectangle rectangle1 = new Rectangle(k2, l2 + k1, j1, j1);
			Object obj = colorMapper.getOutlineColor();
			Object obj1 = buttoncolorstyle.getTextColor();
			// Entries 0 to 2 take the shadow, highlight and border colors of the button-color
			// style; entry 3 keeps its text color.
			switch(j2)
			{
			case 0:
				obj1 = buttoncolorstyle.getShadowColor();
				break;

			case 1:
				obj1 = buttoncolorstyle.getHighlightColor();
				break;

			case 2:
				obj1 = buttoncolorstyle.getBorderColor();
				break;
			}
			if(alpha < 255)
			{
				if(obj1 != null)
					obj1 = new Color(((Color) (obj1)).getRed(), ((Color) (obj1)).getGreen(), ((Color) (obj1)).getBlue(), alpha);
				if(obj != null)
					obj = new Color(((Color) (obj)).getRed(), ((Color) (obj)).getGreen(), ((Color) (obj)).getBlue(), alpha);
			}
			Object obj2 = null;
			// The first two entries are drawn as a candle body half the box width, centred in the
			// box.
			if(j2 == 0 || j2 == 1)
				obj2 = new RectangleShape(new Point(k2 + j1 / 4, rectangle1.y), j1 / 2, j1);
			else
			if(j2 == 2)
			{
				// The high/low entry is a vertical line as tall as the box, with its outline set
				// to the fill color and its thickness taken from the style.
				obj2 = new LineShape(new Point(k2 + j1 / 2, rectangle1.y), new Point(k2 + j1 / 2, rectangle1.y + rectangle1.width));
				obj = obj1;
				((LineShape)obj2).thickness = ((ButtonColorStyle)context.getOptions(25)).getThickness();
			} else
			if(j2 == 3)
				obj2 = new RectangleShape(rectangle1);
			((StyledShape) (obj2)).strokeColor = ((Color) (obj));
			((StyledShape) (obj2)).fillColor = ((Color) (obj1));
			shapelist.addShape((StyledShape) (obj2));
			if(i2 >= 5)
			{
				Rectangle rectangle2 = new Rectangle(k2 + l1, l2, i2, j);
				// Entry 3 keeps the default label; the switch replaces it for entries 0 to 2.
				String s = "Volume";
				switch(j2)
				{
				case 0:
					s = "Open Higher";
					break;

				case 1:
					s = "Close Higher";
					break;

				case 2:
					s = "Highest/Lowest";
					break;
				}
				shapelist.addShape(new LabelShape(rectangle2, s, textstyle));
			}
		}

	}

	/**
	 * The runtime type of this renderer decides which legend variant render draws, and some
	 * variants read their options and series data from it.
	 */
	private transient ChartBase subRenderer;
	/**
	 * Set by render from the title style before any drawing routine runs, and applied to every
	 * fill and outline color they create.
	 */
	private transient int alpha;
}
