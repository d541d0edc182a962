/*
 * Holds an image, its placement rectangle and an opacity value under type T_IMAGE, inheriting the
 * base hit test.
 */
package com.example.drawing.shape;

import java.awt.Image;
import java.awt.Rectangle;

public final class ImageShape extends Shape {
    public Image image;
    public Rectangle bounds;
    public int opacity;

    public ImageShape(Image image, Rectangle bounds, int opacity) {
        this.image = image;
        this.bounds = bounds;
        this.opacity = opacity;
    }

    public final int getType() {
        return T_IMAGE;
    }
}
