/*
 * Holds one traced contour point as a grid cell, with a visited flag.
 */
package com.norvinor.measure;

public final class ContourNode{
    GridCell2 point;
    boolean visited;

    ContourNode(int x, int y){
        point = new GridCell2(x,y);
    }

    
}
