package com.example.drawing.shape;

import java.awt.Color;

/**
 * Sector of a 3D pie: the part of a cylinder around center between two angles in degrees, whose
 * height is percent of the radius. A radius of 0 or less draws nothing and only moves the
 * projection origin to center. Bits 0-1 of flags pick outline and fill passes.*/
public final class PathElement extends StyledShape {
    public Point3 center;
    public float percent;
    public float startAngle;
    public float endAngle;
    public float radius;

    /**
     * Centre and colours are stored by reference, so later changes to that Point3 move the sector.
     */
    public PathElement(Point3 p_Center, float p_Percent, float p_Start, float p_End,
                       float p_Radius, Color p_FillColor, Color p_StrokeColor) {
        center = p_Center;
        percent = p_Percent;
        startAngle = p_Start;
        endAngle = p_End;
        radius = p_Radius;
        fillColor = p_FillColor;
        strokeColor = p_StrokeColor;
        // The hit areas are the projected polygons the renderer stores while drawing.
        hittable = p_Radius > 0;
    }

    public final int getType() {
        return T_PATH;
    }
}
