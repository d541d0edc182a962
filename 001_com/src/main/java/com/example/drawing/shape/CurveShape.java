/*
 * Builds a stroked curve through a chain of handles and gives each handle a band-shaped hit
 * polygon toward the next handle. ShapeList searches these handles as children before the curve
 * itself.
 */
package com.example.drawing.shape;

import com.brivelio.lib.model.format.CellAddress;

import java.awt.Color;
import java.awt.Polygon;

/**
 * Holds a generic curve shape*/
public final class CurveShape extends StyledShape {
    public HandleShape[] handles;
    public boolean closed = false;

    public CurveShape(HandleShape[] p_Handles, Color p_Color) {
        this(p_Handles, null, 1, p_Color, false);
        // Turning hittable off after delegation makes getChildren return null, so the handles are
        // not searched.
        hittable = false;
    }

    /**
     * @param p_Handles Original handles on this curve
     * @param p_Address Original address*/
    public CurveShape(HandleShape[] p_Handles, CellAddress p_Address, int
            p_Thickness, Color p_Color, boolean p_Closed) {
        super(p_Address);
        closed = p_Closed;
        handles = p_Handles;
        thickness = p_Thickness;
        strokeColor = p_Color;
        hittable = true;
        // Calculate boundaries
        int len = p_Handles == null ? -1 : p_Handles.length - 1;
        if (len < 0) return;
        if (p_Thickness == 0) p_Thickness = 1;
        int t = p_Thickness;
        // t is half the x gap between the first two handles, clamped to 2..4, so a gap of 20 gives
        // 10 and then 4.
        if (len > 0) t = (p_Handles[1].position.x - p_Handles[0].position.x) / 2;
        if (t > 4) t = 4;
        if (t < 2) t = 2;
        // Create hit areas for the handles

        for (int i = 0; i <= len; i++) {
            HandleShape h1 = p_Handles[i];
            HandleShape h2 = p_Handles[i == len ? i : i + 1];
            int[] x = new int[5];
            int[] y = new int[5];
            // Each band runs from h1 to the next handle, centred on that line by thickness.
            // Thickness 3 from (0,10) to (20,14) gives (0,9),(20,13),(20,16),(0,12). The last
            // handle pairs with itself.
            x[4] = x[3] = x[0] = i == len ? h1.position.x - t / 2 : h1.position.x;
            y[4] = y[0] = h1.position.y - p_Thickness / 2;
            x[1] = x[2] = i == len ? h2.position.x + t : h2.position.x;
            y[1] = h2.position.y - p_Thickness / 2;
            y[2] = y[1] + p_Thickness;
            y[3] = y[0] + p_Thickness;
            // Slot 0 stays null, so a band hit never sets T_SELF and locked handles skip the band.
            h1.hitAreas = new Polygon[]{null, new Polygon(x, y, 5)};
        }
    }

    public final Shape[] getChildren() {
        return hittable ? handles : null;
    }

    public final int getType() {
        return T_CURVE;
    }
}
