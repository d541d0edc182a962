/*
 * Rasterises a polygon into a boolean grid, fills in its area and hands the grid to the region
 * tracer to build a contour code. measurePolygon draws every edge with drawSegment, finds a start
 * pixel, estimates the area by counting the pixels outside the outline row by row, then traces the
 * boundary. When requested, it also gathers moment features and appends two more values.
 */
package com.norvinor.measure;

import com.norvinor.operator.background.RegionTracer;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Utility class to measure polygons.
 * 
 */
public final class PolygonMeasurer {
    static {
        // polygon measure names
        String[] str = { "Box X min", "Box Y min", "Box X width", "Box Y height", "Area", "Perimeter",
                "Barycenter x", "Barycenter y", "Orientation", "Length", "width", "Eccentricity" };

        // polygon measure index
        int[] showing = { 0, 1, 2, 3, 6, 7 };

        // polygon measure index extended
        int[] hidden = { 4, 5, 8, 9, 10, 11 };
    }

    /**
     * measure a polygon.
     * 
     * @param polygon Polygon to measure
     * @param X X offset of polygon
     * @param Y Y offset of polygon
     * @param momentFlag if true use moments
     * @return ContourCode
     */
    public static ContourCode measurePolygon(final Polygon polygon, final int X, final int Y,
            final boolean momentFlag) {
        Rectangle rectangle = polygon.getBounds();
        int[] xpoints = polygon.xpoints;
        int[] ypoints = polygon.ypoints;
        // The +1 makes the grid include the far edge of the bounds; points are written at their
        // own coordinates, and only those inside w by h are kept.
        int w = rectangle.width + 1;
        int h = rectangle.height + 1;
        int x0 = 0;
        int y0 = 0;

        boolean array[] = new boolean[w * h];

        // Draws the npoints-1 edges between consecutive vertices; the closing edge is added below
        // only when there is at least one point.
        for (int i = 0; i < polygon.npoints - 1; i++)
            drawSegment(xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1], array, w, h); // Draw

        // With no points, area stays 1 and the start pixel stays at (0,0).
        int area = 1;
        int offpixels = 0;

        if (polygon.npoints > 0) {
            drawSegment(xpoints[polygon.npoints - 1], ypoints[polygon.npoints - 1], xpoints[0], ypoints[0], array, w, h); // Draw

            // Picks the first outline pixel in row-major order, the topmost and then leftmost, as
            // the tracing start.
            out: for (int i = 0; i < h; i++)
                for (int j = 0; j < w; j++)
                    if (array[(i * w) + j]) {
                        x0 = j;
                        y0 = i;
                        break out;
                    }

            // count pixels outside the contour, scanning each row from both sides:
            for (int i = 0; i < h; i++)
                for (int j = 0; j < w; j++) {
                    if (array[(i * w) + j])
                        break;
                    offpixels++;
                }

            // The right-to-left pass adds the trailing pixels after the last outline pixel of each
            // row. For example, a row of width 5 with outline at columns 1 and 3 adds 1 from each
            // side, so that row contributes 3 to the area.
            for (int i = h - 1; i >= 0; i--)
                for (int j = w - 1; j >= 0; j--) {
                    if (array[(i * w) + j])
                        break;
                    offpixels++;
                }

            area = (h * w) - offpixels;
        }

        // The start pixel must lie on the outline just drawn, so this call needs the search above
        // to have run first.
        byte[] a = RegionTracer.traceBoundaryInterior(x0, y0, array, w, h);
        ArrayList vector = null;

        if (momentFlag) {
            vector = RegionTracer.computeMoments(array, area, new Rectangle(0, 0, w, h));
            // Area and the parity of the traced code are appended after the moment values, so
            // anyone reading the vector must expect them in this order.
            vector.add(new Double(area));
            vector.add(new Double(FeatureExtractor.parity(a)));
        }

        // Adds the caller's offset to the grid-relative start pixel to place the contour back in
        // the outer coordinates.
        return new ContourCode(X + x0, Y + y0, a, area, vector);
    }

    /**
     * draws a line connecting the specified points.
     * 
     * @param x1 x-coordinate of first point
     * @param y1 y-coordinate of first point
     * @param x2 x-coordinate of second point
     * @param y2 y-coordinate of second point
     * @param array array
     * @param w width
     * @param h height
     */
    private static void drawSegment(int x1, int y1, int x2, int y2, boolean array[], int w, int h) {
        // A midpoint line rasteriser that uses only integer arithmetic, with d as the decision
        // variable.
        int increment = 1;
        int dx, dy, incrE, incrNE, incrSE, d;

        dx = x2 - x1;
        dy = y2 - y1;

        boolean done = false;
        int parameter;
        // Steps along the axis with the larger extent, so each step plots one pixel on that axis
        // without gaps; a zero-length segment takes the y branch.
        if (dx * dx > dy * dy) // use "x" as parameter
        {
            parameter = 0;

            // The XOR swap makes the loop always advance with x increasing.
            if (x2 < x1) {
                // swap points A & B:
                x1 ^= x2;
                x2 ^= x1;
                x1 ^= x2;
                y1 ^= y2;
                y2 ^= y1;
                y1 ^= y2;
            }

            dx = x2 - x1;

            // increment 1 means y rises with x and 2 means it falls, which selects the E/NE or
            // E/SE moves.
            if ((dy = y2 - y1) >= 0) {
                increment = 1;
                d = 2 * dy - dx;
            } else {
                increment = 2;
                d = 2 * dy + dx;
            }

            // Example for (0,0) to (4,2): dx=4, dy=2, d=0, incrE=4, incrNE=-4. The plotted pixels
            // are (0,0), (1,0), (2,1), (3,1) and (4,2).
            incrNE = 2 * (dy - dx);
            incrE = 2 * dy;
            incrSE = 2 * (dy + dx);
        } else // use "y" as the parameter
        {
            parameter = 1;

            // Same swap on y, so this branch always advances with y increasing.
            if (y2 < y1) {
                // swap points:
                x1 ^= x2;
                x2 ^= x1;
                x1 ^= x2;
                y1 ^= y2;
                y2 ^= y1;
                y1 ^= y2;
            }

            dx = x2 - x1;
            dy = y2 - y1;

            if (dx >= 0) {
                increment = 1;
                d = 2 * dx - dy;
            } else {
                increment = 2;
                d = 2 * dx + dy;
            }

            incrNE = 2 * (dx - dy);
            incrE = 2 * dx;
            incrSE = 2 * (dx + dy);
        }

        int x = x1;
        int y = y1;

        while (!done) {
            if ((x >= 0) && (x < w) && (y >= 0) && (y < h))
                array[(y * w) + x] = true;

            // Line drawing
            switch (parameter) {
                case 0: // "x" is the parameter
                    // The loop ends after plotting the end point, so both endpoints are drawn.
                    if (x >= x2)
                        done = true;
                    else
                        // keep going:
                        switch (increment) {
                            case 1:
                                if (d <= 0) {
                                    d += incrE;
                                    x += 1;
                                } else {
                                    d += incrNE;
                                    x += 1;
                                    y += 1;
                                }
                                break;

                            case 2:
                                if (d <= 0) {
                                    d += incrSE;
                                    x += 1;
                                    y -= 1;
                                } else {
                                    d += incrE;
                                    x += 1;
                                }
                                break;
                        }

                    break;

                case 1: // "y" is the parameter
                    // For a single point, y already equals y2, so exactly one pixel is set.
                    if (y >= y2)
                        done = true;
                    else
                        // keep going:
                        switch (increment) {
                            case 1:
                                if (d <= 0) {
                                    d += incrE;
                                    y += 1;
                                } else {
                                    d += incrNE;
                                    y += 1;
                                    x += 1;
                                }
                                break;

                            case 2:
                                if (d <= 0) {
                                    d += incrSE;
                                    y += 1;
                                    x -= 1;
                                } else {
                                    d += incrE;
                                    y += 1;
                                }
                                break;
                        }

                    break;
            }
        }
    }

}
