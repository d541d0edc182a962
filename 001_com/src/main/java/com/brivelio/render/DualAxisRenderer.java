/*
 * Manages two axis renderers that frame a two-dimensional chart: one along the bottom of the
 * layout bounds and one up its left edge. setChartType must run first. It picks the renderer
 * classes for the chart type and copies each axis's text and format into the AxisStyle options 9
 * and 10. Until then both axes are null, and render and drawAxes return at once. render gives both
 * axes ranges, tick counts, bounds and end points, moves each axis onto the other's zero when a
 * range spans zero, and renders them; drawAxes adds only the labels.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.AxisStyle;
import com.brivelio.core.style.ButtonColorStyle;
import com.brivelio.core.style.LabelStyle;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.TickStyle;
import com.brivelio.core.style.OffsetStyle;
import com.brivelio.core.style.TextStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;

import java.awt.Point;

/**
 *  This class displays a dual scale rendering canvas.
 */

public final class DualAxisRenderer extends ChartElement
{

    /** Axis renderers */
    private transient RendererBase primaryAxis;
    private transient RendererBase secondaryAxis;
    /**
     * Set by setChartType and read again by render to choose column ranges and tick-count options.
     */
    private transient int chartType = 0;

    /**
     *  Create a DualAxisRenderer.
     */
    public DualAxisRenderer( UltraChart context, ChartPanel owner )
    {
        super( context, owner );
    }

    /**
     *  This method sets up the RendererBases for a UltraChart Type and copies
     *  their label text and format into the axis options.
     */
    public final void setChartType( int type )
    {
        this.chartType = type;

        // determine axes to use
        switch(chartType)
        {
            // Types 0/16 and 1/15 mirror each other: the ColumnLabelRenderer is the primary axis
            // in the first pair and the secondary axis in the second.
            case 0:
            case 16:
                primaryAxis   = new ColumnLabelRenderer( context, chartOptions, 0, 4 );
                secondaryAxis  = new TickAxisRenderer( context, chartOptions, 1, 0 );
                // Type 16 hides and clears the column axis text. With selectedIndex 1 the value
                // axis shows the value followed by a percent sign, matching the 0..100 range that
                // render sets for that index.
                if( chartType == 16 )
                {
                    primaryAxis.textHidden = true;
                    primaryAxis.text = "";

                    if( chartOptions.selectedIndex == 1 )
                        secondaryAxis.text = "<DATA_VALUE:+0>%";
                }
                break;

            case 1:
            case 15:
                primaryAxis   = new TickAxisRenderer( context, chartOptions, 0, 0 );
                secondaryAxis  = new ColumnLabelRenderer( context, chartOptions, 1, 4 );
                if( chartType == 15 )
                {
                    secondaryAxis.textHidden = true;
                    secondaryAxis.text = "";

                    if( chartOptions.selectedIndex == 1 )
                        primaryAxis.text = "<DATA_VALUE:+0>%";
                }
                break;

            case 5:
            case 6:
                primaryAxis   = new TickAxisRenderer( context, chartOptions, 0, 0 );
                secondaryAxis  = new TickAxisRenderer( context, chartOptions, 1, 0 );
                break;

            case 7:
                primaryAxis   = new TickAxisRenderer( context, chartOptions, 0, 2 );
                secondaryAxis  = new TickAxisRenderer( context, chartOptions, 1, 1 );
                break;

            case 14:
                primaryAxis   = new TickAxisRenderer( context, chartOptions, 0, 3 );
                secondaryAxis  = new TickAxisRenderer( context, chartOptions, 1, 0 );
                break;

            default:
                primaryAxis   = new TickAxisRenderer( context, chartOptions, 0, 2 );
                secondaryAxis  = new TickAxisRenderer( context, chartOptions, 1, 0 );
                break;
        }

        // These calls come after the switch, so each branch's axes get their own flag value.
        primaryAxis.setStyleFlags( 32768 );
        secondaryAxis.setStyleFlags( 65536 );

        // setup starting label values
        AxisStyle axis = null;
        // Option 9 gets the primary axis text and format, and option 10 gets the secondary's. Each
        // group of setters runs between setSuspended(true) and setSuspended(false), so those calls
        // must stay paired.
        axis = (AxisStyle)context.getOptions( 9 );
        axis.setSuspended( true );
        LabelStyle L = axis.getLabelStyle();

        L.setText( primaryAxis.text );
        L.setFormat( primaryAxis.format );

        if( chartType == 14 )
            L.setText( primaryAxis.text );

        axis.setSuspended( false );

        axis = (AxisStyle)context.getOptions( 10 );
        axis.setSuspended( true );
        L = axis.getLabelStyle();

        L.setText( secondaryAxis.text );
        L.setFormat( secondaryAxis.format );
        axis.setSuspended( false );
    }

    /**
     *  This method draws the labels of both axes.
     *
     *  @param  shapes  the shape list to add to
     */
    public final void drawAxes( final ShapeList shapes )
    {
        // Returns without drawing when disabled or before setChartType has created both axes.
        if( !isEnabled() || (primaryAxis == null) || (secondaryAxis == null) )
            return;

        primaryAxis.drawLabels( shapes );
        secondaryAxis.drawLabels( shapes );
    }

    /**
     *  This method lays out and draws both axes.
     *
     *  @param  shapes  the shape list to add to
     */
    public final void render( final ShapeList shapes )
    {
        if( !isEnabled() || (primaryAxis == null) || (secondaryAxis == null) )
            return;

        // ensure that the values of the RendererBases are synchronized
        primaryAxis.minValue = secondaryAxis.minValue = chartOptions.minValue;
        primaryAxis.maxValue = secondaryAxis.maxValue = chartOptions.maxValue;
        if( chartOptions.selectedIndex == 1 )
        {
            // With selectedIndex 1 the range becomes 0..100 when the chart maximum is positive and
            // -100..0 otherwise, whatever the data minimum is.
            primaryAxis.minValue = secondaryAxis.minValue = chartOptions.maxValue > 0.0 ? 0.0 : -100.0;
            primaryAxis.maxValue = secondaryAxis.maxValue = chartOptions.maxValue > 0.0 ? 100.0 : 0.0;
        }

        // take the axis ranges from the selected data columns
        if( chartType == 5 || chartType == 6 )
        {
            int xColumn;
            int yColumn;
            // Type 5 takes the x and y column indices from the OffsetStyle in option 17, and type
            // 6 takes them from the TextStyle in option 18.
            if( chartType == 5 )
            {
                OffsetStyle options = (OffsetStyle)context.getOptions( 17 );
                xColumn = options.getStartOffset();
                yColumn = options.getEndOffset();
            }
            else
            {
                TextStyle options = (TextStyle)context.getOptions( 18 );
                xColumn = options.getTabSize();
                yColumn = options.getStepSize();
            }

            primaryAxis.minValue = data.getColumnMin( xColumn );
            primaryAxis.maxValue = data.getColumnMax( xColumn );
            secondaryAxis.minValue = data.getColumnMin( yColumn );
            secondaryAxis.maxValue = data.getColumnMax( yColumn );

            double range = Math.abs( primaryAxis.maxValue - primaryAxis.minValue );
            // A flat column is widened by 0.1, but the border is computed from the original range
            // of 0. So values all equal to 5 give an axis from 5 to 5.1 with no border.
            if( range == 0.0 )
                primaryAxis.maxValue = primaryAxis.minValue + 0.1;

            // apply 5% border
            double offset = range * 5.0 / 100.0;
            // With a column from 10 to 30 the range is 20 and the offset 1, so the axis runs from
            // 9 to 31.
            primaryAxis.maxValue = primaryAxis.maxValue + offset;
            primaryAxis.minValue = primaryAxis.minValue - offset;

            double rangeDepth = Math.abs( secondaryAxis.maxValue - secondaryAxis.minValue );
            if( rangeDepth == 0.0 )
                secondaryAxis.maxValue = secondaryAxis.minValue + 0.1;

            offset = rangeDepth * 5.0 / 100.0;
            secondaryAxis.maxValue = secondaryAxis.maxValue + offset;
            secondaryAxis.minValue = secondaryAxis.minValue - offset;
        }

        // for histogram, the X axis spans the data rows
        if( chartType == 14 )
        {
            ((TickAxisRenderer)primaryAxis).radius = ((ButtonColorStyle)context.getOptions( 25 )).getRadius();
            // The x axis counts rows from 0, and y spans the smallest to largest value found in
            // columns 0 to 3.
            primaryAxis.minValue = 0.0;
            primaryAxis.maxValue = data.getRowCount2();

            secondaryAxis.minValue = Math.min(Math.min(data.getColumnMin(0),data.getColumnMin(1)),Math.min(data.getColumnMin(2),data.getColumnMin(3)));
            secondaryAxis.maxValue = Math.max(Math.max(data.getColumnMax(0),data.getColumnMax(1)),Math.max(data.getColumnMax(2),data.getColumnMax(3)));
        }

        // update chart data
        primaryAxis.setData( data );
        secondaryAxis.setData( data );

        // get type style for max ticks
        int minc = 0;
        int maxc = 0;
        // Tick counts come from option 12 for types 1/15 and from option 13 for types 0/16; other
        // types leave both at 0. They go to whichever axis is the ColumnLabelRenderer, and only
        // types 0, 1, 15 and 16 create one.
        if( chartType == 1 || chartType == 15 )
        {
            TickStyle s = (TickStyle)context.getOptions( 12 );
            minc = s.getMajorSize();
            maxc = s.getMinorSize();
        }
        else
        if( chartType == 0 || chartType == 16 )
        {
            RangeStyle r = (RangeStyle)context.getOptions( 13 );
            minc = r.getMinValue();
            maxc = r.getMaxValue();
        }

        // set graph range
        if( primaryAxis instanceof ColumnLabelRenderer )
        {
            ((ColumnLabelRenderer)primaryAxis).graphRange = minc;
            ((ColumnLabelRenderer)primaryAxis).scaleRange = maxc;
        }
        else
        if( secondaryAxis instanceof ColumnLabelRenderer )
        {
            ((ColumnLabelRenderer)secondaryAxis).graphRange = minc;
            ((ColumnLabelRenderer)secondaryAxis).scaleRange = maxc;
        }

        // Bounds are assigned before updateLayout is called on each axis.
        primaryAxis.bounds = secondaryAxis.bounds = bounds;
        primaryAxis.layoutBounds = secondaryAxis.layoutBounds = layoutBounds;

        // update label/axis value
        primaryAxis.updateLayout();
        secondaryAxis.updateLayout();

        // set default label values for programmatic
        // label behaviour
        primaryAxis.startPoint = new Point( layoutBounds.x, layoutBounds.y+layoutBounds.height );
        // The primary axis runs along the bottom edge from left to right, and the secondary runs
        // from the bottom-left corner up to the top. Both share one startPoint object.
        primaryAxis.endPoint = new Point( layoutBounds.x+layoutBounds.width, layoutBounds.y+layoutBounds.height );
        secondaryAxis.startPoint = primaryAxis.startPoint;
        secondaryAxis.endPoint = new Point( layoutBounds.x, layoutBounds.y );
        // By default each axis is drawn along its own edge; the two blocks below may shift it.
        primaryAxis.axisStart = primaryAxis.startPoint;
        primaryAxis.axisEnd = primaryAxis.endPoint;
        secondaryAxis.axisStart = secondaryAxis.startPoint;
        secondaryAxis.axisEnd = secondaryAxis.endPoint;

        // move the crossing axis to the zero value
        if( primaryAxis.scaleType == 0 && primaryAxis.minValue < 0.0 && primaryAxis.maxValue >= 0.0 )
        {
            // w is the x where the primary value is zero: with x from 0 to 200 and a range of -50
            // to 150, w = 0 + (-50 × -200) / 200 = 50, a quarter of the way along.
            int w = primaryAxis.startPoint.x + (int)((primaryAxis.minValue*(primaryAxis.startPoint.x-primaryAxis.endPoint.x))/(primaryAxis.maxValue-primaryAxis.minValue));
            secondaryAxis.axisStart = new Point( w, secondaryAxis.startPoint.y );
            secondaryAxis.axisEnd = new Point( w, secondaryAxis.endPoint.y );
        }

        if( secondaryAxis.scaleType == 0 && secondaryAxis.minValue < 0.0 && secondaryAxis.maxValue >= 0.0 )
        {
            // With y from 300 up to 100 and a range of -20 to 80, h = 300 + (-20 × 200) / 100 =
            // 260, which is where zero lies, so the primary axis is drawn there.
            int h = secondaryAxis.startPoint.y + (int)((secondaryAxis.minValue*(secondaryAxis.startPoint.y-secondaryAxis.endPoint.y))/(secondaryAxis.maxValue-secondaryAxis.minValue));
            primaryAxis.axisStart = new Point( primaryAxis.startPoint.x, h );
            primaryAxis.axisEnd = new Point( primaryAxis.endPoint.x, h );
        }

        // The secondary axis is rendered first, so the primary axis shapes are added after it.
        secondaryAxis.render( shapes );
        primaryAxis.render( shapes );
    }
}
