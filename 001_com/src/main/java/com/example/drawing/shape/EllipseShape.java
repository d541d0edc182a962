/*
 * Ellipse kept as a bounding box; contains2 builds a java.awt.geom Ellipse2D from that box on each
 * call.
 */
package com.example.drawing.shape;

import java.awt.Point;

/**
 * Ellipse shape*/
public final class EllipseShape extends StyledShape {
    public Point origin;
    public Point size;

    public EllipseShape() {
        origin = new Point(0, 0);
        size = new Point(0, 0);
    }

    public EllipseShape(Point p_Position, int p_Size) {
        // A center (10,10) with radius 3 gives origin (7,7) and size (6,6).
        origin = new Point(p_Position.x - p_Size, p_Position.y - p_Size);
        size = new Point(p_Size << 1, p_Size << 1);
    }

    public final boolean contains2(java.awt.Point p_Point) {
        java.awt.geom.Ellipse2D ellipse = new java.awt.geom.Ellipse2D.Double(origin.x, origin.y, size.x, size.y);
        return ellipse.contains(p_Point.x, p_Point.y);
    }

    public final int getType() {
        return T_ELLIPSE;
    }
}
