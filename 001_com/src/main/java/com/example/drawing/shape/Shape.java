package com.example.drawing.shape;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

/**
 * Base class of all shapes*/
public class Shape {
    /**
     * Usually a Polygon[] whose entries may be null. Any other type makes the default contains2
     * report no hit.
     */
    public transient Object hitAreas;

    /**
     * Defines what row this shape belongs to (0-based) */
    public transient int row = -1;
    /**
     * Defines what column this shape belongs to (0-based) */
    public transient int column = -1;

    /**
     * False by default, so only subclasses that set it take part in hit tests.
     */
    public transient boolean hittable = false;

    /**
     * A shape fill color */
    public transient Color fillColor;
    /**
     * A shape stroke color */
    public transient Color strokeColor;
    /**
     * Reference to the container Shape */
    public transient StyledShape owner;

    /**
     * Flags are structured as follows:
     * bits 0-2 marked part of the shape
     * bit 3 locked state
     * bits 4-6 marked handle of the shape */
    public transient int flags = 0;

    /**
     * Get the shape's sub shapes*/
    public Shape[] getChildren() {
        return null;
    }

    /**
     * Check if the point is inside one of the hit areas*/
    public boolean contains2(Point p_Point) {
        int i = !hittable || !(hitAreas instanceof Polygon[]) ? 0 :
                ((Polygon[]) hitAreas).length;
        // Stops at the first non-null polygon that holds the point. i ends at -1 when none does.
        while (--i >= 0 && (((Polygon[]) hitAreas)[i] == null || !((Polygon[]) hitAreas)[i].contains(p_Point)))
            ;
        return i >= 0;
    }

    /**
     * Set locked*/
    public final void setLocked(boolean p_Flag) {
        // Setting the lock replaces all flags. false does nothing, so a lock is never cleared
        // here.
        if (p_Flag) flags = T_LOCKED;
    }

    /**
     * Get locked*/
    public final boolean isLocked() {
        return ((flags & T_LOCKED) != 0);
    }

    /**
     * Check if no part of the shape is marked*/
    public final boolean isUnmarked() {
        return (flags & 15) == 0;
    }

    /**
     * Get combined flags: locked + marked handle*/
    public final int getCombinedFlags() {
        // For example, flags 0x2B (handle 2, locked, part 3) give 8|2 = 10.
        return (flags & T_LOCKED) | (flags >> 4) & 7;
    }

    /**
     * @return the low flag bits if any are set, else the marked handle*/
    public int getPartIndex() {
        // The low bits here include the locked bit, so a locked shape returns 8 or more rather
        // than its handle.
        return (flags & 15) != 0 ? flags & 15 : (flags >> 4) & 7;
    }

    /**
     * @param p_Shape a shape
     * @return the actual part flags */
    public static int getPart(Shape p_Shape) {
        // Returns -1 for null, so it differs from any real part from 0 to 7.
        return p_Shape == null ? -1 : p_Shape.flags & 7;
    }

    /**
     * Set the part index of the given shape, keeping its locked state
     * @param p_Shape a shape
     * @param p_Index index of the selected part
     * @return the stored flags, or the given index if there is no shape */
    public static int setPart(Shape p_Shape, int p_Index) {
        if (p_Shape != null) {
            if (p_Index < 0) p_Index = 0;
            // Negative indices become 0. The caller's locked bit is dropped and the shape's own
            // bit is kept.
            p_Shape.flags = p_Index = p_Index & ~T_LOCKED | p_Shape.flags & T_LOCKED;
        }
        return p_Index;
    }

    /**
     * Shape type id */
    public int getType() {
        return -1;
    }

    /* Shape type ids */
    /**
     * Shape containing a single point*/
    public static final int T_POINT = 21;
    /**
     * Handle shape */
    public static final int T_HANDLE = 4;
    /**
     * Ellipse shape */
    public static final int T_ELLIPSE = 6;
    /**
     * Box shape */
    public static final int T_BOX = 7;
    /**
     * Arc shape */
    public static final int T_ARC = 27;
    /**
     * 3D pie sector */
    public static final int T_PATH = 28;
    /**
     * Patch shape */
    public static final int T_AREA = 9;
    /**
     * Polygon shape */
    public static final int T_POLYGON = 14;
    /**
     * Line shape */
    public static final int T_LINE = 10;
    /**
     * 3D line shape */
    public static final int T_LINE3D = 3;
    /**
     * Segment shape */
    public static final int T_SEGMENT = 11;
    /**
     * Plain shape */
    public static final int T_PLANE = 20;
    /**
     * Rectangle shape */
    public static final int T_RECTANGLE = 1;
    public static final int T_LABEL = 23;
    public static final int T_LABELP = 24;
    public static final int T_CURVE = 17;
    public static final int T_IMAGE = 29;
    /**
     * Text shape */
    public static final int T_TEXT_MARK = 12;

    /* Mask used to check locked state */
    public static final int T_LOCKED = 8;
    /**
     * Hit tolerance around a handle */
    public static final int H_SIZE = 4;
    /**
     * Flag marking the handle itself */
    public static final int T_SELF = 1 << H_SIZE;
}
