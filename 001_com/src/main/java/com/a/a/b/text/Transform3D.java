package com.a.a.b.text;

/**
 * 3D rotation, translation, scale, and point projection utilities.
 */
public final class Transform3D {

    // 3x3 matrix elements (mRowCol), translation column and a combined scale factor.

    public float translateX = 0.0F;
    public float translateY = 0.0F;
    public float translateZ = 0.0F;

    private float m00 = 1.0F;
    private float m11 = 1.0F;
    private float m22 = 1.0F;
    private float m01 = 0.0F;
    private float m02 = 0.0F;
    private float m10 = 0.0F;
    private float m12 = 0.0F;
    private float m20 = 0.0F;
    private float m21 = 0.0F;
    private float scale = 1.0F;

    /**
     * Applies uniform scaling to all matrix elements and translation terms.
     * All elements are multiplied by the same {@code factor}.
     *
     * @param factor multiplicative scale factor
     */
    public final void scaleUniform(float factor) {
        // The translation column is scaled as well, so the effect is the same as scaling after the
        // existing transform.
        m00 *= factor; m01 *= factor; m02 *= factor; translateX *= factor;
        m10 *= factor; m11 *= factor; m12 *= factor; translateY *= factor;
        m20 *= factor; m21 *= factor; m22 *= factor; translateZ *= factor;
        scale *= factor;
    }

    /**
     * Scales along each axis independently.
     * m00/m01/m02/translateX scaled by {@code sx};
     * m10/m11/m12/translateY scaled by {@code sy};
     * m20/m21/m22/translateZ scaled by {@code sz};
     * the combined scale factor by {@code sx}.
     *
     * @param sx scale for X axis
     * @param sy scale for Y axis
     * @param sz scale for Z axis
     */
    public final void scaleAxes(float sx, float sy, float sz) {
        m00 *= sx; m01 *= sx; m02 *= sx; translateX *= sx;
        m10 *= sy; m11 *= sy; m12 *= sy; translateY *= sy;
        m20 *= sz; m21 *= sz; m22 *= sz; translateZ *= sz;
        // The combined scale follows only sx, so scaleValue reflects the X-axis factor alone.
        scale *= sx;
    }

    /**
     * Adds the given delta to each translation component.
     *
     * @param dx X delta
     * @param dy Y delta
     * @param dz Z delta
     */
    public final void translate(float dx, float dy, float dz) {
        translateX += dx;
        translateY += dy;
        translateZ += dz;
    }

    /**
     * Rotates the transformation by {@code angleDeg} degrees, mixing the X and Z rows.
     * Converts degrees to radians before applying trigonometric transform.
     *
     * @param angleDeg rotation angle in degrees
     */
    public final void rotateZ(double angleDeg) {
        // This constant is pi/180, which converts degrees to radians.
        double rad = angleDeg * 0.017453292519943295;
        double c = Math.cos(rad);
        double s = Math.sin(rad);

        // All new values are computed before any field is written, because each row reads the
        // other row's old values.
        float n00 = (float)(c * m00 + s * m20);
        float n01 = (float)(c * m01 + s * m21);
        float n02 = (float)(c * m02 + s * m22);
        float ntx = (float)(c * translateX + s * translateZ);
        float n20 = (float)(c * m20 - s * m00);
        float n21 = (float)(c * m21 - s * m01);
        float n22 = (float)(c * m22 - s * m02);
        float ntz = (float)(c * translateZ - s * translateX);

        m00 = n00; m01 = n01; m02 = n02; translateX = ntx;
        m20 = n20; m21 = n21; m22 = n22; translateZ = ntz;
    }

    /**
     * Rotates the transformation by {@code angleDeg} degrees, mixing the Y and Z rows.
     *
     * @param angleDeg rotation angle in degrees
     */
    public final void rotateY(double angleDeg) {
        double rad = angleDeg * 0.017453292519943295;
        double c = Math.cos(rad);
        double s = Math.sin(rad);

        float n10 = (float)(c * m10 + s * m20);
        float n11 = (float)(c * m11 + s * m21);
        float n12 = (float)(c * m12 + s * m22);
        float nty = (float)(c * translateY + s * translateZ);
        float n20 = (float)(c * m20 - s * m10);
        float n21 = (float)(c * m21 - s * m11);
        float n22 = (float)(c * m22 - s * m12);
        float ntz = (float)(c * translateZ - s * translateY);

        m10 = n10; m11 = n11; m12 = n12; translateY = nty;
        m20 = n20; m21 = n21; m22 = n22; translateZ = ntz;
    }

    /**
     * Rotates the transformation by {@code angleDeg} degrees, mixing the X and Y rows.
     *
     * @param angleDeg rotation angle in degrees
     */
    public final void rotateX(double angleDeg) {
        double rad = angleDeg * 0.017453292519943295;
        double c = Math.cos(rad);
        double s = Math.sin(rad);

        float n10 = (float)(c * m10 + s * m00);
        float n11 = (float)(c * m11 + s * m01);
        float n12 = (float)(c * m12 + s * m02);
        float nty = (float)(c * translateY + s * translateX);
        float n00 = (float)(c * m00 - s * m10);
        float n01 = (float)(c * m01 - s * m11);
        float n02 = (float)(c * m02 - s * m12);
        float ntx = (float)(c * translateX - s * translateY);

        m10 = n10; m11 = n11; m12 = n12; translateY = nty;
        m00 = n00; m01 = n01; m02 = n02; translateX = ntx;
    }

    /**
     * Moves the transformed points along the depth axis by the given offset.
     *
     * @param offset depth offset
     */
    public final void setOffset(int offset) {
        translateZ += offset;
    }

    /**
     * Resets all matrix elements to the identity (unit) transform.
     */
    public final void reset() {
        // Scale is reset to 1 together with the identity matrix so that scaleValue stays
        // consistent.
        translateX = 0.0F; m00 = 1.0F; m01 = 0.0F; m02 = 0.0F;
        translateY = 0.0F; m10 = 0.0F; m11 = 1.0F; m12 = 0.0F;
        translateZ = 0.0F; m20 = 0.0F; m21 = 0.0F; m22 = 1.0F;
        scale = 1.0F;
    }

    /**
     * Applies the current matrix to an array of (x, y, z) point triples in-place.
     * Points are stored consecutively as [x0,y0,z0, x1,y1,z1, ...].
     *
     * @param points array of 3D points to transform (modified in-place)
     * @param count number of points to process
     */
    public final void transformPoints(float[] points, int count) {
        // Points are walked from the last triple to the first. The array must hold at least
        // count*3 floats, and a count of 0 or less does nothing.
        int idx = count * 3;
        while ((idx -= 3) >= 0) {
            float x = points[idx];
            float y = points[idx + 1];
            float z = points[idx + 2];
            points[idx]     = x * m00 + y * m01 + z * m02 + translateX;
            points[idx + 1] = x * m10 + y * m11 + z * m12 + translateY;
            points[idx + 2] = x * m20 + y * m21 + z * m22 + translateZ;
        }
    }

    /**
     * Scales a coordinate value by the current combined scale factor.
     *
     * @param value the coordinate component to scale
     * @return scaled value
     */
    public final float scaleValue(float value) {
        return value * scale;
    }
}
