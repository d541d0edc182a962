/*
 * Static helpers for planar geometry on double coordinates: the distance between two points, two
 * direction angles in degrees, and a float clamp and minimum.
 */
package com.norvinor.mainlib.tools;

import java.awt.geom.Point2D;

public final class GeometryUtils {
    public static double distance(double x1, double y1, double x2, double y2) {
        double result = Point2D.distance(x1, y1, x2, y2);
        return result;
    }

    public static double angleDegrees(double fromX, double fromY, double toX, double toY) {
        // The result lies in 0..180: for a target one unit along +x, atan2(0, -1) is 180, so the
        // result is 180 - 180 = 0; for a target one unit along -x, atan2 gives 0, so the result is
        // 180.
        double angleRad = Math.atan2(fromY - toY, fromX - toX);
        double angleDeg = Math.toDegrees(angleRad);
        return angleDeg < 0.0 ? -angleDeg : 180.0 - angleDeg;
    }

    public static double bearingDegrees(double fromX, double fromY, double toX, double toY) {
        double angleRad = Math.atan2(toY - fromY, toX - fromX);
        // Adding 450 is adding 90 with a margin: atan2 is at least -180, so the operand of % stays
        // positive and the result is in [0, 360). For a target one unit along +x, 0 + 450 = 450,
        // and 450 % 360 = 90.
        return (Math.toDegrees(angleRad) + 450.0) % 360.0;
    }

    public static float clampNonNegative(float value) {
        if (value < 0.0f) {
            return 0.0f;
        }
        return value;
    }

    public static float minValue(float a, float b) {
        return a > b ? b : a;
    }
}
