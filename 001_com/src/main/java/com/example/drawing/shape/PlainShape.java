/*
 * Styled shape with no extra data that reports type T_PLANE.
 */
package com.example.drawing.shape;

public final class PlainShape extends StyledShape {
    public final int getType() {
        return T_PLANE;
    }
}
