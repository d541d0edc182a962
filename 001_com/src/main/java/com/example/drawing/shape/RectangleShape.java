/*
 * Rectangle with absolute bounds and optional corner handles. When handleIndex is non-negative,
 * contains2 checks four corner squares and records the hit corner in flags bits 4-6. Otherwise it
 * tests the rectangle body.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.CellAddress;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Rectangle shape with absolute coordinates*/
public final class RectangleShape extends StyledShape {
    /**
     * Absolute rectangle bounds */
    public Rectangle bounds;
    public Color color;
    public Color[] gradientColors;
    public int handleIndex = -1;
    public int divisions = 1;

    // Constructors

    public RectangleShape(int p_Row, int p_Column, Color p_FillColor, Color p_StrokeColor,
                          int p_BorderWidth, int p_TileMul) {
        // This constructor sets no bounds, so bounds must be assigned before contains2 runs.
        row = p_Row;
        column = p_Column;
        fillColor = p_FillColor;
        strokeColor = p_StrokeColor;
        handleIndex = p_BorderWidth;
        divisions = p_TileMul;
        hittable = true;
    }

    public RectangleShape(Rectangle p_Bounds, Color p_Fill, Color p_Stroke) {
        this(p_Bounds);
        fillColor = p_Fill;
        strokeColor = p_Stroke;
    }

    public RectangleShape(Point p_P1, int p_X2, int p_Y2) {
        this(p_P1, p_X2, p_Y2, new CellAddress());
    }

    private RectangleShape(Point p_P1, int p_X2, int p_Y2, CellAddress
            p_Address) {
        // p_X2 and p_Y2 become the width and height of the Rectangle.
        this(new Rectangle(p_P1.x, p_P1.y, p_X2, p_Y2), p_Address);
    }

    /**
     * Only the row and column constructor sets hittable, so the other constructors yield shapes
     * whose contains2 returns false.
     */
    public RectangleShape(Rectangle p_Bounds) {
        bounds = p_Bounds;
    }

    private RectangleShape(Rectangle p_Bounds, CellAddress p_Address) {
        super(p_Address);
        bounds = p_Bounds;
    }

    public final boolean contains2(java.awt.Point p_Point) {
        if (hittable == false) return false;
        flags &= 15;
        // Check for handles
        if (handleIndex >= 0) {
            // Handle size
            int hs = 4;
            // Handle reach shrinks on small rectangles: a 30 by 9 rectangle gives min(4, 10, 3) =
            // 3.
            if (hs > bounds.width / 3) hs = bounds.width / 3;
            if (hs > bounds.height / 3) hs = bounds.height / 3;
            // Check each handle against the position
            int x = 0;
            int y = bounds.y;
            // i walks top-left, top-right, bottom-left, bottom-right; an even i adds the width,
            // and y moves to the bottom edge from i = 3 on.
            for (int i = 1; i <= 4; i++) {
                x = bounds.x;
                if ((i & 1) == 0) x += bounds.width;
                if (i == 3) y += bounds.height;
                // Check if the given position is on a handle
                if ((x + hs) >= p_Point.x && p_Point.x + hs >= x && (y + hs) >=
                        p_Point.y && p_Point.y + hs >= y) {
                    // Point (31,2) on bounds (0,0,30,9) hits corner 2, which adds 32 to flags;
                    // getCombinedFlags reads the corner back.
                    flags |= (i << 4);
                    return true;
                }
            }
            if (isLocked()) return false;
        }
        // Rectangle.contains includes the top and left edges but not the right and bottom ones.
        return hittable ? bounds.contains(p_Point) : false;
    }

    public final int getType() {
        return T_RECTANGLE;
    }
}
