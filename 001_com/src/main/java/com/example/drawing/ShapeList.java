package com.example.drawing;

import com.example.drawing.shape.Shape;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Holds a list of shapes*/
public final class ShapeList {
    private ArrayList shapes = new ArrayList();

    public final void addShape(Shape p_Shape) {
        shapes.add(p_Shape);
    }

    public final int size() {
        return shapes.size();
    }

    public final void clear() {
        shapes.clear();
    }

    /**
     * Find a shape at the specified position*/
    public final Shape shapeAt(Point p_Location) {
        return searchShapeAt(shapes, p_Location);
    }

    /**
     * Recursively search for shapes at the specified given
     * position and return the highest in z-order shape's child of
     * the given shape list - if any*/
    private Shape searchShapeAt(Object p_ShapeList, Point p_Location) {
        if (p_ShapeList == null) return null;
        // Only the top-level list is an ArrayList; any other argument is taken as a child array
        // from getChildren().
        boolean inner = (p_ShapeList == this.shapes);
        Shape shape = null;
        Shape innerShape = null;
        int len = inner ? this.shapes.size() : ((Shape[]) p_ShapeList).length;
        // Walks from the end, so later-added shapes win, and a hit child is returned before its
        // parent is tested.
        while (--len >= 0) {
            shape = (inner ? (Shape) shapes.get(len) : ((Shape[]) p_ShapeList)[len]);
            if (shape != null && shape.hittable) {
                // Search children recursively, if any
                innerShape = searchShapeAt(shape.getChildren(), p_Location);
                if (innerShape != null) return innerShape;
                // Return found shape
                if (shape.contains2(p_Location)) {
                    return shape;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the shape at the specified index*/
    public final Shape getShape(int i) {
        // An index out of range returns null and never throws.
        if (i < 0 || i >= this.shapes.size()) return null;
        return (Shape) shapes.get(i);
    }
}
