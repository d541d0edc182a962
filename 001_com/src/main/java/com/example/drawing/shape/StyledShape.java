package com.example.drawing.shape;

import com.brivelio.lib.model.format.CellAddress;

/**
 * Shape with a stroke thickness and style*/
public class StyledShape extends Shape {
    public transient int thickness = 1;

    public transient CellAddress stroke;

    
    public StyledShape() {
        // Gives each shape its own new CellAddress, so no two shapes share one.
        this(new CellAddress());
    }

    /**
     * @param p_Address the stroke style */
    public StyledShape(CellAddress p_Address) {
        stroke = p_Address;
    }
}
