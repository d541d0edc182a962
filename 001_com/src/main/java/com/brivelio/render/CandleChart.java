/*
 * Draws a candlestick chart in which each table row is one candle, placed along the x axis with
 * RendererBase.computeSlotPosition. Columns 0 to 3 are mapped with valueToPoint onto one shared
 * range, built from their column minimums and maximums. An optional column 4 gets its own range
 * and is drawn as a volume bar. The ButtonColorStyle from option 25 picks which parts are drawn
 * and their colors: isFilled for the volume bar, isRounded for the wick and isBeveled for the
 * body. Each shape takes its alpha from colorMapper.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.ButtonColorStyle;
import com.brivelio.core.style.TableStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.LineShape;
import com.example.drawing.shape.RectangleShape;

import java.awt.Color;
import java.awt.Point;

public final class CandleChart extends ChartBase {

    public CandleChart(UltraChart chart, ChartPanel panel) {
        super(chart, panel);
    }

    /**
     * Returns the same fixed message whatever the data holds.
     */
    public final String getTitle() {
        return "Candle Chart should have at least 1 row, 4 numeric columns and rows can not be swapped with columns";
    }

    public final void render(ShapeList shapes) {
        super.render(shapes);
        int rowCount = this.data.getRowCount2();
        ButtonColorStyle style = (ButtonColorStyle) this.context.getOptions(25);
        // columns 0 to 3 share one value axis: 0 and 3 bound the body, 1 and 2 the wick
        double min = Math.min(Math.min(this.data.getColumnMin(0), this.data.getColumnMin(1)), Math.min(this.data.getColumnMin(2), this.data.getColumnMin(3)));
        double max = Math.max(Math.max(this.data.getColumnMax(0), this.data.getColumnMax(1)), Math.max(this.data.getColumnMax(2), this.data.getColumnMax(3)));
        int candleWidth;
        // candleWidth is one row's slot width from computeBarWidth over the bounds less 2 pixels.
        // The body is half that wide and starts a quarter in, and wickOffset is a quarter rounded
        // up. For a width of 10 the body spans slot+2 to slot+7 and the wick sits at slot+5.
        int wickOffset = ((candleWidth = (int) RendererBase.computeBarWidth(rowCount, 1, 0, 0, this.bounds.width - 2)) + 3) / 4;
        // column 4 is drawn on its own scale from the bottom of the chart
        boolean hasVolume = this.data.getColumnCount2() > 4;
        double volumeMin = hasVolume ? this.data.getColumnMin(4) : 0;
        double volumeMax = hasVolume ? this.data.getColumnMax(4) : 0;

        for (int row = 0; row < rowCount; ++row) {
            double open = this.data.getDoubleValue(row, 0);
            double close = this.data.getDoubleValue(row, 3);
            int x = RendererBase.computeSlotPosition(rowCount, 1, this.bounds.width, row) + candleWidth / 4;
            Point bottom = new Point(this.bounds.x + x, this.bounds.y + this.bounds.height);
            Point top = new Point(this.bounds.x + x, this.bounds.y);
            Point openPoint = RendererBase.valueToPoint(min, max, bottom, top, open);
            Point closePoint = RendererBase.valueToPoint(min, max, bottom, top, close);
            RectangleShape body;
            Color color;
            // Rising candles (close above open) are anchored at the close point and use the
            // highlight color; all others, equal values included, use the open point and the
            // shadow color. The height is the absolute y difference, so an unchanged price gives a
            // zero-height body.
            if (close > open) {
                body = new RectangleShape(closePoint, candleWidth / 2, Math.abs(closePoint.y - openPoint.y));
                color = style.getHighlightColor();
            } else {
                body = new RectangleShape(openPoint, candleWidth / 2, Math.abs(closePoint.y - openPoint.y));
                color = style.getShadowColor();
            }

            // A null style color leaves fillColor unset; otherwise the color's RGB is kept and its
            // alpha is replaced by colorMapper.getAlpha().
            if (color != null) {
                body.fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), this.colorMapper.getAlpha());
            }

            body.strokeColor = this.colorMapper.getOutlineColor();
            body.hittable = true;
            body.row = row;
            // Every shape of a candle is tagged with column 1 rather than the column its value was
            // read from.
            body.column = 1;
            if (style.isFilled() && hasVolume) {
                Point volumePoint = RendererBase.valueToPoint(volumeMin, volumeMax, bottom, top, this.data.getDoubleValue(row, 4));
                RectangleShape volumeBar;
                (volumeBar = new RectangleShape(volumePoint, candleWidth / 2, this.bounds.y + this.bounds.height - volumePoint.y - 1)).strokeColor = this.colorMapper.getOutlineColor();
                Color volumeColor;
                if ((volumeColor = style.getBorderColor()) != null) {
                    volumeBar.fillColor = new Color(volumeColor.getRed(), volumeColor.getGreen(), volumeColor.getBlue(), this.colorMapper.getAlpha());
                }

                volumeBar.hittable = true;
                volumeBar.row = row;
                volumeBar.column = 1;
                shapes.addShape(volumeBar);
            }

            if (style.isRounded()) {
                // Shifting bottom and top by wickOffset places the wick right of the body's left
                // edge, at the x worked out above.
                bottom.x += wickOffset;
                top.x += wickOffset;
                double firstWickValue = this.data.getDoubleValue(row, 1);
                double secondWickValue = this.data.getDoubleValue(row, 2);
                Point wickStart = RendererBase.valueToPoint(min, max, bottom, top, firstWickValue);
                Point wickEnd = RendererBase.valueToPoint(min, max, bottom, top, secondWickValue);
                LineShape wick = new LineShape(wickStart, wickEnd);
                Color wickColor;
                if ((wickColor = style.getTextColor()) != null) {
                    wick.strokeColor = new Color(wickColor.getRed(), wickColor.getGreen(), wickColor.getBlue(), this.colorMapper.getAlpha());
                }

                wick.thickness = style.getThickness();
                wick.hittable = true;
                wick.row = row;
                wick.column = 1;
                shapes.addShape(wick);
            }

            // The body is added after the volume bar and the wick of the same candle.
            if (style.isBeveled()) {
                shapes.addShape(body);
            }
        }

    }

    /**
     * Does not call the base check. hasData is true only for non-null data with more than three
     * columns and at least one row.
     */
    final void updateHasData() {
        boolean hasRows = false;
        if (this.data != null) {
            // Only four columns are required here; render reads column 4 for the volume range only
            // when it is present.
            if (this.data.getColumnCount2() > 3) {
                if (this.data.getRowCount2() > 0) {
                    TableStyle tableStyle = (TableStyle) this.context.getOptions(8);
                    hasRows = true;
                }
            }
        }

        this.hasData = hasRows;
    }
}
