/*
 * Tree node for a ClassLabel that also stores an integer index, returned by getId; the count and
 * checked flag are passed to DrawingTypeNode.
 */
package com.norvinor.mainlib.cell;

import com.norvinor.classif.ClassLabel;

public final class ClassifierItemNode extends DrawingTypeNode
{
    /* Members */

    private int classIndex;

    /* Constructors */

    public ClassifierItemNode(ClassLabel classLabel, int count, int index, boolean isLabel)
    {
        super(classLabel, count, isLabel);
        classIndex = index;
    }

    /* Methods */

    public final int getId()
    {
        return classIndex;
    }
}
