/*
 * Holds one raster cell position (column, row), fixed at construction, plus three mutable fields
 * callers update: a float weight, an Arrow tag and a visited flag that starts false. Two nodes are
 * equal when their column and row match, whatever their weight, tag or flag.
 */
package com.norvinor.operator.background;

/**
 * A node to hold a grid position from a raster.
 *
 */
public final class GridNode {

    public final int col;
    public final int row;
    private float weight;
    private Arrow tag;
    private boolean visited;

    public GridNode(int col, int row) {
        this.col = col;
        this.row = row;
        this.visited = false;
    }
    
    public final float getWeight() {
        return weight;
    }
    
    public final Arrow getTag() {
        return tag;
    }
    
    public final boolean isVisited() {
        return visited;
    }
    
    @Override
    public final boolean equals(Object obj) {
        // Any non-GridNode, including null, falls through to Object.equals, which returns false
        // because it cannot be this instance.
        if (obj instanceof GridNode) {
            GridNode n = (GridNode)obj;
            return (col == n.col && row == n.row);
        }
	else
            return super.equals(obj);
    }
    
    public final void setTag(Arrow tag) {
        this.tag = tag;
    }
    
    public final void setWeight(float weight) {
        this.weight = weight;
    }
    
    /**
     * Sets the visited flag to the given value.
     */
    public final void setVisited(boolean visited) {
        this.visited = visited;
    }
}
