/*
 * Single 2D point marker with a size and an order, filled red by default. The no-argument
 * constructor leaves the position null, while the order and size constructor places it at (0,0).
 */
package com.example.drawing.shape;

import java.awt.Color;
import java.awt.Point;

/**
 * Shape containing a single point*/
public class PointShape extends Shape {
    public Point position;
    public int size = 10;
    public int order = 0;

    public PointShape() {
        this(null, 0, 10);
    }

    private PointShape(Point p_Point, int p_Order, int p_Size) {
        fillColor = Color.red;
        position = p_Point;
        order = p_Order;
        size = p_Size;
    }

    public PointShape(int p_Order, int p_Size) {
        this(new Point(0, 0), p_Order, p_Size);
    }

    public int getType() {
        return T_POINT;
    }
}
