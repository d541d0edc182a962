/*
 * Turns a chart type code and the host's numbered options into a laid-out, rendered shape list.
 * getShape picks the plot renderer for a type and binds the shared table model to every layout.
 * updateLayout nests bounds from the outer label layout inward. refreshSelection does work only
 * after invalidation: it reloads table data, computes the value range and packed view flags, then
 * renders every layout into one ShapeList. shapeAt, getHitPoint and getHitPointsAt map a rendered
 * shape back to table cells and headers. Static helpers read or rearrange bit fields packed in
 * flag ints.
 */
package com.example.drawing;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.RotationStyle;
import com.brivelio.core.style.TableStyle;
import com.brivelio.core.style.TickStyle;
import com.brivelio.core.style.TitleStyle;
import com.a.a.d.AbstractTableData;
import com.a.a.d.ListData;
import com.a.a.d.ObjectArrayData;
import com.a.a.d.SortableTableModel;
import com.a.a.d.StockDataTable;
import com.a.a.d.SwingTableModel;
import com.a.a.d.TableDataSource;
import com.a.a.d.TableModelData;
import com.a.a.b.paint.BasePattern;
import com.a.a.b.paint.ColorArrayPattern;
import com.a.a.b.paint.GradientPattern;
import com.a.a.b.paint.PackedColorPattern;
import com.a.a.b.paint.Pattern;
import com.brivelio.render.BarChart;
import com.brivelio.render.BarLabelRenderer;
import com.brivelio.render.BarRenderer;
import com.brivelio.render.BarRenderer3D;
import com.brivelio.render.BorderPanel;
import com.brivelio.render.BubbleChart;
import com.brivelio.render.CandleChart;
import com.brivelio.render.ChartBase;
import com.brivelio.render.Cube3DChart;
import com.brivelio.render.DualAxisRenderer;
import com.brivelio.render.FinancialRenderer;
import com.brivelio.render.HeatmapLayout;
import com.brivelio.render.LineRenderer;
import com.brivelio.render.Outline;
import com.brivelio.render.PieChart;
import com.brivelio.render.PieRenderer;
import com.brivelio.render.RectangleChartRenderer;
import com.brivelio.render.ScatterPlot;
import com.brivelio.render.StackedBarRenderer;
import com.brivelio.render.SurfaceChart;
import com.brivelio.render.SurfaceRenderer;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.Shape;
import com.brivelio.lib.model.format.TextStyle;
import com.brivelio.lib.model.point.PlotPoint;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public final class ChartPanel
{

    /**
     * Set by the constructor and invalidate, and cleared by refreshSelection; while false,
     * refreshSelection returns at once.
     */
    private transient boolean dirty;

    /**
     * 0 means the pattern is built from the gradient option; 1 means setRenderer supplied one that
     * is not yet applied; 2 means it has been applied. In modes 1 and 2, updateRenderer never
     * replaces the supplied pattern.
     */
    private transient int rendererMode;

    /**
     * Passed to StockDataTable.createTableModel when sample data is generated. With zero, getShape
     * generates sample data only when no model exists, and then uses flags 4.
     */
    private transient int renderFlags;

    /**
     * Holds every shape added by the last refreshSelection; shapeAt searches it and clear returns
     * it.
     */
    private transient ShapeList hitTester;

    /**
     * Packed drawing flags rebuilt by each refreshSelection. They start from 0x12345, and
     * view-angle bits then overwrite nibbles. Bit 0x8000 and the bits from 23 up carry what
     * hasLabelFlag and getAngleBits read back.
     */
    public  transient int        hitFlags;

    /**
     * Selects the 3D axis layout instead of the 2D margin layout, both in updateLayout and when
     * rendering.
     */
    public  transient boolean    threeDimensional = false;

    /**
     * Current chart type code; it is -1 until getShape runs, and unknown codes are stored as 3.
     */
    private transient int       mode = -1;

    /**
     * Whenever set in this class, it is a SortableTableModel; applyDataModel shares it with the
     * plot, scale, margin and axis layouts.
     */
    private transient TableDataSource      dataModel;

    /**
     * Color pattern handed to the plot and scale layouts; it is built in updateRenderer or
     * supplied through setRenderer.
     */
    private transient Pattern         renderer;

    private transient Outline         labelLayout;

    private transient BorderPanel     gridLayout;

    private transient DualAxisRenderer        marginLayout;

    /**
     * Replaced on every getShape call and null before the first one, which makes updateLayout call
     * getShape first.
     */
    private transient ChartBase       plotLayout;

    /**
     * Created once in getShape and kept across type changes; each getShape relinks the new plot as
     * its sub-renderer.
     */
    private transient FinancialRenderer      scaleLayout;

    private transient Cube3DChart       axisLayout;

    /**
     * Supplies the numbered option objects read here; the casts give 6 gradient, 8 table, 12 tick,
     * 13 range, 16 label and 24 rotation.
     */
    private transient UltraChart host;

    public  transient boolean        visible = true;

    /**
     * Value range computed by refreshSelection; for stacked types, row sums replace single cell
     * values.
     */
    public  transient double         minValue;

    public  transient double         maxValue;

    /**
     * Used as the width and height of the outermost bounds in updateLayout; set through
     * setPosition so the layout follows.
     */
    public  transient int            offsetX;

    public  transient int            offsetY;

    /**
     * Tick offset or range step for the current type, or -1; zero or more switches the value range
     * to row sums.
     */
    public  transient int            selectedIndex = -1;

    /**
     * Taken from view bit 0x10 in 3D mode and reset to false on every refreshSelection, as is
     * pendingUpdate from bit 0x100.
     */
    public  transient boolean        hovered;

    public  transient boolean        pendingUpdate;

    /**
     * Static, so every panel shares this one table, and each new panel clears and refills it.
     */
    public  static transient Hashtable sharedValues = new Hashtable();

    public ChartPanel(UltraChart host)
    {
        rendererMode = 0;
        renderFlags = 518;
        dirty = true;
        this.host = host;
        // Clearing drops entries left by earlier panels; today's date is then stored both as a
        // long, default-locale string and as a Date.
        sharedValues.clear();
        DateFormat  df = DateFormat.getDateInstance(DateFormat.LONG);
        Date        d = new Date();
        sharedValues.put("TODAY_DATE", df.format(d));
        sharedValues.put("TODAY_DATETIME", d);

        hitTester   = new ShapeList();

        // The plot and scale layouts are not created here; they wait for getShape.
        labelLayout      = new Outline(host, this);
        gridLayout    = new BorderPanel(host, this);
        marginLayout     = new DualAxisRenderer(host, this);
        axisLayout       = new Cube3DChart(host, this);
    }

    /**
     * Returns the chart type code, not a count of shapes.
     */
    public final int size()
    {
        return mode;
    }

    public final void getShape(int type)
    {
        // Evaluated before mode changes, so it reflects the previous type; the pie cases below
        // invert it.
        boolean implicitColors = needsTableLayout();

        mode = type;
        // The pie cases clear this, so their margin or axis layout is disabled.
        boolean    hasMarginMap = true;
        threeDimensional = false;
        plotLayout = null;
        // Created only once, so a type change keeps the same scale layout.
        if (scaleLayout == null)
            scaleLayout = new FinancialRenderer(host, this);
        switch (type)
        {
            case 0:
            case 16:
                plotLayout = new BarChart(host, this);
                threeDimensional = false;
                break;

            case 1:
            case 15:
                plotLayout = new BarLabelRenderer(host, this);
                threeDimensional = false;
                break;

            case 2:
                plotLayout = new StackedBarRenderer(host, this);
                threeDimensional = false;
                break;

            // There is no break here, so type 13 also runs the case 4 statements; the type test
            // there keeps PieChart from being replaced by PieRenderer.
            case 13:
                plotLayout = new PieChart(host, this);
                threeDimensional = true;

            case 4:
                if (type == 4)
                    plotLayout = new PieRenderer(host, this);
                // Inverting makes the gradient rebuild when entering a pie from another type, for
                // example 0 to 4. It stays false when the previous type was a pie with labels
                // enabled.
                implicitColors = !implicitColors;
                hasMarginMap = false;
                break;

            case 5:
                plotLayout = new BubbleChart(host, this);
                threeDimensional = false;
                break;

            case 6:
                plotLayout = new ScatterPlot(host, this);
                threeDimensional = false;
                break;

            case 7:
                plotLayout = new HeatmapLayout(host, this);
                threeDimensional = false;
                break;

            case 8:
            case 18:
                plotLayout = new BarRenderer(host, this);
                threeDimensional = true;
                break;

            case 9:
            case 17:
                plotLayout = new RectangleChartRenderer(host, this);
                threeDimensional = true;
                break;

            case 10:
                plotLayout = new BarRenderer3D(host, this);
                threeDimensional = true;
                break;

            case 11:
                plotLayout = new SurfaceChart(host, this);
                threeDimensional = true;
                break;

            case 12:
                plotLayout = new SurfaceRenderer(host, this);
                threeDimensional = true;
                break;

            case 14:
                plotLayout = new CandleChart(host, this);
                break;

            // Any other code, including 3 and the initial -1, selects the line renderer and
            // records the type as 3.
            default:
                mode = 3;
                plotLayout     = new LineRenderer(host, this);
                break;
        }
        // Marks the gradient option changed so the next updateRenderer rebuilds the color pattern.
        if (implicitColors)
        {
            GradientStyle  gradient = (GradientStyle)host.getOptions(6);
            gradient.setChanged(true);
        }
        // Types 18 and 15 take the tick offset, and 17 and 16 take the range step; every other
        // type gets -1 and uses plain cell values for its range.
        selectedIndex = ((type == 18) || (type == 15)) ? ((TickStyle)host.getOptions(12)).getOffset() :
                        ((type == 17) || (type == 16)) ? ((RangeStyle)host.getOptions(13)).getStep() : -1;

        if (plotLayout == null)
            plotLayout = new BarChart(host, this);

        // without user data a generated sample table is shown
        TableStyle  table = (TableStyle)host.getOptions(8);
        // With nonzero renderFlags, sample data is regenerated on every type change while the
        // table option holds no user data.
        if ((dataModel == null) || ((table.getData() == null) && (renderFlags != 0)))
        {
            int  flags = (renderFlags == 0) ? 4 : renderFlags;
            // Type 14 requests its sample table with flags 0 instead.
            if (mode == 14)
                flags = 0;

            dataModel = new SortableTableModel(new TableModelData(StockDataTable.createTableModel(flags)));
        }

        // This runs before the layout setup below, so every layout already holds the current
        // model.
        applyDataModel();

        // Only the layout for the current dimension gets the type and enabled state; the other
        // keeps its previous settings.
        if (threeDimensional)
        {
            axisLayout.setChartType(type);
            axisLayout.setEnabled(hasMarginMap);
        } else
        {
            marginLayout.setChartType(type);
            marginLayout.setEnabled(hasMarginMap);
        }

        if (renderer != null)
        {
            plotLayout.setColorMapper(renderer);
            scaleLayout.setColorMapper(renderer);
        }
        scaleLayout.setSubRenderer(plotLayout);
        setPosition(offsetX, offsetY);
    }

    private void applyDataModel()
    {
        // Before getShape has run there is no plot or scale layout, so the model stays unbound
        // until then.
        if ((plotLayout == null) || (scaleLayout == null))
            return;

        plotLayout.setData(dataModel);
        scaleLayout.setData(dataModel);
        // The renderer sizes its grid from the same model the layouts receive.
        if (renderer != null)
            renderer.setGridSize(dataModel);
        marginLayout.setData(dataModel);
        axisLayout.setData(dataModel);
    }

    public final void setRenderer(Pattern rn)
    {
        renderer = rn;
        // A null pattern returns to mode 0, where updateRenderer builds one from the gradient
        // option; any other pattern is applied and kept.
        rendererMode = rn == null ? 0 : 1;
        updateRenderer();
    }

    /**
     * Returns the shape list without emptying it; it holds the shapes from the last
     * refreshSelection.
     */
    public final ShapeList clear()
    {
        return hitTester;
    }

    public final void invalidate(boolean recalc)
    {
        // Only flags the next refreshSelection to do its work; nothing is recomputed here.
        dirty = true;
    }

    public final DualAxisRenderer getMarginLayout()
    {
        return marginLayout;
    }

    public final boolean setPosition(int lx, int ln)
    {
        // An unchanged size returns false and skips the relayout; a new size relayouts at once and
        // returns true.
        if ((offsetX == lx) && (offsetY == ln))
            return false;
        offsetX = lx;
        offsetY = ln;
        updateLayout();
        return true;
    }

    public final void updateLayout()
    {
        // Before any type is chosen, mode is -1, so this call yields the line chart.
        if ((plotLayout == null) || (scaleLayout == null))
            getShape(mode);

        // Each layout gets the rectangle its predecessor left free: label, then grid, then scale
        // when enabled, then the axis or margin layout. The plot gets the rest.
        labelLayout.setBounds(0, 0, offsetX, offsetY);
        Rectangle  spare = labelLayout.getLayoutBounds();
        gridLayout.setBounds(spare);
        spare = gridLayout.getLayoutBounds();

        if (scaleLayout.isEnabled())
        {
            scaleLayout.setBounds(spare);
            spare = scaleLayout.getLayoutBounds();
        }
        if (threeDimensional)
        {
            if (axisLayout.isEnabled())
            {
                axisLayout.setBounds(spare);
                spare = axisLayout.getLayoutBounds();
            }
        } else
        {
            if( marginLayout.isEnabled())
            {
                // The margin layout gets 10 pixels less width and 3 less height; for example, a
                // 400 by 300 spare area is passed on as 390 by 297.
                marginLayout.setBounds(spare.x, spare.y, spare.width - 10, spare.height - 3);
                spare = marginLayout.getLayoutBounds();
            }
        }

        plotLayout.setBounds(spare);
    }

    public final void refreshSelection()
    {
        if( !dirty)
            return;

        int    preselect = -1;
        // Types 18, 8, 15 and 1 use the tick option, and 17, 9, 16 and 0 the range option. Only 15
        // and 18, or 16 and 17, supply a preselect, and the option's flag follows whether one was
        // found.
        if( (mode == 18) ||
            (mode == 8)  ||
            (mode == 15) ||
            (mode == 1))
        {
            TickStyle  tick = (TickStyle)host.getOptions(12);
            if(  (mode == 15) ||
                 (mode == 18))
                preselect = tick.getOffset();
            tick.setVisible( preselect >= 0);
        } else if( (mode == 17) ||
                   (mode == 9)  ||
                   (mode == 16) ||
                   (mode == 0))
        {
            RangeStyle  range = (RangeStyle)host.getOptions(13);
            if((mode == 16) ||
               (mode == 17))
                preselect = range.getStep();
            range.setInverted( preselect >= 0);
        }

        // A changed index is passed to the active axis or margin layout by setting the type again.
        if( preselect != selectedIndex)
        {
            selectedIndex = preselect;
            if( threeDimensional)
                axisLayout.setChartType( mode);
            else
                marginLayout.setChartType( mode);
        }

        // Layout runs before the table step, and it calls getShape when needed, so dataModel is
        // non-null below.
        updateLayout();
        dirty = false;

        TableStyle model = (TableStyle)host.getOptions(8);
        // User data is reloaded only when the table option reports a change. The change flag is
        // cleared even when no data is present, which keeps the current model.
        if( model.isChanged())
        {
            if( needsTableLayout())
            {
                GradientStyle gradient = (GradientStyle)host.getOptions(6);
                gradient.setChanged( true);
            }

            AbstractTableData   table;
            // The source is wrapped by its runtime type: List, TableModel, JTable or Object array;
            // anything else becomes an empty array.
            if( model.getData() != null)
            {
                Object  src = model.getData();
                if( src instanceof List)
                    table = new ListData((List)src);
                else if( src instanceof TableModel)
                    table = new TableModelData((TableModel)src);
                else if( src instanceof JTable)
                    table = new SwingTableModel( (JTable)src);
                else
                    table = new ObjectArrayData( (src instanceof Object[]) ? (Object[])src : new Object[]{ });
                SortableTableModel  sorted = new SortableTableModel( table);
                sorted.setInverted( model.isSwapped());
                // A sort column of -1 leaves the rows unsorted; swap and header settings come from
                // the table option.
                sorted.setSortColumn( -1);
                sorted.setHeaderNames( model.getColumnNames());
                sorted.setAltHeaderNames( model.getHeaderNames());
                dataModel = sorted;
                model.updateModel();
            }
            model.setChanged( false);
            applyDataModel();
        }

        minValue = dataModel.getMinValue();
        maxValue = dataModel.getMaxValue();
        if( selectedIndex >= 0){
            // stacked charts scale by the row sums
            int     rows = dataModel.getRowCount2();
            int     cols = dataModel.getColumnCount2();
            minValue = Double.MAX_VALUE;
            maxValue = -Double.MAX_VALUE;
            // NaN cells fail curr == curr and are skipped. For example, rows {1, NaN, 2} and {-3,
            // 4} sum to 3 and 1, giving min 1 and max 3.
            for( int ix=0; ix<rows; ix += 1)
            {
                double  sum=0, curr;
                for( int iy=0; iy<cols; iy += 1)
                    if( (curr = dataModel.getDoubleValue( ix, iy)) == curr)
                        sum += curr;
                if( sum < minValue)
                    minValue = sum;
                if( sum > maxValue)
                    maxValue = sum;
            }
            // With no rows, the sentinels survive and both bounds become 0.
            if( minValue == Double.MAX_VALUE)
                minValue = 0;
            if( maxValue == -Double.MAX_VALUE)
                maxValue = 0;

            // For index 0 with an enabled sorted model, the range is stretched to include zero; in
            // the example above, min 1 becomes 0.
            if( (selectedIndex == 0) &&
                ((SortableTableModel)dataModel).isEnabled())
            {
                if( minValue > 0)
                    minValue = 0;
                else if( maxValue < 0)
                    maxValue = 0;
            }
        }

        pendingUpdate = hovered = false;
        // Base nibble pattern that the view-angle bits below partly overwrite.
        hitFlags      = 0x12345;

        if( threeDimensional)
        {
            // derive the drawing flags from the view angles
            int           startAngle = ((RotationStyle)host.getOptions( 24)).getStartAngle();
            int           endAngle   = ((RotationStyle)host.getOptions( 24)).getEndAngle();
            // This local mode holds the view word and shadows the chart type, which the code below
            // reads as this.mode.
            int           mode;

            // The start angle is shifted half a turn and wrapped; for example, 270 becomes 90.
            if( (startAngle += 180) >= 360)
                startAngle -= 360;
            // Each start and end quadrant pair maps to one view word. For example, start 0 becomes
            // 180 and end 100 falls in the second group, giving 0x011015.
            if( startAngle<90)
            {
                if( endAngle<=90)
                    mode = 0x1014;
                else if( endAngle<=180)
                    mode = 0x010001;
                else if( endAngle<=270)
                    mode = 0x010103;
                else
                    mode = 0x80001116;
            } else if( startAngle<=180)
            {
                if( endAngle<=90)
                    mode = 0;
                else if( endAngle<=180)
                    mode = 0x011015;
                else if( endAngle<=270)
                    mode = 0x011117;
                else
                    mode = 0x80000102;
            } else if( startAngle<=270)
            {
                if( endAngle<90)
                    mode = 0x80010001;
                else if( endAngle<=180)
                    mode = 0x80001014;
                else if( endAngle<=270)
                    mode = 0x80001116;
                else
                    mode = 0x010103;
            } else
            {
                if( endAngle<90)
                    mode = 0x80011015;
                else if( endAngle<=180)
                    mode = 0x80000000;
                else if( endAngle<=270)
                    mode = 0x80000102;
                else
                    mode = 0x011117;
            }

            // Bits 1, 2 and 4 of the view word each replace two nibbles of hitFlags. For 0x011015,
            // bits 1 and 4 turn 0x12345 into 0x312045, then 0x314025.
            if( (mode & 0x00000001) != 0)
                hitFlags = (hitFlags & ~0xf00f00) | 0x300000;
            if( (mode & 0x00000002) != 0)
                hitFlags = (hitFlags & ~0x0f000f) | 0x050001;
            if( (mode & 0x00000004) != 0)
                hitFlags = (hitFlags & ~0x00f0f0) | 0x004020;
            if( (this.mode == 8) ||
                (this.mode == 17)
              )
            {
                // For types 8 and 17, the view word is shifted down a byte before the hover and
                // update bits are read; 0x011015 becomes 0x000110, which sets both.
                mode >>= 8;
                hitFlags |= 0x0800;
            } else if( (this.mode == 13) ||
                     (this.mode == 11)
              )
            {
                // Projects the end angle through the start angle: the absolute atan of
                // tan(end)/sin(start), in whole degrees from 0 to 90. A zero sine gives 90, unless
                // the tangent is exactly zero too; then NaN casts to 0.
                int  angle = (int)(Math.abs( Math.atan( Math.tan( endAngle*Math.PI/180) / Math.sin( startAngle*Math.PI/180)))*180 / Math.PI);
                // The end quadrant, and whether the start passed 180, place the result around 270
                // or 90. For example, end 0 gives 0 and then 270, and end 180 gives 90.
                if( endAngle <= 90)
                    angle = 270 + ((startAngle > 180) ? angle : -angle);
                else if( endAngle > 270)
                    angle = 90 + ((startAngle > 180) ? -angle : angle);
                else
                    if( endAngle < 180)
                        angle = 90 + ((startAngle > 180) ? -angle : angle);
                    else
                        angle = 90 + ((startAngle > 180) ? angle : -angle);

                if( (mode & 0x80000000) != 0)
                    hitFlags |= 0x8000;
                // The angle stays within 0..360, inside the 9 bits getAngleBits reads. Values of
                // 256 and above reach the sign bit, which that mask undoes.
                hitFlags |= (angle << 23);
                if( this.mode == 13)
                    hitFlags |= 0x80;
            }

            // A gradient density of exactly 255 adds flag 0x08.
            if( ((GradientStyle)host.getOptions(6)).getDensity() == 255)
                hitFlags |= 0x08;
            hovered       = (mode&0x00000010) != 0;
            pendingUpdate = (mode&0x00000100) != 0;
        }

        updateRenderer();
        // The list is emptied and refilled in a fixed order: grid, then either a no-data label or
        // axes, plot and scale, then the four grid panels and the label layout.
        hitTester.clear();
        gridLayout.render( hitTester);

        // Without data, the plot's title text is shown over the grid area in an outlined, red
        // title font instead of the chart.
        if(!plotLayout.hasData())
        {
            Rectangle  r = gridLayout.getLayoutBounds();
            String  msg = plotLayout.getTitle();
            TextStyle style = new TextStyle();
            style.setFont( ChartDefaults.titleFont);
            style.setColor( Color.red);
            style.setOutline( true);
            hitTester.addShape(new LabelShape(r, msg, style));
        } else if(plotLayout.getBounds().width > 1 &&
                  plotLayout.getBounds().height > 1)
        {
            // For 2D types other than 0, 1, 16, 15 and 7, axes are added before the plot; for
            // those five they are added after it.
            boolean   drawBehind = (mode!=0) &&
                                   (mode!=1) &&
                                   (mode!=16) &&
                                   (mode!=15) &&
                                   (mode!=7);
            if( threeDimensional)
                axisLayout.render( hitTester);
            else
            {
                marginLayout.render( hitTester);
                if( drawBehind)
                    marginLayout.drawAxes( hitTester);
            }

            plotLayout.render(hitTester);
            if( !threeDimensional)
                if( !drawBehind)
                    marginLayout.drawAxes( hitTester);

            // The scale layout renders only when its TitleStyle reports visible.
            if( ((TitleStyle)scaleLayout.getItemStyle()).isVisible())
                scaleLayout.render(hitTester);
        }

        // All four grid panels render after the plot, and the label layout renders last.
        for( int pass = 0; pass<4; pass += 1)
            gridLayout.panels[pass].render( hitTester);

        labelLayout.render( hitTester);
    }

    /**
     * Sums getDoubleValue(from, r) for r from rows-1 down to 0, skipping NaN; rows of 0 or less
     * give 0. For example, values 2, NaN and 5 give 7.
     */
    public static double sumColumn(TableDataSource table, int from, int rows)
    {
        double  sum;

        for( sum=0,--rows; rows>=0; rows-=1)
        {
            double  curr = table.getDoubleValue( from, rows);
            if( curr == curr)
                sum += curr;
        }

        return sum;
    }

    /**
     * Treats bits 20-22 and 12-14 as two 3-bit fields, and swaps them when the upper one equals 3;
     * for example, 0x305000 becomes 0x503000. Otherwise mode is returned unchanged.
     */
    public static int adjustFlagsSet(int mode)
    {
        return ((mode & 0x700000) == 0x300000) ?
            (mode & ~0x707000) | 0x3000 | ((mode << 8) & 0x700000) : mode;
    }

    /**
     * When the upper field is 0, the lower field moves up and leaves 0 behind; for example,
     * 0x004000 becomes 0x400000. Otherwise mode is returned unchanged.
     */
    public static int adjustFlagsClear(int mode)
    {
        return ((mode & 0x700000) == 0) ?
            (mode & ~0x707000) | ((mode << 8) & 0x700000) : mode;
    }

    /**
     * Always swaps bits 20-22 with bits 8-10; for example, 0x300500 becomes 0x500300.
     */
    public static int swapFlagBits(int mode)
    {
        return (mode & ~0x700700) | ((mode << 12) & 0x700000) | ((mode >> 12) & 0x700);
    }

    /**
     * Reads back the 9-bit angle that refreshSelection stores from bit 23; the mask removes sign
     * extension when the angle is 256 or more.
     */
    public static int getAngleBits(int p)
    {
        return (p>>23) & 0x01ff;
    }

    /**
     * False only when bits 4-6 hold exactly 0x40; for example, 0x45 gives false and 0x25 gives
     * true.
     */
    public static boolean isNotHatched(int flags)
    {
        return (flags&0x0070) != 0x0040;
    }

    /**
     * refreshSelection sets this bit for types 13 and 11 when the view word's top bit is set.
     */
    public static boolean hasLabelFlag( int flags)
    {
        return (flags & 0x8000) != 0;
    }

    /**
     * True only for types 13 and 4 while label option 16 is enabled; it reads the field, so the
     * result follows the current type.
     */
    private boolean needsTableLayout()
    {
        return ((this.mode != 13) && (this.mode != 4)) ?
               false : ((LabelStyle2)host.getOptions(16)).isEnabled();
    }

    private void updateRenderer()
    {
        GradientStyle    gradient = (GradientStyle)host.getOptions(6);
        // Skips the rebuild when the gradient is unchanged and a pattern exists, unless a supplied
        // pattern is still pending in mode 1.
        if( !gradient.isChanged() && (renderer != null) && (rendererMode != 1))
            return;

        // The change flag is consumed first, so each gradient change causes one rebuild.
        gradient.setChanged(false);
        // A supplied pattern is kept and marked as applied. Otherwise the gradient mode picks the
        // class: 1 and 2 packed, 3 base, 4 and 5 color array, anything else gradient.
        if( rendererMode != 0)
            rendererMode = 2;
        else
        {
            switch( gradient.getMode())
            {
                case 2:
                case 1:     renderer = new PackedColorPattern(gradient); break;
                case 3:     renderer = new BasePattern( gradient); break;
                case 5:
                case 4:     renderer = new ColorArrayPattern( gradient); break;
                default:    renderer = new GradientPattern( gradient);break;
            }
        }
        // Ensures the plot and scale layouts exist, defaulting to type 0, before they receive the
        // pattern.
        if( plotLayout == null)
            getShape( 0);
        if( renderer == null)
            renderer = new GradientPattern( gradient);
        if( needsTableLayout() && (renderer instanceof BasePattern))
        {
            BasePattern    base = (BasePattern)renderer;
            TableStyle    model = (TableStyle)host.getOptions(8);
            base.flipAxes   = false;
        }
        // The pattern is sized from the current model and then handed to both the plot and scale
        // layouts.
        renderer.setGridSize(dataModel);
        plotLayout.setColorMapper(renderer);
        scaleLayout.setColorMapper(renderer);
    }

    public final Shape shapeAt( Point p)
    {
        // Searches only the shapes from the last refreshSelection.
        return hitTester.shapeAt( p);
    }

    public final PlotPoint[] addShape( Shape s)
    {
        // A part of -1 lets getHitPointsAt take the part from the shape when the shape is marked.
        return getHitPointsAt( s, -1);
    }

    public final PlotPoint[] getHitPointsAt( Shape s, int part)
    {
        // Returns null before anything is plotted, or when the shape is tied to no cell because
        // its row and column are both -1.
        if( (plotLayout == null) || (dataModel == null) || (s==null) || ((s.row == -1) && (s.column == -1)))
            return null;

        SortableTableModel    model = dataModel instanceof SortableTableModel ? (SortableTableModel)dataModel : null;
        int                   row = s.row;
        int                   column = s.column;
        PlotPoint             p0 = null, pA=null, p1;
        // Types 7 and 12 can return a cell together with its right and lower neighbours, up to
        // four points.
        boolean               extended = (this.mode == 7) || (this.mode == 12);

        if( (part < 0) && !s.isUnmarked())
            part = s.getPartIndex();

        // A part from 1 to 4 picks one corner and returns it alone: 1 keeps the cell, 2 moves to
        // the next column, 3 to the next row, and 4 to both. Masked parts above 4 return null.
        if( extended && (part > 0)){
            part &= 0x07;
            if( part > 0x04)
                return null;
            extended = false;
            if( (part&0x01) == 0) ++column;
            if( part > 0x02) ++row;
        }

        // iA and iB are the indices reported to the caller, row and column address the data
        int        iy, iA = row, iB = column, ix1 = column+1, count = 0;
        // A column past the data marks merged pie sectors; their members come from the pie
        // layout's list of (row, column) points.
        if( s.column >= dataModel.getColumnCount2())
        {
            Vector    sectors = null;

            if( plotLayout instanceof PieRenderer)
                sectors = ((PieRenderer)plotLayout).sectionHits;
            else if( plotLayout instanceof PieChart)
                sectors = ((PieChart)plotLayout).sectorList;
            int        sz = sectors == null ? 0 : sectors.size();
            if( sz > 0)
            {
                // Reported indices go through the sorted model: the row with convertIndex and each
                // column with reverseConvertIndex. Values and headers are still read at the raw
                // positions.
                if( model != null)
                    iA = model.convertIndex( iA);
                Vector     points = new Vector( sz);
                // The list is scanned from its end, and the result keeps that reversed order. A
                // row with no member sector returns null, and a pie without a list yields one
                // placeholder with a null value.
                for( --sz; sz>=0; --sz)
                {
                    Point  pos = (Point)sectors.elementAt(sz);
                    if( pos.x != row)
                        continue;
                    ++count;
                    iy = pos.y;
                    if( model != null)
                        iy = model.reverseConvertIndex( iy);
                    points.addElement( new PlotPoint( iA, iy, dataModel.getValueAt2( pos.x, pos.y),
                                                     dataModel.getRowHeader(pos.x),
                                                     dataModel.getColumnHeader(pos.y)));
                }

                if( count < 1)
                    return null;
                PlotPoint[]  series = new PlotPoint[count];
                for( --count; count>=0; --count)
                    series[count] = (PlotPoint)points.elementAt( count);
                return series;
            } else
                p0 = new PlotPoint( iA, iB, null, "", "");
        } else if( model != null)
        {
            iA = model.convertIndex(iA);
            iB = model.reverseConvertIndex(iB);
        }

        if( p0 == null)
            p0 = new PlotPoint( iA, iB, dataModel.getValueAt2( row, column),
                                dataModel.getRowHeader(row),
                                dataModel.getColumnHeader(column));
        // For types 2, 10, 3 and 11 without a part, the next numeric column to the right is added
        // as well; for example, with row values 5, NaN, 7, a hit on column 0 also returns column
        // 2.
        boolean    mirror = (part <= 0) && ((this.mode == 2) ||
                                            (this.mode == 10) ||
                                            (this.mode == 3) ||
                                            (this.mode == 11));
        int        colCount = dataModel.getColumnCount2();
        if(( mirror || extended) && (ix1 < colCount))
        {
            // Extended types skip this scan and take column+1 directly, even when it holds NaN.
            while( !extended && (ix1 < colCount))
                if( !Double.isNaN( dataModel.getDoubleValue( row, ix1)))
                    break;
                else
                    ++ix1;
            if( ix1 < colCount)
            {
                iy = ix1;
                if( model != null)
                    ix1 = model.reverseConvertIndex( ix1);
                pA = new PlotPoint( iA, ix1, dataModel.getValueAt2( row, iy),
                                    dataModel.getRowHeader(row),
                                    dataModel.getColumnHeader(iy));
            }
        }

        // An extended hit above the last row returns (row, col) and (row+1, col), plus (row,
        // col+1) and (row+1, col+1) when a right neighbour exists. At the last row it falls
        // through to one or two points.
        if( extended && ((row+1) < dataModel.getRowCount2()))
        {
            if( model != null)
            {
                iA = model.convertIndex(row+1);
            }
            p1 = new PlotPoint( iA, iB, dataModel.getValueAt2(row+1, column),
                                dataModel.getRowHeader(row+1),
                                dataModel.getColumnHeader(column));
            return (pA == null) ? new PlotPoint[]{ p0, p1} :
                new PlotPoint[]{ p0, pA, p1, new PlotPoint( iA, ix1, dataModel.getValueAt2(row+1, column+1),
                                                            dataModel.getRowHeader(row+1),
                                                            dataModel.getColumnHeader(column+1))};
        }

        // One point, or two when a right neighbour was found.
        return (pA == null) ? new PlotPoint[]{ p0} : new PlotPoint[]{ p0, pA};
    }

    /**
     * Returns one point whose indices go through the sorted model, while its value and headers
     * come from the raw row and column.
     */
    public final PlotPoint getHitPoint( Shape s)
    {
        if( (plotLayout == null) || (dataModel == null) || (s==null) || ((s.row == -1) && (s.column == -1)))
            return null;

        int                   row = s.row;
        int                   column = s.column;

        if( dataModel instanceof SortableTableModel)
        {
            SortableTableModel    model = (SortableTableModel)dataModel;
            row = model.convertIndex(row);
            column = model.reverseConvertIndex(column);
        }

        Object  value;
        String  colVal,
                rowVal = dataModel.getRowHeader(s.row);
        if( s.column >= dataModel.getColumnCount2())
        {
            Vector    sectors = null;
            if( plotLayout instanceof PieRenderer)
                sectors = ((PieRenderer)plotLayout).sectionHits;
            else if( plotLayout instanceof PieChart)
                sectors = ((PieChart)plotLayout).sectorList;
            int        sz = sectors == null ? 0 : sectors.size();
            if( sz > 0)
            {
                double    area, curr;
                Point     pos;

                // sum of the absolute values of the merged sectors
                for( area=0; sz>0; --sz)
                {
                    pos = (Point)sectors.elementAt(sz-1);
                    if( pos.x != s.row)
                        continue;
                    if( (curr = dataModel.getDoubleValue( pos.x, pos.y)) != curr)
                        continue;
                    // The sign is dropped, so sectors holding -2 and 3 give 5.0; NaN cells are
                    // skipped, and a row with no list gives a null value and an empty header.
                    area += (curr < 0) ? -curr : curr;
                }
                value = new Double(area);
                colVal = "Others";
            } else
            {
                value = null;
                colVal = "";
            }
        } else
        {
            value = dataModel.getValueAt2(s.row, s.column);
            colVal = dataModel.getColumnHeader(s.column);
        }
        return new PlotPoint( row, column, value, rowVal, colVal);
    }
}
