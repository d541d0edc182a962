package com.example.drawing.shape;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

/**
 * Four cornered patch shape*/
public final class PatchShape extends StyledShape {
    public transient Color[] patchColors;
    public IndexedInts[] curves;
    /**
     * Corner coordinates in X Y Z series */
    public float[] corners;
    public transient int selectedIndex = -1;
    public transient int divisions = 1;
    public int mode = 0;

    public PatchShape() {
        hittable = true;
    }

    /**
     * @param p_Points 3d points organized as 2 dimensional array
     * @param p_MapColors colors of the patch
     * @param row row of the first corner
     * @param column column of the first corner*/
    public PatchShape(Point3[][] p_Points, Color p_FillColor, Color p_StrokeColor,
                      Color[] p_MapColors, int p_BorderWidth, int p_TileMul, int row, int column) {
        // Needs row+1 and column-1 to be valid indices in p_Points, or the access throws.
        mode = 4;
        corners = new float[12];
        curves = new IndexedInts[1];
        // Corners go in the order (row,col), (row,col-1), (row+1,col-1), (row+1,col), three floats
        // each.
        corners[0] = p_Points[row][column].coordX;
        corners[1] = p_Points[row][column].coordY;
        corners[2] = p_Points[row][column].coordZ;
        corners[3] = p_Points[row][column - 1].coordX;
        corners[4] = p_Points[row][column - 1].coordY;
        corners[5] = p_Points[row][column - 1].coordZ;
        corners[6] = p_Points[row + 1][column - 1].coordX;
        corners[7] = p_Points[row + 1][column - 1].coordY;
        corners[8] = p_Points[row + 1][column - 1].coordZ;
        corners[9] = p_Points[row + 1][column].coordX;
        corners[10] = p_Points[row + 1][column].coordY;
        corners[11] = p_Points[row + 1][column].coordZ;
        // Indices of the 4 corners
        curves[0] = new IndexedInts(new int[]{0, 1, 2, 3}, -1);
        hittable = true;
        // Copy internal attributes
        this.row = row;
        // The stored column is one less than the given one, which matches the left corner column
        // read above.
        this.column = --column;
        fillColor = p_FillColor;
        strokeColor = p_StrokeColor;
        patchColors = p_MapColors;
        // The border width argument becomes the selected index, and a value of 0 or more turns on
        // the corner checks.
        selectedIndex = p_BorderWidth;
        divisions = p_TileMul;
    }

    /**
     * If contained check if we are inside any sub shape*/
    public final boolean contains2(Point p_Point) {
        if (hittable == false) return false;
        flags &= 15;
        // Only the first polygon's first four vertices are tested as corner handles, with a
        // tolerance of 4 pixels.
        if (selectedIndex >= 0 && hitAreas instanceof Polygon[]) {
            int[] xpoints = ((Polygon[]) hitAreas)[0].xpoints;
            int[] ypoints = ((Polygon[]) hitAreas)[0].ypoints;
            for (int i = 0; i <= 3; i++) {
                int x = xpoints[i];
                int y = ypoints[i];
                if ((x + 4) >= p_Point.x && p_Point.x + 4 >= x && (y + 4) >=
                        p_Point.y && p_Point.y + 4 >= y) {
                    // Stores the corner number 1 to 4 in bits 4-6.
                    flags |= ((i + 1) << 4);
                    return true;
                }
            }
            if (isLocked()) return false;
        }
        return super.contains2(p_Point);
    }

    /**
     * Swap part indices 1 and 2*/
    public final int getPartIndex() {
        // Swaps parts 1 and 2 so callers see this patch's corner order, and leaves every other
        // value unchanged.
        int i = super.getPartIndex();
        if (i == 1) i = 2;
        else if (i == 2) i = 1;
        return i;
    }

    /**
     * Corner coordinates arranged in X Y Z series*/
    public PatchShape(float[] p_Corners4Long) {
        this.corners = p_Corners4Long;
        mode = 7;
    }

    public final int getType() {
        return T_AREA;
    }
}
