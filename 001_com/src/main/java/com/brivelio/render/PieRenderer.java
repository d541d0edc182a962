/*
 * Draws pies from the data rows: either one pie for the first row, or a grid with one pie per row,
 * as chosen by the mode of the LabelStyle2 in option 16. Each pie sums the absolute values of its
 * row and gives every column an arc whose sweep is proportional to its share. Columns below a
 * percent threshold are merged into one "(Other)" arc. Labels come from MarkupFormatter templates,
 * rendered after row, column, header, value and percent are put into ChartPanel.sharedValues.
 * drawLabel reads the radius, centre and half-cell fields that render sets for the current pie.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.RotationStyle;
import com.a.a.d.SortableTableModel;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.ArcShape;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.LineShape;
import com.example.drawing.shape.Shape;
import com.a.a.b.text.MarkupFormatter;
import com.a.a.b.text.TextMeasure;
import com.brivelio.lib.model.format.CellAddress;
import com.brivelio.lib.model.format.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class PieRenderer extends ChartBase
{
    /**
     * Holds half the width of a grid cell, rounded up, not a coordinate; drawLabel uses it as the
     * horizontal clip distance from center.
     */
    private int centerX;
    /**
     * Half the height of a grid cell, used as the vertical clip distance.
     */
    private int centerY;
    /**
     * Arc radius for the current render, derived from the cell size and reduced for outside
     * labels.
     */
    private int radius;
    /**
     * Centre of the pie being drawn; it is moved for each grid cell, and drawLabel reads it for
     * clipping.
     */
    private Point center = new Point( 0, 0 );
    /**
     * Holds (row, column) points of the slices merged into Other. It is created for the first such
     * slice and emptied at the start of each render, so it holds the entries of every pie drawn in
     * one render.
     */
    public Vector sectionHits;
    /**
     * Line style for the connector lines; its type is taken from the label effect's x offset.
     */
    private CellAddress paintStyle;
    private TextStyle labelFont;

    public PieRenderer( UltraChart context, ChartPanel owner )
    {
        super( context, owner );
    }

    public final void render( ShapeList shapes )
    {
        super.render( shapes );

        if( sectionHits != null )
            sectionHits.removeAllElements();

        int count = data.getRowCount2();
        if( count < 1 )
            return;

        LabelStyle2 labels = (LabelStyle2)context.getOptions( 16 );

        int w = bounds.width;
        int h = bounds.height;
        // A negative mode lays the pies out in a grid; any other value draws a single pie.
        int entry = labels.getMode();
        int gridCols = 1;
        int gridRows = 1;

        // work out a rectangular grid for
        // the data rows
        if( entry < 0 )
            while( gridCols*gridRows < count )
            {
                // Grows the grid along the longer side of the current cell until it holds every
                // row: for bounds of 400×200 and 3 rows, 1×1 becomes 2×1 (200×200 cells) and then
                // 3×1 (133×200).
                if( w >= h )
                    gridCols++;
                else
                    gridRows++;

                w = bounds.width / gridCols;
                h = bounds.height / gridRows;
            }
        else
        {
            // a single pie, always starting at the first row
            gridCols = 0;
            entry = 0;
        }

        // determine size
        RotationStyle size = (RotationStyle)context.getOptions( 24 );
        // A 200×200 cell with a width setting of 100 gives 200 × 100 / 125 = 160; the product is
        // formed in int before the division.
        radius = Math.min(w,h) * (int)size.getWidth() / 125;
        if( radius < 5 )
            radius = 5;

        if( (labels.getEffect().getShape() != 0) && !labels.isHidden() )
        {
            // Outside labels reserve 7 plus twice the font size, at most a third of the radius. A
            // 12-point font reserves 31 of 160, leaving 129, and the fixed 5 below makes it 124.
            int margin = 7 + (labels.getEffect().getFont().getSize()<<1);
            int max = radius/3;
            if( margin > max )
                margin = max;

            radius -= margin;
        }

        radius -= 5;
        // If the pie is too small once the margins are taken off, nothing is drawn for any row.
        if( radius < 5 )
            return;

        // half the size of a grid cell
        centerX = (w+1) / 2;
        centerY = (h+1) / 2;

        ChartPanel.sharedValues.put( "LABEL_RENDER_LOCATION", LabelLocation.PIE );

        // display pie charts
        int ax = bounds.x + centerX;
        int ay = bounds.y + centerY;

        // entry held the mode until here; from now on it is the next row to draw.
        if( entry < 0 )
            entry = 0;

        PieRenderer self = this;
        SortableTableModel s = null;
        int rowIndex;
        int type;
        int segs;

        while( entry < count )
        {
            center.x = ax;
            center.y = ay;

            if( gridCols != 0 )
            {
                // Cells fill row by row: with 3 grid columns, entry 4 lands in column 1 of grid
                // row 1.
                center.x += (entry%gridCols)*w;
                center.y += (entry/gridCols)*h;
            }

            // entry moves forward before any skip, so the continue below goes to the next row
            // instead of repeating this one.
            rowIndex = entry++;
            Shape[] elements;
            String[] labelText;
            double total = 0.0;
            segs = self.data.getColumnCount2();
            // For a sortable model the position is mapped through findRow, and a negative result
            // falls back to row 0.
            rowIndex = self.data instanceof SortableTableModel ? (s = (SortableTableModel)self.data).findRow( rowIndex ) : rowIndex;
            if( rowIndex < 0 )
                rowIndex = 0;

            // find the size of the entire data row
            for( type = 0; type < segs; type++ )
            {
                double f;
                // f != f holds only for NaN, so such cells add nothing to the total and get no
                // arc.
                if( (f = self.data.getDoubleValue( rowIndex, type )) != f )
                    continue;

                total += Math.abs( f );
            }

            // do not process a zero size data row
            if( total == 0.0 )
            {
                // A zero total ends a single pie without drawing anything; in a grid, that row's
                // cell stays empty.
                if( gridCols == 0 )
                    break;

                continue;
            }

            // calculate the label text of each slice
            labelText = new String[segs];
            {
                ChartPanel.sharedValues.put( "DATA_ROW", new Integer(rowIndex) );
                for( type = 0; type < segs; type++ )
                {
                    Object item = self.data.getValueAt2( rowIndex, type );
                    double f;
                    if( (f = AbstractTableData.toDouble( item )) != f )
                        continue;

                    ChartPanel.sharedValues.put( "DATA_COLUMN", new Integer(type) );
                    ChartPanel.sharedValues.put( "ITEM_LABEL", self.data.getColumnHeader( type ) );
                    ChartPanel.sharedValues.put( "DATA_VALUE", item );
                    // The percent is the cell's absolute value over the row total: 30 out of 120
                    // gives 25.
                    ChartPanel.sharedValues.put( "PERCENT_VALUE", new Double( Math.abs( f ) * 100.0 / total ) );
                    labelText[type] = MarkupFormatter.renderTemplate( labels.getText() );
                }
            }

            // offset of exploded slices from the pie center
            int ring = labels.getSize() * self.radius / 100;

            // (index & 1) is 0 or 1, so with alt 1 every other drawn slice moves out by ring; with
            // alt 2 only isOutlined moves slices.
            boolean extrude = labels.isShadowed();
            int alt = extrude ? 1 : 2;
            double dTheta;
            // The start angle is given in degrees and converted to radians; theta then moves on by
            // each drawn slice's sweep.
            double theta = labels.getAngle() / 180.0 * Math.PI;
            double scale = 0.0;

            // construct base label style
            self.labelFont = new TextStyle( labels.getEffect().getFont(), labels.getEffect().getColor(), false, false, false, 0, 0, 0 );
            self.paintStyle = new CellAddress();
            self.paintStyle.setType( labels.getEffect().getXOffset() );
            // Each drawn slice has three slots: index*3 holds the arc, +1 the connector line and
            // +2 the label. index counts only drawn slices, so the Other arc always has a free
            // slot.
            elements = new Shape[segs*3];
            ArcShape s1;
            int index = 0;

            for( type = 0; type < segs; type++ )
            {
                Object item = self.data.getValueAt2( rowIndex, type );
                double f;
                if( (f = AbstractTableData.toDouble( item )) != f )
                    continue;

                // reverse map column index by headers
                int reverseIndex = s != null ? s.reverseConvertIndex( type ) : type;

                double value = Math.abs( f );
                double percent = value * 100.0 / total;

                // Slices below the getOpacity percentage are not drawn on their own; their
                // absolute values are added to scale.
                if( percent < labels.getOpacity() )
                {
                    // accumulate all data for the small slices rolled into one
                    if( self.sectionHits == null )
                        self.sectionHits = new Vector();

                    self.sectionHits.addElement( new Point( rowIndex, type ) );
                    scale += Math.abs( f );
                    continue;
                }

                // normalize value to 2*PI
                dTheta = RendererBase.mapValue( 0.0, total, 0.0, Math.PI*2.0, value );

                // default alignment for label
                Point arcCenter = self.center;

                // alter alignment of labels when separated by color index
                if( segs > 1 && (labels.isOutlined() || ((index&1) == alt)) )
                    arcCenter = RendererBase.offsetPoint( self.center, ring, theta + dTheta / 2.0 );

                // arc for a single value of the data row
                s1 = new ArcShape(arcCenter,
                                   self.radius,
                                   normalizeDegrees( theta ),
                                   normalizeDegrees( dTheta ),
                                   self.colorMapper.colorAt( rowIndex, type ),
                                   self.colorMapper.getOutlineColor() );
                // The arc records its row and column.
                s1.row = rowIndex;
                ChartPanel.sharedValues.put( "DATA_ROW", new Integer(rowIndex) );
                s1.column = type;
                ChartPanel.sharedValues.put( "DATA_COLUMN", new Integer(type) );
                elements[index*3] = s1;

                if( labels.getEffect().getShape() != 0 )
                {
                    ChartPanel.sharedValues.put( "ITEM_LABEL", self.data.getColumnHeader( type ) );
                    ChartPanel.sharedValues.put( "DATA_VALUE", item );
                    ChartPanel.sharedValues.put( "PERCENT_VALUE", new Double( percent ) );

                    self.drawLabel( elements, index, labelText[type], labels, arcCenter, theta + dTheta / 2.0 );
                }

                // theta advances only for drawn slices, so the Other arc starts where the last
                // drawn arc ends.
                theta += dTheta;
                index++;
            }

            double f;
            // scale holds the merged absolute values, and f is their percentage of the row.
            if( scale > 0.0 )
            {
                f = scale * 100.0 / total;
                dTheta = RendererBase.mapValue( 0.0, total, 0.0, Math.PI*2.0, scale );

                // default alignment for label
                Point arcCenter = self.center;

                // alter alignment of labels when separated by color index
                if( labels.isOutlined() || labels.isBold() || ((index&1) == alt) )
                    arcCenter = RendererBase.offsetPoint( arcCenter, ring, theta + dTheta / 2.0 );

                // arc for the small slices rolled into one
                s1 = new ArcShape(arcCenter,
                                   self.radius,
                                   normalizeDegrees( theta ),
                                   normalizeDegrees( dTheta ),
                                   self.colorMapper.colorAt( rowIndex, segs-1 ),
                                   self.colorMapper.getOutlineColor() );
                // The Other arc uses the colour of the last column and records column segs, one
                // past the last real column, in both the arc and DATA_COLUMN.
                s1.row = rowIndex;
                ChartPanel.sharedValues.put( "DATA_ROW", new Integer(rowIndex) );
                s1.column = segs;
                ChartPanel.sharedValues.put( "DATA_COLUMN", new Integer(segs) );
                elements[index*3] = s1;

                if( labels.getEffect().getShape() != 0 )
                {
                    ChartPanel.sharedValues.put( "ITEM_LABEL", "" );
                    ChartPanel.sharedValues.put( "DATA_VALUE", new Double(scale) );
                    ChartPanel.sharedValues.put( "PERCENT_VALUE", new Double(f) );

                    // The Other label uses the same template with an empty ITEM_LABEL, the merged
                    // value and its percent, and then has " (Other)" added to the end.
                    self.drawLabel( elements, index, MarkupFormatter.renderTemplate( labels.getText() ) + " (Other)", labels, arcCenter, theta + dTheta / 2.0 );
                }
            }

            // add all arcs first so lines and labels show up on top of them
            for( type = 0; type < segs; type++ )
                if( elements[type*3] != null )
                    shapes.addShape( elements[type*3] );

            // Lines and labels are added after every arc, and each label comes after its own line.
            for( type = 0; type < segs; type++ )
            {
                if( elements[type*3+1] != null )
                    shapes.addShape( elements[type*3+1] );

                if( elements[type*3+2] != null )
                    shapes.addShape( elements[type*3+2] );
            }

            // a single pie is drawn when not laid out in a grid
            if( gridCols == 0 )
                break;
        }
    }

    /**
     * Converts radians to degrees and wraps the result into 0..360; exactly 360 is kept, so a
     * slice that fills the whole row sweeps 360 rather than 0.
     */
    private static double normalizeDegrees( double radians )
    {
        double degrees = radians * 180.0 / Math.PI;

        while( degrees > 360.0 )
            degrees -= 360.0;

        while( degrees < 0.0 )
            degrees += 360.0;

        return degrees;
    }

    /**
     * Puts one slice's label in result[index*3+2] and may put a connector in result[index*3+1].
     * The label is placed from the given centre, which may be the shifted arc centre, while
     * clipping uses this.center and the half-cell sizes.
     */
    private void drawLabel( Shape[] result, final int index, final String value, final LabelStyle2 labels, final Point center, final double theta )
    {
        // For a hidden label y stays -1, which puts the label at two thirds of the radius inside
        // the pie and skips the fitting loop.
        int width = 0, height = 0, y = -1, x = 0;
        // The effect size serves both as the label box thickness and as a deduction from the clip
        // allowance.
        int min = labels.getEffect().getSize();

        // precalculate label attributes
        if( !labels.isHidden() )
        {
            y = labels.getEffect().getYOffset();
            Dimension size = TextMeasure.getTextDimension( value, labels.getEffect().getFont() );
            // height is the text's extent along the radius: its full height when the label points
            // up or down, and half of width plus 8 when it points sideways.
            height = (int)Math.abs(Math.sin( theta )*size.height) + (int)Math.abs(Math.cos( theta )*(size.width + 8))/2;
            // width is how far past the rim the label sits, starting at height + 15 + min.
            width = height + 15 + min;
        }

        int side = height - min - 3;
        Point p;
        int dx, dy;

        while( true )
        {
            // A negative y offset also puts the label inside the pie, at two thirds of the radius.
            p = RendererBase.offsetPoint( center, (y < 0) ? (double)((this.radius<<1)/3) : this.radius + width, theta );
            if( y < 0 || width < 0 )
                break;

            // clip label when out of bounds
            dx = side + ((this.center.x - this.centerX)) - (p.x);
            // Each check pulls the label in by half its overflow past one cell edge and retries:
            // with this.center.x 100, centerX 100, side 10 and p.x 5, dx is 5 and width drops by
            // 2.
            if( dx > 1 )
            {
                width -= dx / 2;
                continue;
            }

            // clip label when out of bounds
            dx = (p.x) + side - ((this.center.x + this.centerX));
            if( dx > 1 )
            {
                width -= dx / 2;
                continue;
            }

            // clip label when out of bounds
            dy = side + ((this.center.y - this.centerY)) - (p.y);
            if( dy > 1 )
            {
                width -= dy / 2;
                continue;
            }

            // clip label when out of bounds
            dy = (p.y) + side - ((this.center.y + this.centerY));
            if( dy > 1 )
            {
                width -= dy / 2;
                continue;
            }

            break;
        }

        // get label location
        LabelShape shape = new LabelShape( new Rectangle( p.x, p.y, 0, 0 ), value, labelFont );
        shape.stroke.setType( labels.getEffect().getXOffset() );
        shape.thickness = min;
        shape.strokeColor = labels.getEffect().getBorderColor();
        shape.fillColor = labels.getEffect().getFillColor();
        result[index*3+2] = shape;

        // connect with label
        width -= height;
        // Once height is taken off, width is how far past the rim the line reaches. A line is
        // drawn only for a positive y offset and a width above -3, from two thirds of the radius
        // to that point. It is black when no border colour is set.
        if( labels.getEffect().isEnabled() && y > 0 )
        {
            if( width > -3 )
            {
                x = (this.radius<<1)/3;
                Point p2 = RendererBase.offsetPoint( center, x, theta );
                Point p3 = RendererBase.offsetPoint( center, this.radius + width, theta );

                LineShape line = new LineShape( p2, p3, paintStyle );
                line.thickness = y;

                if( (line.strokeColor = labels.getEffect().getBorderColor()) == null )
                    line.strokeColor = Color.black;

                result[index*3+1] = line;
            }
        }

        return;
    }
}
