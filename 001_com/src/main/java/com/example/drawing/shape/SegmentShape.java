/*
 * Line segment between two Point3 ends with a thickness and stroke color. The short constructor
 * wraps an integer tag into a new CellAddress used as the stroke style; hittable stays false.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.CellAddress;

import java.awt.Color;

/**
 * Line segment between two 3D points*/
public final class SegmentShape extends StyledShape {
    public Point3 start;
    public Point3 end;

    public SegmentShape(Point3 p_P1, Point3 p_P2, int p_Tag, int p_Thickness,
                        Color p_Stroke) {
        this(p_P1, p_P2, new CellAddress(0, 0, p_Tag), p_Thickness, p_Stroke);
    }

    public SegmentShape(Point3 p_P1, Point3 p_P2, CellAddress p_Address, int
            p_Thickness, Color p_Stroke) {
        super(p_Address);
        start = p_P1;
        end = p_P2;
        thickness = p_Thickness;
        strokeColor = p_Stroke;
    }

    public final int getType() {
        return T_SEGMENT;
    }
}
