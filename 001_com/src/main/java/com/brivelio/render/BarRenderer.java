/*
 * Turns the data table into 3D boxes for a bar chart, using one of two layouts picked by whether
 * the TickStyle from context option 12 is visible. When that option is visible, the values of each
 * row are added up one after another along x, so each column becomes a segment of one stacked bar.
 * Offset mode 1 also scales each row so that it fills the axis. Otherwise every cell gets its own
 * bar starting from a base value. Values map onto coordX, columns onto coordY and rows onto coordZ
 * of the inherited size box.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.TickStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.Line3DShape;
import com.example.drawing.shape.Point3;

public final class BarRenderer extends ScaledRenderer
{


    public BarRenderer( UltraChart context, ChartPanel owner )
    {
        super( context, owner );
    }

    /**
     * Returns the same option object that updateHasData and getTitle cast to TickStyle.
     */
    private ChartElement getStatistics()
    {
        return context.getOptions( 12 );
    }

    final void updateHasData()
    {
        super.updateHasData();

        // stacked bars cannot mix negative and positive values
        TickStyle s = (TickStyle)context.getOptions( 12 );
        // Both limits must lie strictly on either side of zero: data from -5 to 0 keeps hasData,
        // but data from -5 to 3 clears it.
        if( s.isVisible() && data.getMinValue() < 0.0 && data.getMaxValue() > 0.0 )
            hasData = false;
    }

    public final String getTitle()
    {
        // The title is replaced whenever the option is visible, whether or not hasData was
        // cleared.
        if( ((TickStyle)context.getOptions( 12 )).isVisible() )
            return ChartDefaults.stackedErrorMessage;

        return super.getTitle();
    }

    public final void render( final ShapeList shapes )
    {
        super.render( shapes );
        TickStyle s = (TickStyle)getStatistics();

        if( s.isVisible() )
        {
            TickStyle stack = (TickStyle)getStatistics();
            // Mode 1 scales each row to fill the axis; any other mode stacks raw values against
            // the chart-wide min and max.
            int mode = stack.getOffset();
            int rows = data.getRowCount2();
            int cols = data.getColumnCount2();
            double low = chartOptions.minValue;
            double high = chartOptions.maxValue;

            // The major size is used as the gap for barThickness after being clamped to 0..100.
            int gap = stack.getMajorSize();
            if( gap < 0 )
                gap = 0;

            if( gap > 100 )
                gap = 100;

            // Only the rows decide the depth here; the width comes from coordY below, because all
            // segments of a row share one y span.
            double barDepth = RendererBase.barThickness( rows, rows, gap, gap, (int)size.coordZ );
            // Centres the bar in its row slot: with coordZ 100, 4 rows and a depth of 15, each
            // slot is 25 and the margin is 5.
            double rowMargin = (size.coordZ / rows - barDepth) / 2.0;
            double columnMargin = rowMargin;
            // Keeps the bar at least a third of coordY wide: with coordY 30 and a margin of 12, 36
            // > 30, so the margin becomes 10 and the width 10.
            if( rowMargin * 3.0 > size.coordY )
                columnMargin = size.coordY / 3.0F;

            double barWidth = size.coordY - columnMargin * 2.0;
            // When the maximum is at most zero the stack grows toward lower values, and the x ends
            // are swapped below.
            boolean negative = high <= 0.0;

            // percentage stacking fills the value axis from zero
            if( mode == 1 )
            {
                if( negative )
                    high = 0.0;
                else
                    low = 0.0;
            }

            Line3DShape[] boxes = new Line3DShape[cols];
            for( int r = 0; r < rows; r++ )
            {
                int row = chartOptions.hovered ? rows - 1 - r : r;
                double factor = 1.0;
                if( mode == 1 )
                {
                    // A row whose total is zero is skipped before the division, so it gets no
                    // bars.
                    double rowTotal = ChartPanel.sumColumn( data, row, cols );
                    if( rowTotal == 0.0 )
                        continue;

                    // factor maps the row total onto the axis end: with high 100 and a row total
                    // of 40, factor is 2.5, so a running sum of 40 lands at 100.
                    if( negative )
                        factor = low / rowTotal;
                    else
                        factor = high / rowTotal;
                }

                double sum = 0.0;
                for( int col = 0; col < cols; col++ )
                {
                    double previous = sum;
                    double value = data.getDoubleValue( row, col );
                    // The array is reused for every row, so each slot is cleared first; otherwise
                    // a box from the previous row would be added again.
                    boxes[col] = null;
                    // value == value rejects NaN; zero values add nothing and get no segment.
                    if( value == value && value != 0.0 )
                    {
                        sum += value;
                        // A segment is drawn only while the running total stays within [low,
                        // high]. Its start is clamped so that a stack entering the range begins at
                        // the axis limit.
                        if( !(sum < low) && !(sum > high) )
                        {
                            if( previous < low )
                                previous = low;

                            if( previous > high )
                                previous = high;

                            double x0 = RendererBase.scale( low, high, 0.0, size.coordX, previous * factor );
                            // The position argument is always 0, so all segments of a row share
                            // this y span and stack only along x.
                            double y0 = RendererBase.scale( 0.0, cols, -size.coordY / 2.0F, size.coordY / 2.0F, 0.0 ) + columnMargin;
                            double z0 = RendererBase.scale( 0.0, rows, -size.coordZ / 2.0F, size.coordZ / 2.0F, row ) + rowMargin;
                            double x1 = RendererBase.scale( low, high, 0.0, size.coordX, sum * factor );
                            double y1 = y0 + barWidth;
                            double z1 = z0 + barDepth;
                            // For a negative stack the sums fall, so x1 lies below x0, and the
                            // swap restores a low and a high corner.
                            if( negative )
                            {
                                double t = x1;
                                x1 = x0;
                                x0 = t;
                            }

                            Line3DShape box = new Line3DShape( new Point3( x0, y0, z0 ), new Point3( x1, y1, z1 ),
                                                               colorMapper.colorAt( row, col ), colorMapper.getOutlineColor() );
                            box.column = col;
                            box.row = row;
                            box.hittable = true;
                            boxes[col] = box;
                        }
                    }
                    else
                        boxes[col] = null;
                }

                // Boxes are added only after the whole row is built so that the order can be
                // reversed. pendingUpdate and a negative stack each flip the order, and together
                // they cancel out.
                for( int col = 0; col < cols; col++ )
                {
                    boolean reverse = chartOptions.pendingUpdate;
                    if( negative )
                        reverse = !reverse;

                    int index = reverse ? cols - 1 - col : col;
                    if( boxes[index] != null )
                        shapes.addShape( boxes[index] );
                }
            }

            return;
        }

        int rows = data.getRowCount2();
        int cols = data.getColumnCount2();
        double min = data.getMinValue();
        double max = data.getMaxValue();

        int gap = s.getMajorSize();
        if( gap < 0 )
            gap = 0;

        if( gap > 100 )
            gap = 100;

        double barWidth = RendererBase.barThickness( cols, cols, gap, gap, (int)size.coordY );
        double barDepth = RendererBase.barThickness( rows, rows, gap, gap, (int)size.coordZ );
        // These margins centre each bar in its column slot and its row slot.
        double columnMargin = (size.coordY / cols - barWidth) / 2.0;
        double rowMargin = (size.coordZ / rows - barDepth) / 2.0;

        // bars start at zero, or at the range limit nearest to zero
        double base = 0.0;
        // With min 2 and max 10 the base is 2, so a value of 5 spans 2 to 5; with min -10 and max
        // -2 the base is -2.
        if( max < 0.0 )
            base = max;
        else if( min > 0.0 )
            base = min;

        for( int r = 0; r < rows; r++ )
        {
            for( int c = 0; c < cols; c++ )
            {
                // hovered reverses the rows and pendingUpdate the columns. The reversed indices
                // also go into box.row and box.column.
                int row = chartOptions.hovered ? rows - 1 - r : r;
                int col = chartOptions.pendingUpdate ? cols - 1 - c : c;
                double value = AbstractTableData.toDouble( data.getValueAt2( row, col ) );
                if( value == value )
                {
                    double x0 = RendererBase.scale( min, max, 0.0, size.coordX, base );
                    double y0 = RendererBase.scale( 0.0, cols, -size.coordY / 2.0F, size.coordY / 2.0F, col ) + columnMargin;
                    double z0 = RendererBase.scale( 0.0, rows, -size.coordZ / 2.0F, size.coordZ / 2.0F, row ) + rowMargin;
                    double x1 = RendererBase.scale( min, max, 0.0, size.coordX, value );
                    double y1 = y0 + barWidth;
                    double z1 = z0 + barDepth;
                    // Bars below the base map to a smaller x, so the ends are swapped to keep x0
                    // <= x1, and flipped records that case.
                    if( x1 < x0 )
                    {
                        double t = x1;
                        x1 = x0;
                        x0 = t;
                    }

                    Line3DShape box = new Line3DShape( new Point3( x0, y0, z0 ), new Point3( x1, y1, z1 ),
                                                       colorMapper.colorAt( row, col ), colorMapper.getOutlineColor() );
                    box.column = col;
                    box.row = row;
                    box.hittable = true;
                    box.flipped = value < base;
                    shapes.addShape( box );
                }
            }
        }
    }
}
