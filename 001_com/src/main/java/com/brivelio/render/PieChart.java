package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.RotationStyle;
import com.a.a.d.AbstractTableData;
import com.a.a.d.SortableTableModel;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.PathElement;
import com.example.drawing.shape.Point3;
import com.example.drawing.shape.PointLabelShape;
import com.example.drawing.shape.SegmentShape;
import com.example.drawing.shape.Shape;
import com.a.a.b.text.MarkupFormatter;
import com.a.a.b.text.TextMeasure;
import com.brivelio.lib.model.format.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

/**
 * Draws one pie per table row, either in a grid of cells or as a single pie.
 */
public final class PieChart extends ScaledRenderer {
	private int radius;
	private int labelRadius;
	private int labelSpacing;

	/**
	 * Depth offset of the labels, derived from the pie width
	 */
	private float textOffset = 0.0f;

	private TextStyle labelAttributes;

	/**
	 * Points (row, column) of sectors whose share is below the style's limit;
	 * they are not drawn on their own but merged into an "Other" sector.
	 */
	public Vector sectorList;

	/**
	 * CONSTRUCTOR
	 */
	public PieChart(
			UltraChart d, ChartPanel conf) {
		super(d, conf);
	}

	/**
	 * Paints itself on graphics.
	 */
	public final void render(ShapeList f) {
		super.render(f);

		// Clear the list of merged sectors
		if (sectorList != null)
			sectorList.removeAllElements();

		// Anything should we draw?
		int rows = data.getRowCount2();
		if (rows < 1)
			return;

		// Load presentation
		LabelStyle2 a = (LabelStyle2) context
				.getOptions(16);

		// Calculate rows and columns for chart
		int rc = bounds.width;
		int rh = bounds.height;
		int x, y, sp = a.getMode();

		x = y = 1;
		// Grid mode adds a column or row along the longer cell side until x*y cells hold all rows;
		// 5 rows in a 400x200 area end at x=3, y=2.
		if (sp < 0) {// Grid arrangement
			for (;;) {
				if (x * y >= rows)
					break;
				if (rc >= rh)
					x++;
				else
					y++;

				rc = bounds.width / x;
				rh = bounds.height / y;
			}
		} else {// Single pie
			// x=0 marks single-pie mode; the loop below then draws only row 0 and stops.
			x = 0;
			sp = 0;
		}

		// Compute a maximum radius of the pie for these cells
		radius = (rc < rh ? rc : rh) * 23 / 32;
		if (radius < 5)
			radius = 5;

		// Subtract label margin space
		if (a.getEffect().getShape() != 0 && !a.isHidden()) {
			// The label margin is capped at a third of the radius so labels cannot consume the
			// pie.
			int margin = 3 * a.getEffect().getFont().getSize() + 10;
			if (margin > radius / 3)
				margin = radius / 3;
			radius -= margin;
		}

		// Subtract pie margin area
		radius -= 5;
		if (radius < 5)
			return;

		// Set some variables belongs to specific properties
		RotationStyle rc1 = (RotationStyle) context
				.getOptions(24);
		labelSpacing = 10 + (int) rc1.getWidth();
		// Wider spacing pulls labels closer; spacing 10 puts them 125 beyond radius+5.
		labelRadius = radius + 5 + 1200 / labelSpacing;

		// Place piechart inside columns
		ChartPanel.sharedValues
				.put("LABEL_RENDER_LOCATION", LabelLocation.RADIAL);
		// (rc+1)/2 rounds the cell centre up for odd sizes.
		int xx = bounds.x + (rc + 1) / 2;
		int yy = bounds.y + (rh + 1) / 2;
		if (sp < 0)
			sp = 0;
		while (sp < rows) {
			int xoff = xx;
			int yoff = yy;

			if (x != 0) {
				// Cell index sp maps to column sp%x and row sp/x.
				xoff += sp % x * rc;
				yoff += sp / x * rh;
			}

			f.addShape(new PathElement(new Point3(xoff, yoff, 0.0f), 0.0f, 0.0f,
					0.0f, -1.0f, null, null));

			int row = sp++;
			ShapeList rs = f;
			LabelStyle2 label = a;
			PieChart pc = this;

			drawPie: {
				int columns = pc.data.getColumnCount2();
				if (columns < 1)
					break drawPie;

				float offset = label.getWidth();
				int column = 0;

				// Map the row through a sorted model
				SortableTableModel sr = null;
				if (pc.data instanceof SortableTableModel) {
					sr = (SortableTableModel) pc.data;
					row = sr.findRow(row);
				}
				// A row the sorted model cannot find falls back to row 0.
				if (row < 0)
					row = 0;

				// Calculate sum
				double sum = 0;
				for (column = 0; column < columns; column++) {
					double value = pc.data.getDoubleValue(row, column);
					// NaN values fail the self-comparison and are skipped in both the sum and the
					// sectors.
					if (value != value)
						continue;

					// Shares use absolute values, so negative values still get a positive slice.
					sum += Math.abs(value);
				}

				// There are no data for row
				if (sum == 0)
					break drawPie;

				// Compute all labels entries
				String[] labels = new String[columns];
				String s;
				ChartPanel.sharedValues.put("DATA_ROW", new Integer(row));
				for (column = 0; column < columns; column++) {
					Object nb = pc.data.getValueAt2(row, column);
					double value = AbstractTableData.toDouble(nb);
					if (value != value)
						continue;

					// Format value
					ChartPanel.sharedValues.put("DATA_COLUMN", new Integer(column));

					// Format label
					ChartPanel.sharedValues.put("ITEM_LABEL", pc.data
							.getColumnHeader(column));
					ChartPanel.sharedValues.put("DATA_VALUE", nb);
					ChartPanel.sharedValues.put("PERCENT_VALUE", new Double(Math.abs(value)
							* 100.0 / sum));

					s = MarkupFormatter.renderTemplate(label.getText());
					labels[column] = s;
				}

				// Place pies items around outer layout
				int coff = (label.getSize() * pc.radius) / 100;
				int lo = label.isShadowed() ? 1 : 2;
				int startAngle = label.getAngle();
				double other = 0;
				double angle = startAngle;

				// Outer line
				TextStyle fn = new TextStyle(label.getEffect()
						.getFont(), label.getEffect()
						.getColor(), false, false, false, 0, 0, 0);
				pc.labelAttributes = fn;

				// Shape items: sector, connector and label for each column
				Shape[] q = new Shape[columns * 3];
				// side is the sector holding the viewing angle a1, opp_side the one holding a2,
				// 180 degrees away; together they fix the painting order.
				int side, opp_side = side = -1;
				int a1 = ChartPanel.getAngleBits(pc.chartOptions.hitFlags);
				// a1 is raised into the window that starts at startAngle so the angle comparisons
				// below work across 360.
				if (a1 < startAngle)
					a1 += 360;
				int a2 = a1 + 180;
				if (a2 >= startAngle + 360)
					a2 -= 360;

				if (ChartPanel.hasLabelFlag(pc.chartOptions.hitFlags)) {
					int t = a1;
					a1 = a2;
					a2 = t;
				}

				// Half the width as a percentage of the radius; width 20 at radius 100 gives 10.
				pc.textOffset = pc.radius * offset / 200.0f;
				if (ChartPanel.isNotHatched(pc.chartOptions.hitFlags))
					pc.textOffset = -pc.textOffset;

				// Shape existing sectors with data
				int col, off = 0;
				for (col = 0; col < columns; col++) {
					Object nb = pc.data.getValueAt2(row, col);
					double value = AbstractTableData.toDouble(nb);
					if (value != value)
						continue;

					int colName = sr != null ? sr.reverseConvertIndex(col) : col;
					double per = Math.abs(value) * 100.0 / sum;

					// Too small sectors go to the "Other" sector
					if (per < label.getOpacity()) {
						if (pc.sectorList == null)
							pc.sectorList = new Vector();

						pc.sectorList.addElement(new Point(row, col));
						other += Math.abs(value);
						continue;
					}

					// Render
					double na = angle + 180.0 * RendererBase.interpolate(0.0, sum, 0.0,
							2 * Math.PI, Math.abs(value)) / Math.PI;
					Point o = new Point(0, 0);
					if (columns > 1) {
						// Move the sector out of the center
						if (!label.isOutlined() && lo != (off & 1)) {
						} else {
							o = RendererBase.polarOffset(o, coff,
									(na + angle) * Math.PI / 360.0);
						}
					}
					PathElement p = new PathElement(new Point3(o.x, o.y, 0.0f), offset,
							(float) angle, (float) na, pc.radius, pc.colorMapper
									.colorAt(row, col), pc.colorMapper.getOutlineColor());

					p.row = row;
					p.column = col;

					// q holds three slots per drawn sector: sector, connector line, then label.
					q[off * 3] = p;

					if (side < 0 && angle <= a1 && na >= a1)
						side = off;

					if (opp_side < 0 && side != off && angle <= a2 && na >= a2)
						opp_side = off;

					// build text if labels are on
					if (label.getEffect().getShape() != 0) {
						pc.addLabel(q, off, labels[col], label, o, pc.radius, angle + na);
					}

					angle = na;
					off++; // for array
				}

				// "other" slice
				if (other > 0) {
					double per = other * 100.0 / sum;
					double na = angle + 180.0
							* RendererBase.interpolate(0.0, sum, 0.0, 2 * Math.PI, other)
							/ Math.PI;
					Point o = new Point(0, 0);
					if (label.isOutlined() || label.isBold() || lo == (off & 1)) {
						o = RendererBase.polarOffset(o, coff,
								(na + angle) * Math.PI / 360.0);
					}
					PathElement p = new PathElement(new Point3(o.x, o.y, 0.0f), offset,
							(float) angle, (float) na, pc.radius, pc.colorMapper
									.colorAt(row, columns - 1), pc.colorMapper
									.getOutlineColor());
					p.row = row;
					// Other uses column index columns, one past the last real column, yet is
					// coloured as the last column.
					p.column = columns;
					q[off * 3] = p;
					if (side < 0 && angle <= a1 && na >= a1)
						side = off;
					if (opp_side < 0 && side != off && angle <= a2 && na >= a2)
						opp_side = off;
					// build text if labels are on
					if (label.getEffect().getShape() != 0) {
						ChartPanel.sharedValues.put("ITEM_LABEL",
								"");
						ChartPanel.sharedValues.put("DATA_VALUE",
								new Double(other));
						ChartPanel.sharedValues.put("PERCENT_VALUE",
								new Double(per));

						s = MarkupFormatter.renderTemplate(label.getText());
						pc.addLabel(q, off, s
								+ " (Other)", label, o, pc.radius, angle + na);
					}
				}

				if (side < 0)
					side = 0;
				boolean nsv = false;

				// No sector crossed a2 exactly, so the sector whose start angle is nearest to a2
				// is taken, ignoring side.
				if (opp_side < 0) { // Special case, just find opposite sector

					double opp_angle = 181.0;
					int min_ind = -1;

					while (a2 > 360) {// Adjust range
						a2 -= 360;
					}

					// Look a items in side array and find one
					for (col = 0; col < columns; col++) {
						Shape sh = q[col * 3];
						if (!(sh instanceof PathElement))
							continue;

						PathElement c = (PathElement) sh;
						if (col == side) {
							// A side sector wider than 180 degrees is flagged and painted again at
							// the end, over its neighbours.
							if (c.endAngle - c.startAngle > 180) {
								c.flags = 1;
								nsv = true;
							}
							continue;// we shouldn't find this
						}

						double na = c.startAngle - a2;
						if (na < 0)
							na = -na;

						while (na > 360) {
							na -= 360;
						}

						if (na > 180)
							na = 360 - na;

						if (na >= opp_angle)
							continue;
						opp_angle = na;
						min_ind = col;

					}

					opp_side = min_ind;

					// Without any other sector, the neighbour of side is used.
					if (opp_side < 0) {// Non sectors detected
						if ((opp_side = side - 1) < 0)
							opp_side = side + 1;
					}
				}

				// Paint all sectors, first forward, then backward from the side
				int dir = 1;
				off = side;
				for (col = 0; col < columns; col++) {
					if (!(off < 0 || off >= columns)) {
						if (q[off * 3] != null)
							rs.addShape(q[off * 3]);
						off = off + dir;
						if (off < 0)
							off = columns - 1;
						else
							off = off % columns;

						if (off == opp_side && dir > 0) {
							dir = -1;
							if ((off = side - 1) < 0)
								off = columns - 1;
						}
					}
				}
				if (nsv && q[side * 3] != null)
					rs.addShape(q[side * 3]);

				// Paint TickMarks
				for (column = 0; column < columns; column++) {
					if (q[column * 3 + 1] != null)
						rs.addShape(q[column * 3 + 1]);
					if (q[column * 3 + 2] != null)
						rs.addShape(q[column * 3 + 2]);
				}
			}

			if (x == 0)
				break;
		}
	}

	/*
	 * @param off : index of the sector whose label slots are filled
	 */
	private void addLabel(Shape[] q, int off, String st,
			LabelStyle2 style, Point point, int length,
			double angle) {
		Dimension d;
		// Create label shape
		int type = -1;
		int os = 0;
		int align = style.getEffect().getSize();
		if (!style.isHidden()) {
			type = style.getEffect().getYOffset();
			d = TextMeasure.getTextDimension(st, style.getEffect()
					.getFont());
			int w = d.width, h = d.height;
			int l = align + (int) Math.sqrt(w * w + h * h);
			// Labels are pushed out in proportion to their diagonal and in inverse proportion to
			// labelSpacing.
			os = l * 60 / labelSpacing;
		}
		// Callers pass the sum of the start and end angles, so dividing by 360 gives the mid angle
		// in radians.
		double na = angle * Math.PI / 360.0;
		Point p1 = RendererBase
				.polarOffset(point, type < 0 ? 2 * length / 3
						: labelRadius + os, na);

		Point3 p = new Point3(p1.x, p1.y, textOffset);
		PointLabelShape o = new PointLabelShape(p, st, labelAttributes);
		o.stroke.setType(style.getEffect().getXOffset());
		o.thickness = align;
		o.strokeColor = style.getEffect().getBorderColor();
		o.fillColor = style.getEffect().getFillColor();
		q[off * 3 + 2] = o;

		// Connector line from the sector to the label
		if (!style.getEffect().isEnabled() || type <= 0)
			return;
		Point o1 = RendererBase.polarOffset(point, 2 * length / 3, na);
		Point o2 = RendererBase.polarOffset(point, labelRadius, na);

		p = new Point3(o1.x, o1.y, textOffset);
		Point3 p3 = new Point3(o2.x, o2.y, textOffset);
		Color angleOption = style.getEffect().getBorderColor();
		if (angleOption == null)
			angleOption = Color.black;

		SegmentShape line = new SegmentShape(p, p3, style.getEffect().getXOffset(),
				type, angleOption);

		q[off * 3 + 1] = line;
	}
}
