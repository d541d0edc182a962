/*
 * Label tied to a 3D anchor instead of a rectangle; it passes an empty Rectangle to LabelShape and
 * reports T_LABELP.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.TextStyle;

import java.awt.Rectangle;

/**
 * Represents a label attached to a single point*/
public final class PointLabelShape extends LabelShape {
    public Point3 anchor;

    public PointLabelShape(Point3 p_Anchor, String p_Text, TextStyle p_Style) {
        super(new Rectangle(), p_Text, p_Style);
        anchor = p_Anchor;
    }

    public final int getType() {
        return T_LABELP;
    }
}
