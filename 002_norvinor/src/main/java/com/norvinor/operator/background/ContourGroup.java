/*
 * Pairs an outer Contour with a list of hole contours and an integer level that starts at 1;
 * setters replace each part. The given list itself is stored, not copied. updateAll recomputes
 * bounds and tag counts for the holes only, leaving the outer contour's cached bounds as they are.
 */
package com.norvinor.operator.background;

import java.util.ArrayList;

public final class ContourGroup
{

    public ContourGroup(Contour outer, ArrayList<Contour> holes)
    {
        ourguid = outer;
        inguid = holes;
        depth = 1;
    }

    public final ArrayList<Contour> getHoles()
    {
        return inguid;
    }

    public final Contour getOuter()
    {
        return ourguid;
    }

    public final int getLevel()
    {
        return depth;
    }

    public final void updateAll()
    {
        for(int i = 0; i < inguid.size(); i++)
            ((Contour)inguid.get(i)).updateBounds();

    }

    public final void setLevel(int level)
    {
        depth = level;
    }

    public final void setHoles(ArrayList<Contour> holes)
    {
        inguid = holes;
    }

    public final void setOuter(Contour outer)
    {
        ourguid = outer;
    }

    private Contour ourguid;
    private ArrayList<Contour> inguid;
    private int depth;
}
