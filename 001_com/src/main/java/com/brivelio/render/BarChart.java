/*
 * Draws bar charts into a ShapeList in one of two modes chosen by the RangeStyle returned for
 * option 13. When that style reports inverted, each row becomes one stacked bar whose segments are
 * the row's column values; otherwise each cell becomes its own bar, and the bars of a row sit side
 * by side in a group. Both modes map values to pixels with RendererBase.valueToPoint over the
 * chartOptions min/max range and place bars with RendererBase.computeBarLayout. updateHasData and
 * getTitle read the same inverted flag. Every bar is a hittable RectangleShape tagged with its row
 * and column and filled through colorMapper.colorAt.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.RangeStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.RectangleShape;

import java.awt.Point;

public final class BarChart extends ChartBase {

    public BarChart(UltraChart chart, ChartPanel panel) {
        super(chart, panel);
    }

    private ChartElement getSettings() {
        return this.context.getOptions(13);
    }

    /**
     * Runs the base check first, then clears hasData in stacked mode when the data's minimum is
     * negative and its maximum is positive.
     */
    final void updateHasData() {
        super.updateHasData();

        RangeStyle style;
        if ((style = (RangeStyle) this.context.getOptions(13)).isInverted() && this.data.getMinValue() < 0.0D && this.data.getMaxValue() > 0.0D) {
            this.hasData = false;
        }

    }

    /**
     * In stacked mode the title is always ChartDefaults.stackedErrorMessage, whatever the data
     * holds; otherwise the base title is used.
     */
    public final String getTitle() {
        return ((RangeStyle) this.context.getOptions(13)).isInverted() ? ChartDefaults.stackedErrorMessage : super.getTitle();
    }

    public final void render(ShapeList shapes) {
        super.render(shapes);
        RangeStyle style;
        if ((style = (RangeStyle) this.getSettings()).isInverted()) {
            ShapeList target = shapes;
            BarChart chart = this;
            RangeStyle stackStyle;
            // A step of 1 selects a percentage-style stack in which every row is rescaled to reach
            // the axis end; any other step draws the raw running totals.
            int step = (stackStyle = (RangeStyle) chart.getSettings()).getStep();
            int rowCount = chart.data.getRowCount2();
            int columnCount = chart.data.getColumnCount2();
            double minValue = chart.chartOptions.minValue;
            double maxValue = chart.chartOptions.maxValue;

            int barPercent;
            // Bar width percentage comes from getMaxValue() and is clamped to 0..100; it is passed
            // with a zero gap because there is one bar per row.
            if ((barPercent = stackStyle.getMaxValue()) < 0) {
                barPercent = 0;
            }

            if (barPercent > 100) {
                barPercent = 100;
            }

            // Bars grow from zero, or from the axis edge nearest zero when the whole range lies on
            // one side: a range of 10 to 50 gives a baseline of 10.
            double baseline = 0.0D;
            if (maxValue < 0.0D) {
                baseline = maxValue;
            } else if (minValue > 0.0D) {
                baseline = minValue;
            }

            RendererBase.valueToPoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y + chart.bounds.height), new Point(chart.bounds.x, chart.bounds.y), baseline);
            // the layout value for index -1 is used as the bar width
            int barWidth = RendererBase.computeBarLayout(rowCount, 1, barPercent, 0, chart.bounds.width, -1);
            // In percentage mode one side of the axis is pinned to zero: all-negative ranges (max
            // <= 0) keep minValue and set maxValue to 0, and all others set minValue to 0.
            boolean negative = maxValue <= 0.0D;
            if (step == 1) {
                if (negative) {
                    maxValue = 0.0D;
                } else {
                    minValue = 0.0D;
                }
            }

            for (int row = 0; row < rowCount; ++row) {
                double scale = 1.0D;
                if (step == 1) {
                    double rowSum;
                    // A zero row sum skips the row, which also keeps the division below from
                    // dividing by zero. Otherwise the scale stretches the row to the axis end:
                    // with maxValue 100 and a row sum of 40 the scale is 2.5, so a running total
                    // of 20 is drawn at 50.
                    if ((rowSum = ChartPanel.sumColumn(chart.data, row, columnCount)) == 0.0D) {
                        continue;
                    }

                    if (negative) {
                        scale = minValue / rowSum;
                    } else {
                        scale = maxValue / rowSum;
                    }
                }

                double total = 0.0D;

                for (int column = 0; column < columnCount; ++column) {
                    // previous is the running total before this cell, so the segment spans
                    // previous to total. total is updated even when the new total leaves the
                    // unscaled min/max range and the segment is skipped.
                    double previous = total;
                    double value;
                    // NaN and zero values add no segment; segments outside the axis range are skipped
                    if ((value = chart.data.getDoubleValue(row, column)) == value && value != 0.0D
                            && !((total += value) < minValue) && !(total > maxValue)) {
                        // The segment's lower edge is clamped into the axis range, so a segment
                        // that starts outside the range is cut at the axis edge.
                        if (previous < minValue) {
                            previous = minValue;
                        }

                        if (previous > maxValue) {
                            previous = maxValue;
                        }

                        Point top = RendererBase.valueToPoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y + chart.bounds.height), new Point(chart.bounds.x, chart.bounds.y), total * scale);
                        Point bottom = RendererBase.valueToPoint(minValue, maxValue, new Point(chart.bounds.x, chart.bounds.y + chart.bounds.height), new Point(chart.bounds.x, chart.bounds.y), previous * scale);
                        // All segments of a row share one horizontal slot, taken from
                        // computeBarLayout with the row index; only their y values differ.
                        top.x = chart.bounds.x + RendererBase.computeBarLayout(rowCount, 1, barPercent, 0, chart.bounds.width, row);
                        RectangleShape shape;
                        // Positive totals anchor the rectangle at the top point; other totals
                        // anchor it at the bottom point's y. Either way, the height is the
                        // difference between the two y values.
                        if (total > 0.0D) {
                            shape = new RectangleShape(top, barWidth, bottom.y - top.y);
                        } else {
                            shape = new RectangleShape(new Point(top.x, bottom.y), barWidth, top.y - bottom.y);
                        }

                        shape.strokeColor = chart.colorMapper.getOutlineColor();
                        shape.fillColor = chart.colorMapper.colorAt(row, column);
                        shape.row = row;
                        shape.column = column;
                        shape.hittable = true;
                        target.addShape(shape);
                    }
                }
            }

        } else {
            int barPercent;
            if ((barPercent = style.getMaxValue()) < 0) {
                barPercent = 0;
            }

            if (barPercent > 100) {
                barPercent = 100;
            }

            // Gap percentage comes from getMinValue() and is clamped to 0..100; barPercent is then
            // raised to at least the gap percentage.
            int gapPercent;
            if ((gapPercent = style.getMinValue()) < 0) {
                gapPercent = 0;
            }

            if (gapPercent > 100) {
                gapPercent = 100;
            }

            if (gapPercent > barPercent) {
                barPercent = gapPercent;
            }

            int rowCount = this.data.getRowCount2();
            int columnCount = this.data.getColumnCount2();
            double minValue = this.chartOptions.minValue;
            double maxValue = this.chartOptions.maxValue;
            // Same baseline rule as the stacked mode; basePoint is the pixel every bar starts
            // from.
            double baseline = 0.0D;
            if (maxValue < 0.0D) {
                baseline = maxValue;
            } else if (minValue > 0.0D) {
                baseline = minValue;
            }

            Point basePoint = RendererBase.valueToPoint(minValue, maxValue, new Point(this.bounds.x, this.bounds.y + this.bounds.height), new Point(this.bounds.x, this.bounds.y), baseline);

            // Layout treats the chart as columnCount * rowCount bars in groups of columnCount.
            // Index -1 returns the bar width, and index -3 returns an x offset that is added to
            // every bar.
            int barWidth = RendererBase.computeBarLayout(columnCount * rowCount, columnCount, barPercent, gapPercent, this.bounds.width, -1);
            int offset = RendererBase.computeBarLayout(columnCount * rowCount, columnCount, barPercent, gapPercent, this.bounds.width, -3);

            for (int row = 0; row < rowCount; ++row) {
                for (int column = 0; column < columnCount; ++column) {
                    Object cell = this.data.getValueAt2(row, column);

                    double value;
                    // NaN marks a cell without a numeric value
                    if ((value = AbstractTableData.toDouble(cell)) == value) {
                        // Each cell gets its own slot, index row * columnCount + column: with 3
                        // columns, row 1 column 2 uses slot 5.
                        Point valuePoint;
                        (valuePoint = RendererBase.valueToPoint(minValue, maxValue, new Point(this.bounds.x, this.bounds.y + this.bounds.height), new Point(this.bounds.x, this.bounds.y), value)).x = offset + this.bounds.x + RendererBase.computeBarLayout(columnCount * rowCount, columnCount, barPercent, gapPercent, this.bounds.width, row * columnCount + column);
                        RectangleShape shape;
                        // Positive values run from the value point down to the baseline; zero and
                        // negative values start at the baseline and extend to the value point.
                        if (value > 0.0D) {
                            shape = new RectangleShape(valuePoint, barWidth, basePoint.y - valuePoint.y);
                        } else {
                            shape = new RectangleShape(new Point(valuePoint.x, basePoint.y), barWidth, valuePoint.y - basePoint.y);
                        }

                        shape.strokeColor = this.colorMapper.getOutlineColor();
                        shape.fillColor = this.colorMapper.colorAt(row, column);
                        shape.row = row;
                        shape.column = column;
                        shape.hittable = true;
                        shapes.addShape(shape);
                    }
                }
            }

        }
    }
}
