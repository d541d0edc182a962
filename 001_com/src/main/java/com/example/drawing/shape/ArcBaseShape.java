/*
 * Stores an arc as a bounding box with integer start and extent angles, built from a center and
 * radius.
 */
package com.example.drawing.shape;

import java.awt.Point;

public class ArcBaseShape extends StyledShape {
    public Point origin;
    public Point size;
    public int startAngle;
    public int extentAngle;

    private ArcBaseShape(Point p_Position, Point p_Size, double p_Start,
                         double p_Sweep) {
        origin = p_Position;
        size = p_Size;
        startAngle = -(int) p_Start;
        // Angles are negated, and the extent is rounded with the start's fraction added: start
        // 30.7 and sweep 90.2 give -30 and -91.
        extentAngle = -(int) (p_Sweep + 0.50d + p_Start + startAngle);
    }

    ArcBaseShape(Point p_Position, int p_Radius, double p_Start, double p_Sweep) {
        this(new Point(p_Position.x - p_Radius, p_Position.y - p_Radius),
                new Point(p_Radius << 1, p_Radius << 1), p_Start, p_Sweep);
    }
}
