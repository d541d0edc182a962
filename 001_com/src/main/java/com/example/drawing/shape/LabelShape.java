/*
 * Text label placed in a rectangle with a TextStyle, reported as T_LABEL; PointLabelShape extends
 * it.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.TextStyle;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Represents a text label within a rectangle*/
public class LabelShape extends StyledShape {
    public Rectangle bounds;
    public String text;
    public TextStyle textStyle;
    public int index = -1;

    public LabelShape(Point p_Location, String p_Text,
                      TextStyle p_Style) {
        // A point becomes a zero-size rectangle at that location.
        this(new Rectangle(p_Location.x, p_Location.y, 0, 0), p_Text, p_Style);
    }

    public LabelShape(Rectangle p_Bounds, String p_Text, TextStyle p_Style) {
        // Null bounds or style are replaced with fresh defaults, so both are non-null when
        // construction ends.
        bounds = p_Bounds == null ? new Rectangle() : p_Bounds;
        text = p_Text;
        textStyle = p_Style == null ? new TextStyle() : p_Style;
    }

    public int getType() {
        return Shape.T_LABEL;
    }
}
