/*
 * Tree node that carries a user object plus a checked flag, which is false unless the constructor
 * is given one; the flag is only stored here. The node's label is the user object's text, so the
 * user object must be non-null.
 */
package com.norvinor.mainlib.cell;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckTreeNode extends DefaultMutableTreeNode
{

    /* Members */

    private boolean flagged;

    /* Constructors */

    public CheckTreeNode(Object userObject)
    {
        super(userObject);
        flagged = false;
    }

    public CheckTreeNode(Object userObject, boolean flagged)
    {
        super(userObject);
        this.flagged = flagged;
    }

    /* Methods */

    public final boolean isChecked()
    {
        return flagged;
    }

    public final void setChecked(boolean flagged)
    {
        this.flagged = flagged;
    }

    public String toString()
    {
        return getUserObject().toString();
    }
}
