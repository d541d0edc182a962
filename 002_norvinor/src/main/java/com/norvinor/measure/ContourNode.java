package com.norvinor.measure;

/**
 * One traced contour point in coordinates relative to the region bounds, with a visited flag for
 * the hull builder.
 */
public final class ContourNode{
    GridPoint point;
    boolean visited;

    ContourNode(int x, int y){
        point = new GridPoint(x,y);
    }

    
}
