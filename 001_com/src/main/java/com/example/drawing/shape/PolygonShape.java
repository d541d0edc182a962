/*
 * Polygon shape built either from handles, whose hit bands reach down to a baseline, or from plain
 * points tested as a closed java.awt.Polygon. contains2 tries the inherited hit areas before the
 * points.
 */
package com.example.drawing.shape;

import java.awt.Point;
import java.awt.Polygon;

/**
 * Defines a poly shape*/
public final class PolygonShape extends StyledShape {
    public HandleShape[] handles;

    public Point[] points;

    public PolygonShape(HandleShape[] p_Handles) {
        handles = p_Handles;
        hittable = true;
        // With fewer than three handles no hit areas are built; the last two handles never get
        // one.
        int len = handles.length - 3;
        if (len < 0) return;
        // The baseline is the last handle's y. Handles (0,50),(10,30),(20,40),(20,100),(0,100)
        // give baseline 100 and, at i=0, the band (0,50),(10,30),(10,100),(0,100).
        int y = p_Handles[len + 2].position.y;
        // t is half the first x gap, clamped to 1..4; in that example 5 becomes 4.
        int t = (p_Handles[1].position.x - p_Handles[0].position.x) / 2;
        if (t > 4) t = 4;
        if (t < 1) t = 1;
        // Create hit areas for the handles
        for (int i = 0; i <= len; i++) {
            HandleShape h1 = p_Handles[i];
            HandleShape h2 = i == len ? h1 : p_Handles[i + 1];
            int[] realX = new int[5];
            int[] realY = new int[5];
            int x = h1.position.x;
            int y1 = h1.position.y;
            // On the final band the top corner moves up and left by t/2, and the bottom is set t
            // below it, giving a small box around the handle.
            if (i == len) {
                x -= t / 2;
                y = (y1 -= t / 2) + t;
            }
            realX[4] = realX[3] = realX[0] = x;
            realY[4] = realY[0] = y1;
            realX[1] = realX[2] = i == len ? h2.position.x + t : h2.position.x;
            realY[1] = h2.position.y;
            realY[3] = realY[2] = y;
            h1.hitAreas = new Polygon[]{null, new Polygon(realX, realY, 5)};
        }
    }

    /**
     * Polygon from plain points*/
    public PolygonShape(Point[] p_Points) {
        points = p_Points;
    }

    public final Shape[] getChildren() {
        return handles;
    }

    /**
     * Adjust hit detection*/
    public final boolean contains2(Point p_Point) {
        boolean t = super.contains2(p_Point);
        if (t) return true;
        // Shapes from the points constructor stay non-hittable until hittable is set, so this
        // returns false for them.
        if (!hittable || points == null) return false;
        // points to polygon
        int i = -1;
        int len = points.length;
        int[] x = new int[len + 1];
        int[] y = new int[len + 1];
        Polygon poly = new Polygon(x, y, len + 1);
        // Define the polygon shape
        while (++i < len) {
            poly.xpoints[i] = points[i].x;
            poly.ypoints[i] = points[i].y;
            // Add closing poly
            if (i == 0) {
                // The first point is also written to the extra last slot.
                poly.xpoints[len] = points[i].x;
                poly.ypoints[len] = points[i].y;
            }
        }
        return poly.contains(p_Point);
    }

    public final int getType() {
        return T_POLYGON;
    }
}
