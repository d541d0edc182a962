/*
 * Pie-slice shape with fill and stroke colors that is hittable; contains2 rebuilds a java.awt.geom
 * Arc2D of type PIE from the stored box and angles on each call.
 */
package com.example.drawing.shape;

import java.awt.Color;
import java.awt.Point;

/**
 * Pie-shaped arc*/
public final class ArcShape extends ArcBaseShape {
    public ArcShape(Point p_Position, int p_Size, double p_Start, double p_Sweep,
                    Color p_FillColor, Color p_StrokeColor) {
        super(p_Position, p_Size, p_Start, p_Sweep);
        fillColor = p_FillColor;
        strokeColor = p_StrokeColor;
        hittable = true;
    }

    public final boolean contains2(java.awt.Point p_Point) {
        // PIE closes the arc through its center, so any point inside the wedge counts as a hit.
        java.awt.geom.Arc2D arc = new java.awt.geom.Arc2D.Double(origin.x, origin.y, size.x, size.y,
                startAngle, extentAngle, java.awt.geom.Arc2D.PIE);
        return arc.contains(p_Point.x, p_Point.y);
    }

    public final int getType() {
        return T_ARC;
    }
}
