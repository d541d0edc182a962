package com.norvinor.operator.background;

import java.awt.Polygon;

/**
 * Corner mark of a contour node: the corner points away from its bisector, into the object,
 * where the opposite corner of a cut is searched.
 */
public final class Arrow {

    public final int centerX;
    public final int centerY;
    private final double openingAngle;
    private final double angle;
    private final GridNode owner;

    /**
     * @param openingAngle interior angle of the corner, in radians
     * @param bisectorAngle angle of its bisector, y axis upwards
     */
    public Arrow(int centerX, int centerY, double openingAngle, double bisectorAngle, boolean isHole, GridNode owner) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.openingAngle = openingAngle;
        this.angle = bisectorAngle;
        this.owner = owner;
    }

    /**
     * The search cone: apex on the corner, opposite the bisector, as wide as the corner leaves
     * open and maxGapDistance long.
     */
    public final Polygon getPolygon(float maxGapDistance) {
        // The cone is pi minus the corner's angle wide, spread evenly on each side. A right angle
        // gives pi/4 each side; a straight edge gives no width.
        double half = (Math.PI - openingAngle) / 2;
        // One pixel of margin keeps a point at exactly maxGapDistance inside after rounding.
        double r = maxGapDistance + 1;
        Polygon p = new Polygon();
        p.addPoint(centerX, centerY);
        // Nine rim points, a quarter of the half-width apart, run from one side of the cone to the
        // other.
        for (int i = 0; i <= 8; i++) {
            double a = angle - half + i * half / 4;
            // The minus on x points the cone away from the bisector. The plus on y does the same,
            // then flips y-upwards angles into image rows.
            p.addPoint(centerX - (int) Math.round(r * Math.cos(a)), centerY + (int) Math.round(r * Math.sin(a)));
        }
        return p;
    }

    public final GridNode getOwner() {
        return owner;
    }

    /** The bisector angle; two corners face each other when their angles differ by pi. */
    public final double getAngle() {
        return angle;
    }
}
