/*
 * Paints diagram shapes with AWT. It covers gradient boxes, ellipses, images, lines, node markers,
 * polygon chains, polylines, selection handles and text labels. Most painters take fill color,
 * stroke color and thickness from the shape's owner when one is set, and otherwise from the shape
 * itself. Stroke changes go through applyStroke, which returns the previous stroke so the caller
 * can restore it. paintChain and paintPolyline draw bands from polygons already cached in each
 * handle's hitAreas, then hand each handle to paintNode or paintHandle. paintNode computes marker
 * polygons and caches them in slot 0 of hitAreas. paintText draws rotated single-line labels
 * itself and passes unrotated labels to paintWrappedText.
 */
package com.brivelio.render2;

import com.brivelio.lib.model.format.CellAddress;
import com.brivelio.lib.model.format.TextStyle;
import com.brivelio.core.ChartDefaults;
import com.example.drawing.shape.CurveShape;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.ImageShape;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.PatchShape;
import com.example.drawing.shape.PointShape;
import com.example.drawing.shape.PolygonShape;
import com.example.drawing.shape.RectangleShape;
import com.example.drawing.shape.Shape;
import com.example.drawing.shape.StyledShape;
import com.example.drawing.shape.TextShape;
import com.a.a.b.text.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Holds only static methods and no state of its own. The only state it writes belongs to the
 * shapes passed in: the hitAreas polygon cache and the tolerance of handles.
 */
public final class ShapeRenderer {

    // Paint gradient box.
    static void paintGradientBox(Graphics g, Rectangle area, Color NW, Color NE, Color SW, Color SE, int depth, Color sep) {
        // Splits the area into four quadrants and gives each one the corner colors of its own
        // sub-box. N and S are the top and bottom edge midpoints and C is the center, so the
        // recursion approximates a bilinear gradient.
        Color N = ColorUtils.average(NW, NE);
        Color S = ColorUtils.average(SW, SE);
        Color C = ColorUtils.average(N, S);

        int w = area.width / 2;
        int h = area.height / 2;
        // Stops subdividing when a quadrant would be under 2 pixels in either direction. A depth
        // of 0 becomes -1 after the decrement below, so this level paints flat.
        if (w < 2 || h < 2) { depth = 0; }

        Rectangle r1 = new Rectangle(area.x, area.y, w, h);
        // The right and bottom quadrants take the remaining pixels, so odd sizes are fully
        // covered. For example, a width of 7 splits into 3 and 4.
        Rectangle r2 = new Rectangle(area.x + w, area.y, area.width - w, h);
        Rectangle r3 = new Rectangle(area.x, area.y + h, w, area.height - h);
        Rectangle r4 = new Rectangle(area.x + w, area.y + h, area.width - w, area.height - h);

        // Depth counts the levels still to paint. Depth 1 paints four flat quadrants here. Depth 2
        // recurses once, and each of the four calls then paints flat.
        --depth;
        if (depth > 0) {
            Color W = ColorUtils.average(NW, SW);
            Color E = ColorUtils.average(NE, SE);

            paintGradientBox(g, r1, NW, N, W, C, depth, sep);
            paintGradientBox(g, r2, N, NE, C, E, depth, sep);
            paintGradientBox(g, r3, W, C, SW, S, depth, sep);
            paintGradientBox(g, r4, C, E, S, SE, depth, sep);
        }
        else {
            // Each flat quadrant uses the midpoint color between its outer corner and the center.
            if (C != null){ g.setColor(ColorUtils.average(NW, C)); g.fillRect(r1.x, r1.y, r1.width, r1.height); }
            if (C != null){ g.setColor(ColorUtils.average(NE, C)); g.fillRect(r2.x, r2.y, r2.width, r2.height); }
            if (C != null){ g.setColor(ColorUtils.average(SW, C)); g.fillRect(r3.x, r3.y, r3.width, r3.height); }
            if (C != null){ g.setColor(ColorUtils.average(SE, C)); g.fillRect(r4.x, r4.y, r4.width, r4.height); }

            // With a separator color, every quadrant of the deepest level is outlined, which draws
            // a grid over the gradient.
            if (sep == null){ return; }
            g.setColor(sep);
            g.drawRect(r1.x, r1.y, r1.width, r1.height);
            g.drawRect(r2.x, r2.y, r2.width, r2.height);
            g.drawRect(r3.x, r3.y, r3.width, r3.height);
            g.drawRect(r4.x, r4.y, r4.width, r4.height);
        }
    }

    // Eliipse painting.
    static void paintEllipse(Graphics g, StyledShape t, int x, int y, int w, int h) {
        // The owner's colors and thickness replace the shape's own, so styled groups paint
        // uniformly.
        Color fc = t.fillColor;
        Color pc = t.strokeColor;
        int r = t.thickness;

        if (t.owner != null) {
            fc = t.owner.fillColor;
            pc = t.owner.strokeColor;
            r = t.owner.thickness;
        }

        // With neither fill nor stroke color nothing is drawn. With a fill but no stroke, the
        // outline below is still drawn, in the fill color that is still current.
        if (fc != null){ g.setColor(fc); g.fillOval(x, y, w, h); }
        else if (pc == null){ return; }

        // A thickness below 1 leaves a fill without any outline.
        if (r < 1){ return; }

        Stroke old = null;
        // A custom stroke is set only when there is a stroke color. Otherwise the outline uses the
        // current stroke.
        if (pc != null){ g.setColor(pc); old = applyStroke(g, r, t.stroke, false); }
        g.drawOval(x, y, w, h);

        if (old != null){ ((Graphics2D)g).setStroke(old); }
    }

    // Paint bitmap image.
    static void paintImage(ImageShape im, Graphics g) {
        Image img = im.image;
        if (img == null){ return; }

        Rectangle r = im.bounds;
        // An opacity of 0 tiles the image at its natural size from the top-left corner. The last
        // row and column may extend past the bounds, since nothing clips them here. Any other
        // value scales the image once to the bounds.
        if (im.opacity == 0) {
            int w = img.getWidth(null);
            int h = img.getHeight(null);
            // An image whose size is not yet known reports a negative size. A step below 1 would
            // never advance the tiling loops, so such an image is skipped.
            if (w < 1 || h < 1){ return; }

            for (int x = 0; x < r.width; x += w) {
                for (int y = 0; y < r.height; y += h) {
                    g.drawImage(img, r.x + x, r.y + y, null);
                }
            }
        }
        else {
            g.drawImage(img, r.x, r.y, r.width, r.height, null);
        }

    } // end of paintImage

    // Paint the straight line.
    static void paintLine(Graphics g, StyledShape t, int x, int y, int x2, int y2) {
        // A thickness below 1 means no line at all.
        if (t.thickness < 1){ return; }

        // The stroke color is preferred, the fill color is the fallback, and with neither the line
        // is skipped.
        if (t.strokeColor != null){ g.setColor(t.strokeColor); }
        else if (t.fillColor == null){ return; }
        else{ g.setColor(t.fillColor); }

        // A null result means the current stroke was kept, so there is nothing to restore.
        Stroke old = applyStroke(g, t.thickness, t.stroke, false);

        g.drawLine(x, y, x2, y2);

        if (old != null){ ((Graphics2D)g).setStroke(old); }

    } // end of paintLine

    // Apply stroke for graphics and return the old one.
    static Stroke applyStroke(Graphics g, int thickness, CellAddress stroke, boolean shift) {
        // The return value is the replaced stroke, or null when nothing changed. Callers restore
        // only a non-null result.
        int mode = stroke == null? 0: stroke.getType();

        if (thickness < 1){ return null; }
        if (!(g instanceof Graphics2D)){ return null; }

        // A solid type-0 stroke of width 1 keeps the current stroke. Dashed or wider strokes get a
        // BasicStroke. Non-Graphics2D contexts cannot take a stroke and are left alone.
        if (mode != 0 || thickness >= 2) {
            Stroke old = ((Graphics2D)g).getStroke();
            ((Graphics2D)g).setStroke(createDashedStroke(g, thickness, stroke, shift));
            return old;
        }
        return null;
    }

    // Create the stroke for the given thickness and dash type, or null when the default one fits.
    private static Stroke createDashedStroke(Graphics g, int thickness, CellAddress stroke, boolean shift){
        // Repeats applyStroke's guards so this method can also be called directly by the band
        // painters.
        int mode = stroke == null? 0: stroke.getType();

        if (thickness < 1 ||  !(g instanceof Graphics2D) || (mode == 0 && thickness < 2)) {
            return null;
        }

        float[] dash = null;

        // Dash patterns are measured in multiples of the thickness. Type 1 is 4t on and t off,
        // type 2 adds one short on/off pair, and type 3 adds two. Type 4 is even t-long dashes.
        // For example, thickness 3 with type 2 gives {12, 3, 3, 3}. Other types get a null array,
        // which is a solid line.
        switch (mode){
            case 1: dash = new float[]{thickness<<2, thickness}; break;
            case 2: dash = new float[]{thickness<<2, thickness, thickness, thickness}; break;
            case 3: dash = new float[]{thickness<<2, thickness, thickness, thickness, thickness, thickness}; break;
            case 4: dash = new float[]{thickness}; break;
            default: break;
        }

        // Butt caps keep dashes to their exact length. The shift flag switches from bevel to miter
        // joins, and the miter limit is five times the thickness.
        return new BasicStroke(thickness, BasicStroke.CAP_BUTT, shift? BasicStroke.JOIN_MITER: BasicStroke.JOIN_BEVEL, thickness*5, dash, 0.f);
    }

    // Paint diagram handles.
    static void paintDiagram(TextShape d, Graphics g, boolean link) {
        // The order and size are passed to paintNode as the marker code and marker size.
        int cw = d.order;
        int ch = d.size;

        Color fc = d.fillColor;
        Color pc = d.strokeColor;

        if (d.owner != null) {
            fc = d.owner.fillColor;
            pc = d.owner.strokeColor;
        }

        // With no marker code, the font used by character markers is set (courier by default), and
        // the mnemonic character becomes the marker code, so paintNode draws that character.
        if (cw == 0) {
            Font f = d.font == null? ChartDefaults.courierFont: d.font;
            g.setFont(f);

            if (d.mnemonic != 0){ cw = (int)d.mnemonic; }
        }

        // The fallback is code 4 with size 4, a small square from paintNode's rectangle branch.
        if (cw == 0) { cw = 4; ch = 4; }

        for (int i = 0; i < d.handles.length; ++i) {
            HandleShape t = d.handles[i];
            // In link mode only handles that have an owner are painted.
            if (t != null && (!link || t.owner != null)) {
                paintNode(g, t, cw, ch, pc, fc);

                // Small markers on locked handles get a hit tolerance of at least 4 pixels, so
                // they stay easy to pick.
                if (ch < 8 && t.isLocked() && t.tolerance < 4){ t.tolerance = 4; }
            }
        }

    } // end of paintDiagram

    // Paint colorful node marker of the given type and size.
    public static void paintNode(Graphics g, Shape t, int circle, int side, Color stroke, Color fill) {
        // Only point and handle shapes have a position to mark. Any other shape returns without
        // drawing.
        Polygon p = null;
        Stroke old = null;

        int x = 0;
        int y = 0;
        int stars = 0;
        boolean once = false;

        if (t instanceof PointShape) {
            x = ((PointShape)t).position.x;
            y = ((PointShape)t).position.y;
        }
        else if (t instanceof HandleShape) {
            x = ((HandleShape)t).position.x;
            y = ((HandleShape)t).position.y;
        }
        else{  return; }

        // An owner overrides both colors. Owner thickness above 1 widens the stroke. Thickness
        // below 1 drops the stroke color, so outlines are drawn in whatever color is current,
        // which is the fill when one is set.
        if (t.owner != null) {
            fill = t.owner.fillColor;
            stroke = t.owner.strokeColor;

            if (stroke != null) {
                if (t.owner.thickness > 1){ old = applyStroke(g, t.owner.thickness, null, false); }
                else if (t.owner.thickness < 1){ stroke = null; }
            }
        }
        else {
            if (t.fillColor != null){ fill = t.fillColor; }
            if (t.strokeColor != null){ stroke = t.strokeColor; }
        }

        if (fill != null){ g.setColor(fill); }

        // A size above 1023 acts as a flag: the low 10 bits are the size, and the polygon cache is
        // neither read nor written for this call.
        if (side > 1023){ once = true; side &= 1023; }
        else {
            // Otherwise slot 0 of hitAreas is the cached polygon. When that slot is filled, the
            // geometry below is not recomputed and the position read above is unused.
            if (t.hitAreas == null){ t.hitAreas = new Polygon[1]; }
            p = ((Polygon[])t.hitAreas)[0];
        }

        if (side < 2){ side = 2; }

        // r records that the geometry is being built in this call, so it is cached at the end.
        boolean r = (p == null);
        switch (circle){
            case 2:
            case 3: {
                if (r) {
                    p = new Polygon(new int[13], new int[13], 13);
                    if (circle == 3) {
                        // Code 3 is a 13-point plus sign with arm width stars = (side+2)/3,
                        // spanning 3*stars pixels and centered by w2. For example, side 7 gives
                        // stars 3 and w2 4, so the cross runs from x-4 to x+5.
                        int w2 = ((side+2)/3)*3/2; x -= w2; y -= w2;
                        stars = (side+2)/3;

                        p.xpoints[9] = p.xpoints[10] = x;
                        p.xpoints[0] = p.xpoints[11] = p.xpoints[8] = p.xpoints[7] = p.xpoints[12] = p.xpoints[10]+stars;
                        p.xpoints[1] = p.xpoints[2] = p.xpoints[5] = p.xpoints[6] = p.xpoints[0]+stars;
                        p.xpoints[3] = p.xpoints[4] = p.xpoints[1]+stars;

                        p.ypoints[0] = p.ypoints[1] = p.ypoints[12] = y;
                        p.ypoints[10] = p.ypoints[11] = p.ypoints[2] = p.ypoints[3] = p.ypoints[0]+stars;
                        p.ypoints[9] = p.ypoints[8] = p.ypoints[5] = p.ypoints[4] = p.ypoints[10]+stars;
                        p.ypoints[7] = p.ypoints[6] = p.ypoints[9]+stars;
                    }
                    else {
                        // Code 2 is a 13-point X with arm step stars and a width of 4*stars. For
                        // example, side 7 gives w2 = ((10)/4)*2 = 4 and stars 2, so the shape
                        // spans x-4 to x+4.
                        int w2 = ((side+3)/4) << 1;
                        x -= w2; y -= w2; stars = w2/2;

                        p.xpoints[12] = p.xpoints[10] = p.xpoints[0] = x;
                        p.xpoints[9] = p.xpoints[11] = p.xpoints[1] = p.xpoints[0]+stars;
                        p.xpoints[2] = p.xpoints[8] = p.xpoints[1]+stars;
                        p.xpoints[7] = p.xpoints[5] = p.xpoints[3] = p.xpoints[2]+stars;
                        p.xpoints[4] = p.xpoints[6] = p.xpoints[3]+stars;

                        p.ypoints[3] = p.ypoints[1] = y;
                        p.ypoints[12] = p.ypoints[4] = p.ypoints[2] = p.ypoints[0] = p.ypoints[1]+stars;
                        p.ypoints[11] = p.ypoints[5] = p.ypoints[0]+stars;
                        p.ypoints[6] = p.ypoints[8] = p.ypoints[10] = p.ypoints[11]+stars;
                        p.ypoints[9] = p.ypoints[7] = p.ypoints[10]+stars;
                    }
                }
                // The fill is drawn first and the outline over it, in the stroke color if set,
                // otherwise in the color already current.
                if (fill != null){ g.fillPolygon(p.xpoints, p.ypoints, 13); }
                if (stroke != null){ g.setColor(stroke); }
                g.drawPolygon(p.xpoints, p.ypoints, 13);
                break;
            }
            case 5: {
                if (r) {
                    // Code 5 is a diamond with half-diagonal (side+3)/2. For example, side 7 gives
                    // 5, so the diamond is 10 pixels across.
                    stars = (side + 3) / 2;
                    x -= stars; y -= stars; side = stars + stars;

                    p = new Polygon(new int[]{x + stars, x + side, x + stars, x, x + stars},
                                    new int[]{y, y + stars, y + side, y + stars, y},
                                    5);
                }
                if (fill != null){ g.fillPolygon(p.xpoints, p.ypoints, 5); }
                if (stroke != null) {  g.setColor(stroke); }
                g.drawPolygon(p.xpoints, p.ypoints, 5);
                break;
            }
            case 6:
            case 7: {
                if (r) {
                    // Codes 6 and 7 are triangles of base 2*stars. Code 6 points up and code 7
                    // points down, each shifted by one pixel vertically.
                    stars = (side + 2) / 2; x -= stars; y -= stars; side = stars + stars;
                    new Polygon(new int[4], new int[4], 4);
                    if (circle == 6) {
                        y--;
                        p = new Polygon(new int[]{x, x + side, x + stars, x},
                                        new int[]{y + side, y + side, y, y + side}, 4);
                    }

                    else {
                        y++;
                        p = new Polygon(new int[]{x, x + stars, x + side, x},
                                        new int[]{y, y + side, y, y},
                                        4);
                    }
                }
                if (fill != null){ g.fillPolygon(p.xpoints, p.ypoints, 4); }
                if (stroke != null) {  g.setColor(stroke); }
                g.drawPolygon(p.xpoints, p.ypoints, 4);
                break;
            }

            case 8: {
                // Code 8 is a circle of diameter side+1 centered on the position. No polygon is
                // built, so the rectangle fallback below is cached for hit testing.
                side++;
                int w2 = side / 2;
                x -= w2;
                y -= w2;
                stars = side;

                if (fill  != null){ g.fillOval(x, y, side, side); }
                if (stroke != null){ g.setColor(stroke); }
                g.drawOval(x, y, side, side);
                break;
            }
            default: {
                // Code 10 is a rectangle twice as wide as tall, and code 9 is twice as tall as
                // wide. For example, side 7 gives a short edge of 16/3 = 5 and a long edge of 10.
                if (circle == 10) {
                    side = (stars = ((side + 1) << 1) / 3) << 1;
                    x -= side / 2;
                    y -= stars / 2;
                }
                else if (circle == 9) {
                    stars = (side = ((side + 1) << 1) / 3) << 1;
                    x -= side / 2;
                    y -= stars / 2;
                }
                else {
                    int w2 = side / 2;
                    x -= w2;
                    y -= w2;
                    stars = side;
                }

                // Any code other than 4, 9 and 10 that reaches this branch draws the code itself
                // as a character. Control and space codes up to 32 are replaced by 'A'.
                if (circle != 4 && circle != 10 && circle != 9) {
                    if (circle <= 32){ circle = 'A'; }

                    // Point markers use the courier font. Handles instead take half of the current
                    // font size as their hit tolerance.
                    if (t instanceof PointShape){ g.setFont(ChartDefaults.courierFont); }
                    else{ ((HandleShape)t).tolerance = g.getFont().getSize()/2; }

                    int dx = x + side / 8;
                    int dy = y + side * 3 / 4;

                    if (stroke != null){ g.setColor(stroke); }

                    // When both colors are set and differ, the glyph is drawn at the eight
                    // surrounding offsets in the stroke color and then once in the fill color,
                    // which outlines the character. Otherwise a single glyph is drawn one pixel
                    // down and to the right.
                    if (stroke != null && fill != null && !ColorUtils.isEqual(fill, stroke)) {
                        for (int i = -1; i < 2; ++i){
                            for (int j = -1; j < 2; ++j){
                                if (i != 0 || j != 0) {
                                    g.drawString(String.valueOf((char)circle), dx+i, dy+j);
                                }
                            }
                        }

                        g.setColor(fill);
                        g.drawString(String.valueOf((char)circle), dx, dy);
                    }
                    else {
                        g.drawString(String.valueOf((char)circle), dx+1, dy+1);
                    }
                }
                else {
                    // Codes 4, 9 and 10 are plain rectangles of side by stars.
                    if (fill != null){ g.fillRect(x, y, side, stars); }
                    if (stroke != null){ g.setColor(stroke); }
                    g.drawRect(x, y, side, stars);
                }
                break;
            }
        }

        if (old != null){ ((Graphics2D)g).setStroke(old); }

        // cache the hit polygon unless the size flag disabled caching
        if (r && !once) {
            // Markers without a polygon (circle, character and rectangle codes) cache a closed
            // 5-point outline of their box instead, so hit testing always finds a polygon.
            if (p == null){ p = new Polygon(new int[]{x, x+side, x+side, x, x}, new int[]{y, y, y+stars, y+stars, y}, 5); }
            ((Polygon[])t.hitAreas)[0] = p;
        }

    } // end of paintNode

    // Paint multisegment with marked nodes.
    static void paintChain(PolygonShape b, Graphics g, boolean link) {
        // There are two modes. With points set, a closed polygon is painted and the method
        // returns. Otherwise handles are painted with bands between them.
        int r = b.thickness;
        Stroke old = null;
        int last = -1;

        Color fc = b.fillColor;
        Color pc = b.strokeColor;

        if (b.points != null) {
            if (b.owner != null) {
                fc = b.owner.fillColor;
                pc = b.owner.strokeColor;
                r  = b.owner.thickness;
            }

            // The stroke replaced here is restored just before returning.
            Stroke dash = applyStroke(g, r, b.stroke, false);

            Point[] p = b.points;
            last = p.length;

            if (last >= 2) {
                // The arrays are one element longer so the first point can be repeated to close
                // the outline.
                int[] x = new int[last+1];
                int[] y = new int[last+1];

                for (int i = 0; i < last; ++i) { x[i] = p[i].x; y[i] = p[i].y; }
                x[last] = x[0]; y[last] = y[0];

                // The outline is drawn when either color is set, using the stroke color when
                // present and the fill color otherwise.
                if (fc != null){ g.setColor(fc); g.fillPolygon(x, y, last+1); }

                if (fc != null || pc != null) {
                    if (pc != null){ g.setColor(pc); }
                    g.drawPolygon(x, y, last+1);
                }
            }

            if (dash != null){ ((Graphics2D)g).setStroke(dash); }
            return;
        }

        // The stroke setting's row selects the marker code for the handles, and its column below
        // scales the marker size.
        int circle = (b.stroke == null? 0: b.stroke.getRow());
        last = (b.handles == null? -1: b.handles.length);
        // With fewer than three handles nothing is drawn. The last two handles get neither bands
        // nor markers.
        if (last < 3) {
            return;
        }

        // Slot 1 of each banded handle's hitAreas must already hold a 5-point band polygon. This
        // method only reads it.
        if (b.handles[0].hitAreas == null) { return; }

        HandleShape t = null;

        int y = b.handles[last-1].position.y;
        Polygon pp = null;

        // paint the bands between consecutive handles
        if (last > 3) {
            // The dash pattern is applied only to each band's top edge (points 0 to 1). The other
            // edges use the stroke that is current.
            Stroke dash = createDashedStroke(g, r, b.stroke, false);
            if (dash != null){ old = ((Graphics2D)g).getStroke(); }

            for (int i = 0; i < last-3; ++i) {
                t = b.handles[i];
                pp = ((Polygon[])t.hitAreas)[1];

                fc = t.fillColor; pc = t.strokeColor;

                // Owner colors apply only to unmarked handles. Marked handles keep their own
                // colors.
                if (t.owner != null && t.isUnmarked()) {
                    fc = t.owner.fillColor;
                    pc = t.owner.strokeColor;
                }

                if (fc != null && (!link || t.owner != null))
                {
                    g.setColor(fc);
                    g.fillPolygon(pp.xpoints, pp.ypoints, 5);
                }

                if (pc != null) {
                    g.setColor(pc);

                    // A negative row draws the left edge (points 0 to 3) only for the first band.
                    // Otherwise every band draws it.
                    if (circle >= 0 || i == 0){ g.drawLine(pp.xpoints[0], pp.ypoints[0], pp.xpoints[3], pp.ypoints[3]); }

                    // The right edge (points 1 to 2) closes only the final band, where i equals
                    // last-4.
                    if (i+4 == last){ g.drawLine(pp.xpoints[1], pp.ypoints[1], pp.xpoints[2], pp.ypoints[2]); }

                    if (old != null){ ((Graphics2D)g).setStroke(dash); }
                    g.drawLine(pp.xpoints[0], pp.ypoints[0], pp.xpoints[1], pp.ypoints[1]);
                    if (old != null){ ((Graphics2D)g).setStroke(old); }
                }
            }

            // A horizontal line joins the last two handles at the last handle's height, in the
            // stroke color left by the final band.
            if (pc != null){ g.drawLine(b.handles[last-1].position.x, y, b.handles[last-2].position.x, y); }
        }

        int size = (b.stroke == null? 0: b.stroke.getColumn());
        // A column above 5 enlarges markers by three fifths of the excess. For example, column 10
        // adds 3 to r.
        if (size > 5){ r += ((size-5)*3/5); }

        for (int i = 0; i <= (last-3); ++i) {
            t = b.handles[i];

            // Handles sharing the very same position object as the previous handle (a reference
            // comparison) are painted only once.
            if (i <= 0 || b.handles[i-1].position != t.position)
            {
                // Codes above 1 get a paintNode marker whose colors come from the handle or its
                // owner. Lower codes get a selection square.
                if (circle > 1){ paintNode(g, t, circle, r, null, null); }
                else{ paintHandle(g, t, r); }

                // Locked handles get a tolerance of 4 for small markers and half the size, rounded
                // up, otherwise. For example, r 9 gives 5.
                if (t.isLocked() && (circle < 2 || r < 7)){ t.tolerance = r < 7? 4: (r+1)/2; }
            }
        }
    } // end of paintChain

    // Paint polyline.
    static void paintPolyline(CurveShape c, Graphics g, boolean link) {
        // last is the index of the final handle. A null or empty handle array draws nothing.
        int last = (c.handles == null? -1: c.handles.length-1);
        if (last < 0){ return; }

        int r = c.thickness;
        int circle = (c.stroke == null? 0: c.stroke.getRow());

        Color fc = null;
        Color pc = null;
        Stroke old = null;
        Stroke dash = null;

        // A dashed stroke is built only for a non-solid type, or for a closed curve thicker than
        // 1.
        if (c.stroke != null && r > 0 && (c.stroke.getType() != 0 || r > 1 && c.closed)) {
            dash = createDashedStroke(g, r, c.stroke, false);
        }

        // h keeps the original thickness, because r is adjusted later for marker sizes.
        int h = r;

        if (last > 0 && r >= 0) {
            if (dash != null){ old = ((Graphics2D)g).getStroke(); }

            // A thick solid curve is drawn as bands from each handle's cached slot-1 polygon.
            // Handles whose cache has fewer than two polygons are skipped.
            if (old == null && r >= 2) {
                if (c.handles[0].hitAreas != null) {
                    for (int i = 0; i < last; ++i) {
                        HandleShape t = c.handles[i];
                        if (((Polygon[])t.hitAreas).length < 2){ continue; }
                        Polygon p = ((Polygon[])t.hitAreas)[1];

                        fc = t.fillColor; pc = t.strokeColor;

                        if (t.owner != null && t.isUnmarked()) {
                            fc = t.owner.fillColor;
                            pc = t.owner.strokeColor;
                        }

                        if (fc != null && (!link || t.owner != null))
                        {
                            g.setColor(fc);
                            g.fillPolygon(p.xpoints, p.ypoints, 5);
                        }

                        if (pc != null) {
                            g.setColor(pc);
                            g.drawLine(p.xpoints[1], p.ypoints[1], p.xpoints[2], p.ypoints[2]);

                            // With a nonzero row, the joining edge 0 to 3 is drawn only for the
                            // first band, so adjacent bands do not repeat their shared edge.
                            if (circle == 0 || i == 0){ g.drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[3], p.ypoints[3]); }

                            if (i+1 == last){ g.drawLine(p.xpoints[1], p.ypoints[1], p.xpoints[2], p.ypoints[2]); }

                            g.drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[1], p.ypoints[1]);
                            g.drawLine(p.xpoints[3], p.ypoints[3], p.xpoints[2], p.ypoints[2]);
                        }
                    }
                }
            }
            else {
                // Otherwise each segment is drawn as a center line in the fill color and outlined
                // in the stroke color.
                for (int i = 0; i < last; ++i) {
                    HandleShape t  = c.handles[i];
                    HandleShape t2 = c.handles[i+1];
                    // When a dash stroke exists it is reinstalled per segment, because the outline
                    // step below switches back to the old stroke.
                    if (old != null) { ((Graphics2D)g).setStroke(dash); }

                    fc = t.fillColor; pc = t.strokeColor;

                    if (t.owner != null && t.isUnmarked()) {
                        fc = t.owner.fillColor;
                        pc = t.owner.strokeColor;
                    }

                    if (fc != null && (!link || t.owner != null)) {
                        g.setColor(fc);
                        g.drawLine(t.position.x, t.position.y, t2.position.x, t2.position.y);
                    }

                    if (pc != null && h != 0) {
                        g.setColor(pc);
                        // A thickness of 1 draws the stroke line one pixel above the fill line.
                        if (h == 1){ g.drawLine(t.position.x,  t.position.y -1, t2.position.x, t2.position.y -1); }
                        else {
                            // This branch runs only with old set, which implies dash exists, since
                            // thinner curves take the branches above. The dash shape is outlined
                            // with the previous stroke.
                            if (old != null) {  ((Graphics2D)g).setStroke(old); }

                            GeneralPath path = new GeneralPath();
                            path.moveTo(t.position.x, t.position.y);
                            path.lineTo(t2.position.x, t2.position.y);

                            ((Graphics2D)g).draw(dash.createStrokedShape(path));
                        }
                    }
                }
            }
        }

        if (old != null){ ((Graphics2D)g).setStroke(old); }
        // Markers are drawn only for hittable curves.
        if (!c.hittable){ return; }
        int size = (c.stroke == null? 0: c.stroke.getColumn());
        // The marker size is at least 1 and grows with a column above 5, as in paintChain. Unlike
        // paintChain, the last handle is included.
        if (r < 1){ r = 1; }
        if (size > 5){ r += ((size-5)*3/5); }

        for (int i = 0; i <= last; ++i) {
            HandleShape t = c.handles[i];

            if (i <= 0 || c.handles[i-1].position != t.position)
            {
                if (circle > 1){ paintNode(g, t, circle, r, null, null); }
                else{ paintHandle(g, t, r); }

                if (t.isLocked() && (circle < 2 || r < 7)){ t.tolerance = r < 7? 4: (r+1)/2; }
            }
        }
    }

    // Paint selection handle.
    static void paintHandle(Graphics g, Shape t, int r) {
        Stroke old = null;

        // Only owned, marked shapes show a handle, drawn as a square at least 7 pixels wide.
        if (t.owner == null || t.isUnmarked()){ return; }

        if (r < 7){ r = 7; }
        int x = 0;
        int y = 0;
        if (t instanceof HandleShape) {
            x = ((HandleShape)t).position.x;
            y = ((HandleShape)t).position.y;
        }
        else if (t instanceof RectangleShape) {
            if (((RectangleShape)t).handleIndex < 0){ return; }

            Rectangle b = ((RectangleShape)t).bounds;
            int p = Shape.getPart(t);
            // The part number picks a rectangle corner. Even parts take the right edge and parts
            // above 2 the bottom edge, so 1 is top-left, 2 top-right, 3 bottom-left and 4
            // bottom-right.
            x = b.x; if ((p & 1) == 0){ x += b.width; }
            y = b.y; if (p > 2){ y += b.height; }
        }
        else if (t instanceof PatchShape) {
            // For patches, the part number minus one indexes a vertex of the first cached polygon.
            // Part 0 or an unselected patch shows no handle.
            int i = (Shape.getPart(t)-1);
            if (((PatchShape)t).selectedIndex < 0){ return; }
            if (!(t.hitAreas instanceof Polygon[])){ return; }
            if (i < 0){ return; }

            x = ((Polygon[])t.hitAreas)[0].xpoints[i];
            y = ((Polygon[])t.hitAreas)[0].ypoints[i];
        }
        else{  return; }

        if (t.owner.fillColor != null) {
            g.setColor(t.owner.fillColor);
            // The square is centered on the point. For example, r 7 fills from x-3 to x+3.
            g.fillRect(x - r/2, y - r/2, r, r);
        }

        if (t.owner.strokeColor != null) {
           // The border is drawn only for owner thickness above 1, so thin owners get a filled
           // square with no outline.
           if (t.owner.thickness > 1) {
               old = applyStroke(g, t.owner.thickness, null, false);

               g.setColor(t.owner.strokeColor);
               g.drawRect(x - r/2, y - r/2, r, r);

               if (old != null){ ((Graphics2D)g).setStroke(old); }
           }
        }
    }

    // Paint text label.
    static void paintText(LabelShape d, Graphics g) {
        TextStyle p = d.textStyle;

        int n = d.text == null? 0: d.text.length();
        String text = d.text;
        // The rotation maps to dir = 2 - rotation. dir 2 is horizontal text, and dir 0 and 1 are
        // the two vertical directions.
        int dir = p.getRotation();

        if (n == 0){  return; }

        if (n != 0) {
            StringBuffer s = new StringBuffer(text);
            int k = -1;
            int i = n;

            // Control characters become spaces for the single-line path. paintWrappedText reads
            // d.text again, so it still sees them as hard line breaks.
            while (--i >= 0){
                if (s.charAt(i) < ' ') {
                    k = i;
                    s.setCharAt(i, ' ');
                }
            }
            if (k >= 0) {
                text = new String(s);
            }
        }
        dir = 2-dir;

        Font f = p.getFont();
        if (f == null){ f = ChartDefaults.labelFont; }

        int x = d.bounds.x;
        int y = d.bounds.y;
        int w = d.bounds.width;
        int h = d.bounds.height;

        // For vertical text, width and height are swapped so that w always runs along the text.
        if (dir < 2) { int x2 = w; w = h; h = x2; }

        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();

        n = fm.getHeight();

        // With the strikethrough flag set, the font is fitted to the box. It first drops below the
        // box height when the line is taller, then steps one point per pass, comparing the text
        // width plus 2 against w. f holds the font set before the latest step, and the loop gives
        // up below 4 points.
        if (w > 0 && h > 0 && p.isStrikethrough()) {
            if (h < 4){ return; }

            String  name  = f.getName();
            int     style = f.getStyle();
            int     min   = f.getSize();
            int     max   = min;

            if (n > h) { max = h; f = new Font(name, style, min = h-1); g.setFont(f); }

            while (true) {
                if (fm.stringWidth(text) + 2 > w) {
                    if (min-- > max || min < 4){ break; }
                }
                else {
                    if (min++ < max){ f = g.getFont(); break; }
                }

                f = g.getFont();
                g.setFont(new Font(name, style, min));
                fm = g.getFontMetrics();
            }

            g.setFont(f); fm = g.getFontMetrics();
            n = fm.getHeight();
        }

        // e is a margin of a third of the line height. A negative index removes it.
        int e = d.index < 0? 0: n/3;
        int axb = p.getHorizontalAlign();
        int ayb = p.getVerticalAlign();

        if (dir == 2) {
            paintWrappedText(d, g, axb, ayb, e);
            return;
        }
        else { if (axb == 2){ e = -e; } }

        axb  = (2 - axb);
        ayb  = (2 - ayb);
        int sw = fm.stringWidth(text);

        AffineTransform t = new AffineTransform();
        // Rotating by pi*(dir + 0.5) turns dir 0 text 90 degrees and dir 1 text 270 degrees.
        t.rotate(Math.PI*(dir + 0.5), 0., 0.);
        f = f.deriveFont(t);

        g.setFont(f);

        if (w > 0 && h > 0 && !p.isStrikethrough()){
            if (p.isUnderline()){
                // The underline flag without strikethrough truncates the text one character at a
                // time until it fits w, measured with the unrotated metrics.
                while (sw > w){ text = text.substring(0,text.length()-1);  sw = fm.stringWidth(text); }
            }
        }

        // The origin moves to the corner where the rotated baseline starts, which is the bottom
        // for dir 1 and the right side for dir 0.
        if (dir == 1){ y += w+e; }
        else{ x += h; }

        // a is 1 for dir 0 and -1 for dir 1, and it flips every offset for the opposite reading
        // direction.
        int a = 1 - (dir << 1);
        int dx = y + (axb > 0? a*(w - sw - 2)/axb: (a+1));
        int dy = x - (ayb > 0? a*(h - n - a)/ayb: a) -  (a*f.getSize());

        g.setColor(p.getColor());
        // The coordinates are passed crosswise: dy is the screen x and dx the screen y, because
        // the along-text offset runs vertically.
        g.drawString(text, dy, dx);
    }

    // Paint and format multiple text labels.
    private static void paintWrappedText(LabelShape d, Graphics g, int axb, int ayb, int e) {
        String[] line = null;
        TextStyle p = d.textStyle;
        boolean  box = p.isOutline();
        int n;

        String text = d.text;

        int     x   = d.bounds.x;
        int     y   = d.bounds.y;
        int     w   = d.bounds.width;
        int     h   = d.bounds.height;
        // A width or height below 1 switches to auto-size. The negated values become placement
        // limits wx and hx, the box grows to fit the text, and outline truncation is turned off.
        boolean vp  = (w < 1 || h < 1);
        int     wx  = 0;
        int     hx  = 0;

        if (vp) { wx = -w;  hx = -h; w = h = 0; box = false; }

        FontMetrics fm = g.getFontMetrics();

        int next   = 0;
        int col    = 0;
        int shift  = -1;
        char ch    = 0;
        boolean  br    = false;
        int len    = text.length();
        // The '.' width sizes the ellipsis. The 'W' width gives a conservative guess of how many
        // characters fit per line.
        int dotw   = fm.charWidth('.');
        int ellw   = fm.charWidth('W');
        if ((vp || w >= dotw) && dotw >= 1) {
            int below = (fm.getDescent()+1)/2;
            int up  = h + 1;
            int pitch = fm.getHeight() - below;
            // lim is the number of lines that fit, at least 1. For example, h 40 and pitch 13 give
            // 41/13 = 3 lines.
            int lim = (up > pitch? up / pitch: 1);
            line = new String[lim];
            int cut;

            // In outline mode the text is cut to roughly as many characters as fit lim lines of
            // dots. For example, w 100, lim 3 and dotw 3 keep 100 characters.
            if (box && len > (cut = (w*lim/dotw)))
            {
                if(ellw <= dotw + 1){ ++cut; }
                len = cut;
                text = text.substring(0, cut);
            }

            n = w/ellw;
            // From here on lim is the index of the last allowed line.
            lim = lim-1;

            while (true) {
                // Leading spaces are skipped at the start of every line.
                if (next < len && (ch = text.charAt(next)) == 0x20) { ++next; continue; }
                if (next == len) { break; }

                int row0 = (br? next: 0);
                int width = n;
                int per = 0;
                int measured = 0;
                boolean over = false;

                if (ch >= 0x20 || vp || col + 1 >= lim) {
                    // Scanning stops at a control character (a hard break) or once the measured
                    // width exceeds w. After passing the guessed width, the real substring is
                    // measured and the guess is raised by the spare width in 'W's.
                    while (++next < len) {
                        if ((ch = text.charAt(next)) < 0x20) { shift = next; break; }

                        if (!over && !vp) {
                            over = next >= width;
                            if (over) {
                                measured = fm.stringWidth(text.substring(row0, next+1));
                                over = measured > w;
                                if (!over){ width = next - row0 + (w - measured)/ellw; }
                            }
                            if (over) {
                                per = next;
                                if (box || next == 0){ break; }
                            }
                        }
                        // In outline mode the latest space is remembered as the break point.
                        if (box && ch == 0x20){ shift = next; }
                    }
                }
                else { row0 = next; }

                if (col < lim) {
                    // The line breaks at the remembered space or control character. Otherwise, in
                    // outline mode, a word is hyphenated, stepping back one character when the
                    // hyphen would not fit.
                    if (next < len && shift > 0) {
                        if (next == per){ per = 0; }
                        next = shift;
                    }
                    else if (box && len > next && next > row0 + 1 && Character.isLetter(ch)) {
                        if (fm.stringWidth(text.substring(row0, next)+"-") + 2 > w) { --next; }
                        per = -1;
                    }
                }
                String s = text.substring(row0, next);

                // In auto-size mode each hard break adds a line slot, the width grows to the
                // widest line, and the height grows by one pitch per line.
                if (vp) {
                    if (ch < 0x20){
                        String[] grown = new String[(++lim)+1];
                        for (int j = lim; --j >= 0;){ grown[j] = line[j]; }
                        line = grown;
                    }
                    int sw = fm.stringWidth(s);
                    if (sw > w){ w = sw; }
                    h += pitch;
                }
                else if (per < 0){ s = s + "-"; }
                else {
                    int keep = per - row0;
                    // The last line, or any truncated line when outlining is off, gets an
                    // ellipsis. If the line plus two dot widths fits, it is kept whole. Otherwise
                    // 2 or 3 characters are removed first (3 when 'W' is barely wider than '.').
                    if (keep > 0 || col == lim && next != len) {
                        boolean dots = (col >= lim || !box);

                        if (dots) {
                            if (measured == 0 || keep == 0){ measured = fm.stringWidth(s) + dotw; }
                            if (measured + (dotw << 1) <= w) { keep = 0; }
                            else {
                                if (keep == 0){ keep = next - row0; }
                                int trim = (ellw < dotw + 1? 3: 2);
                                dots = keep > trim;
                                if (dots){ keep -= trim; }
                            }
                        }
                        if (keep > 0 && keep < next - row0){ s = s.substring(0, keep); }
                        if (dots){ s += "..."; }
                    }
                }

                line[col++] = s;
                if (col > lim || next >= len){ break; }
                if (ch < 0x20){ ++next; }
                // The rest of the text is re-based to index 0, so row0 and next stay relative to
                // the current line.
                text = text.substring(next);

                len = text.length();
                br = true;
                next = 0;
                shift = 0;

                if (len <= 0){ break; }
            }

            // The background and border extend by 4 plus the border thickness around the text box.
            shift = 4 + d.thickness;
            if (vp) {
                w += 4;
                // With limits, the box goes 19 pixels below the anchor, or above it when it would
                // pass hx, and moves left when it would pass wx. Each coordinate is kept at 2 or
                // more.
                if (wx > 0 || hx > 0) {
                    ayb = axb = 0;
                    if (y + 22 + shift + h > hx) { if ((y -= (h + shift)) < 2){ y = 2; } }
                    else { y += 19; }
                    if (x + w + shift > wx) { if ((x -= w + shift) < 2){ x = 2; } }
                }
                else {
                    // Without limits, alignment 0 centers the box on the anchor and 1 places its
                    // far edge at the anchor.
                    if (ayb < 2){ y -= h/(2 - ayb); }
                    if (axb < 2){ x -= w/(2 - axb); }
                }
            }

            if (d.fillColor != null)
            {
                g.setColor(d.fillColor);
                g.fillRect(x - shift/2, y - shift/2, w + shift, h + shift);
            }

            if (d.thickness > 0 && d.strokeColor != null) {
                g.setColor(d.strokeColor);
                // The border uses miter joins so the rectangle corners stay square.
                Stroke old = applyStroke(g, d.thickness, d.stroke, true);
                g.drawRect(x - shift/2, y - shift/2, w + shift, h + shift);

                if (old != null){ ((Graphics2D)g).setStroke(old); }
            }

            // The first baseline is pitch minus half the descent. A single line taller than the
            // box is raised to center it, alignment 0 centers the whole block, and alignment 1
            // aligns the last line to the bottom.
            int base = pitch - below;
            if (pitch >= h){ base -= (pitch - h + 1)/2; }
            else if (ayb < 2) {
                if (ayb == 0){ int gap = h - col*pitch; if (gap > 1){  base += (gap >>> 1); } }
                else { if (h > pitch) { base = h - ((col-1)*pitch + below); } }
            }

            // Vertical alignment 2 pushes the text down by e and alignment 1 pulls it up.
            if (ayb > 0){ base += ayb == 2? e: -e; }

            int i = 0;
            g.setColor(d.textStyle.getColor());

            while (i < col) {
                String s = line[i++];
                // Unfilled line slots are null, and drawing stops at the first one.
                if (s == null){ return; }

                int sw = fm.stringWidth(s);
                int tx = x;

                // Alignment 0 centers each line, 1 right-aligns it with a 3-pixel margin plus e,
                // and anything else left-aligns it with e+1.
                if (axb == 0){ tx += (w - sw)/2; }
                else if (axb == 1){ tx += ((w - sw) - 3 - e); }
                else{ tx += (e+1); }

                g.drawString(s, tx, base + y);
                base += pitch;
            }
        }

    } // end of paintWrappedText

} // end of ShapeRenderer
