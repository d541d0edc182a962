/*
 * Control point used as a child of other shapes. contains2 first tests a square around the
 * position, then the polygon hit areas, then an optional wider tolerance square. It records in
 * flags whether the handle itself was hit.
 */
package com.example.drawing.shape;

import java.awt.Point;
import java.awt.Polygon;

/**
 * Handle shape used internally by various shape types*/
public final class HandleShape extends Shape {
    public transient Point position;

    public transient int tolerance = 0;

    public HandleShape() {
        this(0, 0);
    }

    public HandleShape(int p_X, int p_Y) {
        this(new Point(p_X, p_Y));
    }

    public HandleShape(Point p_Position) {
        position = p_Position;
    }

    public HandleShape(Point p_Position, boolean p_Locked) {
        position = p_Position;
        // Locked handles start with flags exactly T_LOCKED, others with 0.
        flags = p_Locked ? T_LOCKED : 0;
    }

    public final boolean contains2(java.awt.Point p_Point) {
        if (hittable == false) return false;
        // Masking with 15 drops T_SELF from an earlier test while keeping the lock and part bits.
        flags &= 15;
        int i = 0;
        // Check the handle itself
        if ((position.x + H_SIZE) >= p_Point.x && p_Point.x + H_SIZE >=
                position.x && (position.y + H_SIZE) >= p_Point.y &&
                p_Point.y + H_SIZE >= position.y) {
            // The reach is H_SIZE each way: a handle at (10,10) hits (14,6) but not (15,10).
            if (isLocked() == false) flags |= T_SELF;
            return true;
        }
        // Locked handles only check their first hit area
        i = hitAreas instanceof Polygon[] ? ((Polygon[]) hitAreas).length : 0;
        if (isLocked() && i > 0) i = 1;
        while (--i >= 0) {
            if (((Polygon[]) hitAreas)[i] == null) continue;
            // Check if the given point is over a sub shape
            if (((Polygon[]) hitAreas)[i].contains(p_Point)) {
                if (i == 0 && isLocked() == false) flags |= T_SELF;
                return true;
            }
        }
        // Tolerance only applies above H_SIZE, so at the default 0 nothing more is tested; a
        // tolerance hit leaves flags untouched.
        if ((i = tolerance) <= H_SIZE) return false;
        if (position.x + i >= p_Point.x && p_Point.x + i >= position.x && position.y + i >=
                p_Point.y && p_Point.y + i >= position.y) {
            return true;
        }
        return false;
    }

    public final int getType() {
        return T_HANDLE;
    }
}
