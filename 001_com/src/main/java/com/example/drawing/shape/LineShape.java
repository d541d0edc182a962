/*
 * Straight 2D line between two points; every constructor ends in the one that passes a stroke
 * style to StyledShape.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.CellAddress;

import java.awt.Color;
import java.awt.Point;

/**
 * Straight line between two points*/
public final class LineShape extends StyledShape {
    public Point start;
    public Point end;

    public LineShape() {
        this(new Point(0, 0), new Point(0, 0));
    }

    public LineShape(Point p_P1, Point p_P2) {
        this(p_P1, p_P2, new CellAddress());
    }

    public LineShape(Point p_P1, Point p_P2, CellAddress p_Address) {
        super(p_Address);
        start = p_P1;
        end = p_P2;
        // Stroke defaults to black whichever constructor is used.
        strokeColor = Color.black;
    }

    public final int getType() {
        return T_LINE;
    }
}
