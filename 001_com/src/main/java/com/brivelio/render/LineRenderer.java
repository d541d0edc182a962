/*
 * Draws each table row as one CurveShape through the row's non-missing values, mapped into bounds
 * with columns on X and values on Y. The MarkerStyle options are normalised once into a range
 * dw..dh. The value s, passed in the CellAddress, starts at dw or options.sides and is advanced
 * after every drawn row, so successive series can get different values. Each point is a hittable
 * HandleShape carrying its row, column and colours from the mapper.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.MarkerStyle;
import com.a.a.d.AbstractTableData;
import com.brivelio.lib.model.format.CellAddress;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.CurveShape;

import java.awt.Point;

/**
 * Renderer for series of points connected by lines; missing values are left
 * out of a series.
 */

public final class LineRenderer extends ChartBase
{
    public LineRenderer(UltraChart baseRenderer, ChartPanel chartRenderer)
    {
        super(baseRenderer, chartRenderer);
    }

    public final void render(ShapeList sl)
    {
        MarkerStyle options = (MarkerStyle) context.getOptions(15);

        Point origin = bounds.getLocation(),
                corner = new Point(bounds.x + bounds.width,
                        bounds.y + bounds.height);

        int rows = data.getRowCount2();
        int columns = data.getColumnCount2();
        double rangeStart = data.getMinValue();
        double rangeEnd = data.getMaxValue();

        // Empty tables draw nothing.
        if (rows < 1 || columns < 1)
            return;

        int o, s, q,
                dw = options.getWidth(),
                dh = options.getHeight(),
                dt = options.getType();

        // Non-positive types render no point markers
        if (dt <= 0)
            dw = dh = -1;
        else
        if (dw == 0)
            dh = dw;
        else
        if (dw == 1)
            dh = 10;
        else
        {
            // Constrain Dimension to render predictably
            if (dw < 2)
                dw = 2;
            if (dw > 10)
                dw = 10;
            if (dh < 2)
                dh = 2;
            if (dh > 10)
                dh = 10;
        }
        // After this, dw and dh lie in 2..10 unless the type is non-positive (both -1), the width
        // is 0 (both 0), or the width is 1 (dh 10).
        s = dw;

        // Width 1 starts s at options.sides and cycles over 2..10.
        if (dw == 1)
        {
            dw = 2;
            s = options.sides;
        }

        boolean setZindex = options.isLocked();

        // Divisor for X positions, kept at least 1 for single-column tables.
        if ((q = columns - 1) <= 0)
            q = 1;

        for (int r = 0; r < rows; r++)
        {
            o = 0;
            // o counts the valid points, which are packed at the front of points in column order.
            HandleShape[] points = new HandleShape[columns];
            // Collect the non-missing points of this row
            for (int c = 0; c < columns; c++)
            {
                double value_ = AbstractTableData.toDouble (data.getValueAt2(r, c));
                if (value_ == value_) // !NAN
                {
                    points[o] = new HandleShape (
                        RendererBase.mapPoint(0.0, q, rangeStart, rangeEnd,
                            origin, corner, c, value_),
                        setZindex);
                    points[o].fillColor = colorMapper.colorAt (r, c);
                    points[o].strokeColor = colorMapper.getOutlineColor ();
                    points[o].row = r;
                    points[o].column = c;
                    points[o].hittable = true;
                    o ++;
                }
            }

            // A row with no values adds no curve and does not advance s.
            if (o == 0)
                continue;

            // The array is trimmed to the o valid points.
            if (o < columns)
            {
                HandleShape[] points_ = new HandleShape[o];
                while (o-- > 0)
                    points_[o] = points[o];
                points = points_;
            }
            sl.addShape(new CurveShape (points,
                new CellAddress(s, dt, options.getShape()),
                options.getSize(), colorMapper.getOutlineColor(), options.isFilled()));

            // s cycles between dw and dh: with dw 2 and dh 5, rows get 2, 3, 4, 5, 2. With dw 8
            // and dh 4 they get 8, 9, 10, 2, 3, 8, wrapping past 10 and never reaching dh. Equal
            // bounds keep s fixed.
            if (dw > dh)
            {
                if (++s == dh)
                    s = dw;
                else
                if (s > 10)
                    s = 2;
            }
            else
            if (dw < dh && ++s > dh)
                s = dw;
        }

    }
}
