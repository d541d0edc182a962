package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Parent window of tree-type dialogs. This is a multi-paned dialog that
 * allows the user to navigate through the different options available for a dialog.
 * Options or parameters are registered into a tree (hierarchy) of panels; selecting a
 * node displays its panel.
 */
abstract public class ObjectTreeDialog extends JDialog
{
    private PipelineStep currentPanel = null;
    protected DefaultMutableTreeNode root;

    /**
     * Creates an ObjectTreeDialog object. The public constructor of a subclass calls this
     * function passing parameters used to set up different properties of the dialog.
     * 
     * @param frm
     *            Reference to the parent window.
     * @param pTitle
     *            Title of the displayed window.
     * @param pModal
     *            Boolean value set to specify if the window is modal or not.
     * @param okStr
     *            Message string that will be displayed in the confirmation button of the dialog.
     * @param okTip
     *            Message string that will be used as a tool tip for the confirmation button of the
     *            dialog.
     * @param cancelStr
     *            Message string that will be displayed in the cancel button of the dialog.
     * @param cancelTip
     *            Message string that will be used as a tool tip for the cancel button of the
     *            dialog.
     * @param d
     *            The size for tree elements panels (reserved size).
     */
    public ObjectTreeDialog(Frame frm, String pTitle, boolean pModal, String okStr, String okTip,
            String cancelStr, String cancelTip, Dimension d)
    {
        // Subclasses must add nodes under root and then call populateTree; the constructor builds
        // only the frame around the tree.
        super(frm, pTitle, pModal);

        // Create the root node of the tree model used in the interface
        this.root = new DefaultMutableTreeNode("root");

        try
        {
            // Initialize panels with parameters
            okButton.setText(okStr);
            // okTip and cancelTip must not be null; an empty string means no tool tip.
            if (okTip.equals("") == false)
                okButton.setToolTipText(okTip);
            cancelButton.setText(cancelStr);
            if (cancelTip.equals("") == false)
                cancelButton.setToolTipText(cancelTip);

            // Reserve a size for tree elements panels
            panelScroll.setPreferredSize(d);

            // Set parameters of the dialog window
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            centerPanel.setLayout(contentLayout);
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onOk();
                }
            });
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onCancel();
                }
            });
            mainPanel.setLayout(mainLayout);

            panelScroll.getViewport().setBackground(new Color(147, 182, 210));
            panelScroll.setAutoscrolls(false);
            bottomPanel.setLayout(bottomLayout);

            // Reorganize the different panels in the dialog window
            getContentPane().add(mainPanel, null);
            mainPanel.add(centerPanel, BorderLayout.CENTER);
            centerPanel.add(panelScroll, BorderLayout.CENTER);
            mainPanel.add(bottomPanel, BorderLayout.SOUTH);
            // getHelpTopic is abstract and is called during the superclass constructor, so
            // subclass fields are not yet initialised when it runs.
            bottomPanel.add(SwingUtils.createHelpButton(this.getHelpTopic(), true, this),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(10, 15, 10, 0), 0, 0));
            bottomPanel.add(okButton, new GridBagConstraints(2, 0, 1, 2, 1.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 10, 10),
                    0, 0));
            bottomPanel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 15),
                    0, 0));
            mainPanel.add(treeScroll, BorderLayout.WEST);
            treeScroll.getViewport().add(tree);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Processes the window event. A WINDOW_CLOSING event calls back onCancel before the
     * event is passed to the parent implementation.
     */
    @Override
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            onCancel();

        super.processWindowEvent(e);
    }

    /**
     * Cleanup method: releases the references held by the dialog.
     */
    @Override
    protected void finalize() throws Throwable
    {
        currentPanel = null;
        root = null;
        super.finalize();
    }

    //
    // INTERNAL METHODS TO COMMUNICATE WITH ABSTRACT IMPLEMENTATION
    //

    /**
     * Select the first row in the tree dialog.
     */
    public final void selectFirstRow()
    {
        if (root.getChildCount() > 0)
        {
            // Selects the first row in the tree dialog
            tree.setSelectionRow(0);
        }
    }

    /**
     * Returns the element panel displayed and currently selected in the tree of options.
     * 
     * @return A PipelineStep pointer set to the current selected element panel.
     */
    public final PipelineStep getCurrentPanel()
    {
        Component c = null;

        try
        {
            // An empty viewport throws here; that case and a view that is not a PipelineStep both
            // return null.
            c = panelScroll.getViewport().getComponent(0);
        }
        catch (Exception e)
        {
        }

        if (c instanceof PipelineStep)
            return (PipelineStep) c;
        else
            return null;
    }

    /**
     * Creates the tree object with the nodes located under "root".
     */
    protected final void populateTree()
    {
        DefaultMutableTreeNode cNode;
        DefaultMutableTreeNode rNode;

        // Only the first level is expanded: each top-level step's getChildren are added as leaf
        // nodes, and nothing deeper is walked.
        Enumeration e = root.children();
        while (e.hasMoreElements() == true)
        {
            // Get reference to the root node
            rNode = (DefaultMutableTreeNode) e.nextElement();
            PipelineStep elRoot = null;
            PipelineStep[] childs = null;

            if (rNode.getUserObject() instanceof PipelineStep)
            {
                elRoot = (PipelineStep) rNode.getUserObject();
                childs = elRoot.getChildren();
            }

            if (childs != null)
            {
                for (int i = 0; i < childs.length; i++)
                {
                    cNode = new DefaultMutableTreeNode(childs[i]);
                    rNode.add(cNode);
                }
            }
        }

        // Second, create the tree with all the nodes
        DefaultTreeModel treeModel = new DefaultTreeModel(root, false);
        tree.setTreeModel(treeModel);
        // Each call adds another listener, so this method should run once per dialog.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public final void valueChanged(TreeSelectionEvent e) {
                if (e.getNewLeadSelectionPath() != null)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();

                    if (node.getUserObject() instanceof PipelineStep)
                    {
                        PipelineStep elStep = (PipelineStep) node.getUserObject();

                        if (elStep != null)
                        {
                            // The panels refresh themselves in onHide (summary, preview), so the
                            // shown panel gets onHide and the last one displayed onShow
                            if (currentPanel != null)
                                currentPanel.onShow();

                            currentPanel = elStep;
                            currentPanel.onHide();
                            panelScroll.setViewportView(currentPanel);
                        }
                    }
                }
            }
        });

        Dimension tSize = tree.getPreferredSize().getSize();
        // 5 pixels of slack are added to the tree width, for example 140 becomes 145.
        tSize.width += 5;
        treeScroll.setPreferredSize(tSize);
    }

    /**
     * Calls cleanup on every top-level panel of the tree, ignoring any failure.
     */
    public final void saveAllPanels()
    {
        DefaultMutableTreeNode rNode;
        Object p = null;

        Enumeration e = root.children();
        while (e.hasMoreElements() == true)
        {
            // Get reference to the root node
            rNode = (DefaultMutableTreeNode) e.nextElement();

            // Only top-level panels are cleaned up; child panels added by populateTree are not
            // visited.
            if ((p = rNode.getUserObject()) instanceof PipelineStep)
            {
                try
                {
                    ((PipelineStep) p).cleanup();
                }
                catch (Exception e1)
                {
                }
            }
        }
    }

    /**
     * Abstract implementation of the OK button action. This method is
     * implemented in all subclasses as needed.
     */
    public abstract void onOk();

    /**
     * Abstract implementation of the CANCEL button action. This method is
     * implemented in all subclasses as needed.
     */
    public abstract void onCancel();

    /**
     * Interface method required to get the topic ID for the help file.
     * 
     * @return Topic ID string for the help file.
     */
    public abstract String getHelpTopic();

    //
    // INTERFACE METHODS
    //

    /**
     * Expands the first row (the argument is not used).
     */
    public final void expandFirstRow(int rowToDisplay)
    {
        tree.expandRow(0);
    }

    // GUI ELEMENTS

    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JButton cancelButton = new JButton();
    private BorderLayout contentLayout = new BorderLayout();
    private IconTree tree = new IconTree();
    private JPanel bottomPanel = new JPanel();
    private JButton okButton = new JButton();
    private JPanel centerPanel = new JPanel();
    private JScrollPane panelScroll = new JScrollPane();
    private GridBagLayout bottomLayout = new GridBagLayout();
    private JScrollPane treeScroll = new JScrollPane();
}
