/*
 * Holds a 2D bounding rectangle, a 3D position and a depth under type T_BOX, with no hit test of
 * its own.
 */
package com.example.drawing.shape;

import java.awt.Rectangle;

public final class BoxShape extends Shape {
    public transient Rectangle bounds;
    public transient Point3 position;
    public transient int depth;

    public BoxShape() {
    }

    public BoxShape(Rectangle p_Bounds, Point3 p_XYZ, int p_Depth) {
        bounds = p_Bounds;
        position = p_XYZ;
        depth = p_Depth;
    }

    public final int getType() {
        return T_BOX;
    }
}
