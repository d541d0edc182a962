/*
 * Holds a line between two Point3 ends with fill and stroke colors and a flipped flag that starts
 * false; hittable stays false.
 */
package com.example.drawing.shape;

import java.awt.Color;

public final class Line3DShape extends StyledShape {
    public transient Point3 start;
    public transient Point3 end;
    public transient boolean flipped = false;

    public Line3DShape(Point3 p_P1, Point3 p_P2, Color p_Fill, Color p_Stroke) {
        start = p_P1;
        end = p_P2;
        fillColor = p_Fill;
        strokeColor = p_Stroke;
    }

    public final int getType() {
        return T_LINE3D;
    }
}
