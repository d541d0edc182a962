/*
 * Mutable 3D float vector with copy and double-narrowing constructors, a Euclidean length, and a
 * static add that returns a new point.
 */
package com.example.drawing.shape;

/**
 * 3x1 matrix*/
public final class Point3 {
    public float coordX = 0;
    public float coordY = 0;
    public float coordZ = 0;

    public Point3() {
    }

    public Point3(Point3 p_OtherPoint) {
        coordX = p_OtherPoint.coordX;
        coordY = p_OtherPoint.coordY;
        coordZ = p_OtherPoint.coordZ;
    }

    public Point3(float p_X, float p_Y, float p_Z) {
        coordX = p_X;
        coordY = p_Y;
        coordZ = p_Z;
    }

    public Point3(double p_X, double p_Y, double p_Z) {
        // Doubles are narrowed to float and may lose precision.
        this.coordX = (float) p_X;
        this.coordY = (float) p_Y;
        this.coordZ = (float) p_Z;
    }

    /**
     * @return the vector length*/
    public final float length() {
        // The length of (3,4,0) is 5; components are squared in float before the double square
        // root.
        return (float) Math.sqrt(coordX * coordX + coordY * coordY + coordZ * coordZ);
    }

    /**
     * Add two vectors and return the result as a new
     * vector*/
    public static Point3 add(Point3 p_P1, Point3 p_P2) {
        // Both inputs are left unchanged and a fresh Point3 holds the sum.
        return new Point3(p_P1.coordX + p_P2.coordX, p_P1.coordY + p_P2.coordY,
                p_P1.coordZ + p_P2.coordZ);
    }
}
