/*
 * A JTree of check-box rows whose static helpers keep parent states consistent: a parent is
 * checked exactly when all of its CheckTreeNode children are. Clicks are handled only once a
 * preference panel is attached. A click toggles the node, copies the new state down its subtree,
 * recomputes its ancestors and then marks the panel dirty. loadSelection fills the nodes from the
 * measure selection stored in the preferences, and getSelection reads the states back into an
 * array indexed the same way.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.config.PreferencePanel;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree whose CheckTreeNode rows are drawn with a check box. The root is hidden. Once a
 * preference page is attached, a click on a row toggles the node and its subtree and marks the
 * page dirty; other users handle the clicks themselves.
 */
public class CheckTree extends JTree
{
    /**
     * This stays null until setPreferencePanel is called; while it is null, the mouse listener
     * ignores every click.
     */
    private PreferencePanel preferencePanel;

    public CheckTree()
    {
        // The root is a plain node rather than a CheckTreeNode, so walking up through the parents
        // always stops just below it.
        super(new DefaultTreeModel(new DefaultMutableTreeNode("root")));
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (preferencePanel == null || path == null
                        || !(path.getLastPathComponent() instanceof CheckTreeNode)) {
                    return;
                }
                CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
                // The order matters: the node is toggled first, its descendants copy its new
                // state, and only then are its ancestors recomputed, so that they see the final
                // children. Otherwise a parent could stay checked after one of its children was
                // unchecked.
                node.setChecked(!node.isChecked());
                setSubtreeChecked(node.children(), node.isChecked());
                updateParentState(node);
                refreshNode(node);
                preferencePanel.setDirty(true);
            }
        });
    }

    public final void setPreferencePanel(PreferencePanel panel)
    {
        preferencePanel = panel;
    }

    public final DefaultMutableTreeNode getRootNode()
    {
        return (DefaultMutableTreeNode) getModel().getRoot();
    }

    public final JTree getTree()
    {
        return this;
    }

    /** Redraws a node whose check state changed. */
    public final void refreshNode(TreeNode node)
    {
        ((DefaultTreeModel) getModel()).nodeChanged(node);
        repaint();
    }

    /** The check state of each node; a missing node counts as unchecked. */
    public static boolean[] getSelection(CheckTreeNode[] nodes)
    {
        // A null entry reads as false, so the array always has the same length and indices as the
        // nodes.
        boolean[] selection = new boolean[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            selection[i] = nodes[i] != null && nodes[i].isChecked();
        }
        return selection;
    }

    /** Checks the nodes from the measure selection the preferences hold for the given type. */
    public static void loadSelection(CheckTreeNode[] nodes, ViewerPreferences prefs, MeasureType type)
    {
        // Any type other than the three named ones, including null, falls through to the object
        // selection.
        boolean[] selection = type == MeasureType.NOTE ? prefs.getNoteSelectMeasures()
                : type == MeasureType.MEASURE1D ? prefs.getMeasure1dSelectMeasures()
                : type == MeasureType.MEASURE2D ? prefs.getMeasure2dSelectMeasures()
                : prefs.getObjSelectMeasures();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                // A null array, or one shorter than the nodes, leaves the extra nodes unchecked;
                // for example, a selection of length 2 with 4 nodes leaves nodes 2 and 3
                // unchecked.
                nodes[i].setChecked(selection != null && i < selection.length && selection[i]);
            }
        }
        // Parents are recomputed only after every node has its state, so each ancestor reads the
        // final states of its children.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                updateParentState(nodes[i]);
            }
        }
    }

    /** Gives every inner check node the state of its children. */
    public static void syncSelection(DefaultMutableTreeNode root)
    {
        // In postorder, children come before their parents, so nested inner nodes are settled
        // before their own parent checks them.
        Enumeration nodes = root.postorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            if (node instanceof CheckTreeNode && ((CheckTreeNode) node).getChildCount() > 0) {
                ((CheckTreeNode) node).setChecked(allChecked((CheckTreeNode) node));
            }
        }
    }

    /** Expands every row so the check states are shown, and redraws the tree. */
    public static void updateTree(JTree tree)
    {
        // getRowCount is read again on each pass and grows as rows are expanded, so rows revealed
        // during the loop are also expanded.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        tree.repaint();
    }

    public static void setSubtreeChecked(Enumeration children, boolean checked)
    {
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            // Only CheckTreeNode children are set and descended into; any other child and
            // everything below it is skipped.
            if (child instanceof CheckTreeNode) {
                ((CheckTreeNode) child).setChecked(checked);
                setSubtreeChecked(((CheckTreeNode) child).children(), checked);
            }
        }
    }

    /** A parent is checked when all of its children are; this is carried up to the root. */
    public static void updateParentState(CheckTreeNode node)
    {
        TreeNode parent = node.getParent();
        // The loop stops at the first ancestor that is not a CheckTreeNode, which is at the latest
        // the hidden root.
        while (parent instanceof CheckTreeNode) {
            ((CheckTreeNode) parent).setChecked(allChecked((CheckTreeNode) parent));
            parent = parent.getParent();
        }
    }

    private static boolean allChecked(CheckTreeNode parent)
    {
        for (int i = 0; i < parent.getChildCount(); i++) {
            TreeNode child = parent.getChildAt(i);
            // Children that are not CheckTreeNode instances are ignored, and a node with no
            // children counts as all checked.
            if (child instanceof CheckTreeNode && !((CheckTreeNode) child).isChecked()) {
                return false;
            }
        }
        return true;
    }

    private static final class CheckRenderer extends DefaultTreeCellRenderer
    {
        private final JCheckBox checkBox = new JCheckBox();

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean focused)
        {
            Component label = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
            if (!(value instanceof CheckTreeNode)) {
                return label;
            }
            // The text comes from the label that the superclass has just set up for this value, so
            // the check box shows the same text the tree would show.
            checkBox.setText(getText());
            checkBox.setSelected(((CheckTreeNode) value).isChecked());
            checkBox.setFont(tree.getFont());
            // The box is opaque only for selected rows, so the selection background appears only
            // on those rows.
            checkBox.setOpaque(selected);
            checkBox.setBackground(getBackgroundSelectionColor());
            checkBox.setForeground(selected ? getTextSelectionColor() : getTextNonSelectionColor());
            checkBox.setEnabled(tree.isEnabled());
            return checkBox;
        }
    }
}
