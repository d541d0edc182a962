/*
 * Shows a modal dialog that lists the project's secondary marker classes that have object
 * extraction enabled and at least one learning object, each as a check node the user toggles by
 * clicking. On OK, it collects the checked or unchecked class labels, keyed by id, and passes them
 * to the ClassificationDialog. In modes 0 and 1 it also passes a list holding the chosen method
 * index and, for k-nearest neighbor, the k value. OK, Cancel and closing the window all end in
 * releaseResources, which clears the tree and disposes the dialog.
 */
package com.norvinor.classif;

import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.drawing.DrawnObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Dialog window for selecting the classes and the method of a classification.
 */
public final class ClassUtils extends javax.swing.JDialog {
    
    /**
     * The combo box index of these entries is what the OK handler sends: 0 for nearest neighbor, 1
     * for k-nearest neighbor, which also adds the spinner value.
     */
    private static String[] METHOD_OPTIONS = {
        "Nearest neighbor",
        "k-nearest neighbor"
    };
    // gui modul
    private JPanel contentPanel = new JPanel();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Receives each CheckTreeNode added by populateTree and is used only to size the result table
     * in collectSelected.
     */
    private ArrayList selectableNodes = new ArrayList();
    private CheckTree classTree = new CheckTree();
    private ClassificationDialog resultHandler;
    /**
     * Decides what OK does: 0 sends the unchecked classes to classifyAdded, 1 sends the checked
     * classes to trainClassifier, and 2 sends the checked classes to classifyObjects with no
     * method data; any other value sends nothing but still closes the dialog.
     */
    private int mode;
    private JLabel infoLabel = new JLabel();
    private JLabel hintLabel = new JLabel();
    private JScrollPane scrollPane = new JScrollPane();
    private JButton cancelButton = new JButton();
    private JPanel methodPanel = new JPanel();
    private JLabel methodLabel = new JLabel();
    private JComboBox methodCombo = new JComboBox();
    private JSpinner kSpinner = new JSpinner();
    private JLabel kLabel = new JLabel();
    private FlowLayout flowLayout = new FlowLayout();
    
    
    
    
    /**
     * Dialog window constructor.
     *
     * @param resultHandler ClassificationDialog - the dialog which receives
     * the selected classes.
     * @param mode int - 0, 1 or 2; in mode 2 the objects of the selected
     * classes are added to the learning objects.
     * @param title the title of the dialog.
     */
    public ClassUtils(ClassificationDialog resultHandler, int mode, String title) {
        super( MainWindow.getInstance(), title, true);
        this.resultHandler = resultHandler;
        this.mode = mode;
        this.infoLabel.setText("Apply the classification to the selected classes.");
        this.hintLabel.setText("");
        // Mode 1 has no case, so it keeps the default info text, the empty hint and the visible
        // method panel.
        switch (mode) {
            case 0:
                this.hintLabel.setText("(The unselected classes are the learning objects)");
                break;
            case 2:
                this.methodPanel.setVisible(false);
                this.infoLabel.setText("The objects form the selected classes are added to the learning objects. ");
                break;
        }
        // jbInit must run before populateTree so the tree is placed in the scroll pane before its
        // model is set, and pack runs last so the size fits the filled tree; on an exception the
        // trace is printed and the dialog stays half built.
        try {
            jbInit();
            populateTree();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    
    /**
     * When the window closing - releasing the resources.
     *
     * @param event WindowEvent
     */
    @Override
    protected void processWindowEvent(WindowEvent event) {
        // The close operation is DO_NOTHING_ON_CLOSE, so without this check the window's close
        // button would never dispose the dialog.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            releaseResources();
        }
        super.processWindowEvent(event);
    }
    
    
    
    
    /**
     * Clearing after dialog window.
     */
    private void releaseResources() {
        // After this the tree is null, so collectSelected must never run afterwards; the OK
        // handler therefore calls this only after the result handler returns.
        this.selectableNodes = null;
        this.classTree = null;
        this.dispose();
    }
    
    
    
    
    /**
     * Populates the tree with the available marker classes at the given image
     * view panel. Omits those classes where according to the project settings
     * should not to extract the objects.
     */
    private void populateTree() {
        ImageViewPanel imageView = this.resultHandler.getApplication().getDocument().getDisplayPanel();
        List lrnObjects = this.resultHandler.getApplication().getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        ArrayList projectClasses = this.resultHandler.getApplication().getDocument().getSecondaryMarkers();
        DefaultMutableTreeNode classRoot = new DefaultMutableTreeNode( "Available Classes");
        for (int i = 0; i < projectClasses.size(); i++) {
            ClassLabel classLabel = (ClassLabel) projectClasses.get( i);
            // only the extracted classes having learning objects
            if (   !imageView.isObjectExtractChecked( classLabel.getId())
                || !containsClassId( lrnObjects, classLabel.getId())) {
                continue;
            }
            CheckTreeNode labelNode = new CheckTreeNode( classLabel);
            this.selectableNodes.add( labelNode);
            classRoot.add( labelNode);
        }
        // With asksAllowsChildren false, each class node with no children is shown as a leaf.
        DefaultTreeModel model = new DefaultTreeModel( classRoot, false);
        this.classTree.setModel( model);
    }
    
    
    
    
    /**
     * Tests whether any of the learning objects belongs to the given class.
     *
     * @param learningObjects the learning objects
     * @param classId the class id
     *
     * @return true if an object with the class id is found
     */
    public static boolean containsClassId(List learningObjects, int classId) {
        // A linear scan that compares each object's getIndex with the class id; an empty list
        // gives false.
        for (int i = 0; i < learningObjects.size(); i++) {
            DrawnObject obj = (DrawnObject) learningObjects.get( i);
            if (obj.getIndex() == classId) {
                return true;
            }
        }
        return false;
    }
    
    
    
    
    /**
     * Collects the checked or the unchecked nodes from the object extract tree.
     * <br><br>The result contains the ClassLabel objects by their ids.
     *
     * @param switchSelection When true, gathers the nodes in unchecked state,
     * else the nodes in checked state.
     *
     * @return Hashtable
     */
    private Hashtable collectSelected(boolean switchSelection) {
        // Keys are Integer class ids, so two nodes sharing an id leave only the later label in the
        // table.
        Hashtable hashTable = new Hashtable( this.selectableNodes.size());
        // Only the root's direct children are read, which matches the flat tree that populateTree
        // builds.
        Enumeration nodes = this.classTree.getRootNode().children();
        // goes through on nodes in the tree
        while (nodes.hasMoreElements()) {
            CheckTreeNode node = (CheckTreeNode) nodes.nextElement();
            if (switchSelection) {
                // in unchecked state
                if (!node.isChecked()) {
                    ClassLabel classLabel = (ClassLabel) node.getUserObject();
                    hashTable.put( new Integer( classLabel.getId()), classLabel);
                }
            } else {
                // in checked state
                if (node.isChecked()) {
                    ClassLabel classLabel = (ClassLabel) node.getUserObject();
                    hashTable.put( new Integer( classLabel.getId()), classLabel);
                }
            }
        }
        return hashTable;
    }
    
    
    
    
    /**
     * GUI inicializator.
     *
     * @throws Exception when the initialization fails.
     */
    private void jbInit() throws Exception {
        // Closing the window is handled in processWindowEvent, which releases resources itself.
        this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
        ComboBoxUtils.fill( this.methodCombo, METHOD_OPTIONS);
        // k-nearest neighbor
        this.methodCombo.setSelectedIndex( 1);
        
        SwingUtils.initSpinner( this.kSpinner, 10, 1, 500, 1);
        this.contentPanel.setLayout( this.borderLayout);
        this.okButton.setText( "OK");
        this.okButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (mode == 2) {
                    resultHandler.classifyObjects( collectSelected( false));
                } else {
                    // The list holds the method index and, for k-nearest neighbor, the k value;
                    // for example, k-nearest neighbor with the spinner at 7 gives [1, 7], and
                    // nearest neighbor gives [0].
                    ArrayList classifierInfo = new ArrayList();
                    int selectedMethod = methodCombo.getSelectedIndex();
                    classifierInfo.add( new Integer( selectedMethod));
                    // knn classifier
                    if (selectedMethod == 1) {
                        // The cast assumes the spinner model yields Integer values.
                        classifierInfo.add( (Integer) kSpinner.getValue());
                    }
                    if (mode == 0) {
                        // Mode 0 passes the unchecked classes, which the hint label calls the
                        // learning objects.
                        resultHandler.classifyAdded( collectSelected( true),
                                classifierInfo);
                    } else if (mode == 1) {
                        resultHandler.trainClassifier( collectSelected( false),
                                classifierInfo);
                    }
                }
                // This runs after the callback because collectSelected needs the tree that
                // releaseResources clears.
                releaseResources();
            }
        });
        this.buttonPanel.setLayout( this.gridBagLayout);
        this.infoLabel.setFont( AppFonts.getFont11());
        this.hintLabel.setFont( AppFonts.getFont11());
        this.cancelButton.setText( "Cancel");
        this.cancelButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                releaseResources();
            }
        });
        this.methodLabel.setText( "Method:");
        this.methodCombo.addItemListener( new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires a DESELECTED event for the old item and a SELECTED
                // event for the new one, so only the second is handled.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                // The k label and spinner are shown only while k-nearest neighbor is selected. The
                // initial setSelectedIndex(1) runs before this listener is added, so both start
                // visible.
                boolean enabledKSpin = (methodCombo.getSelectedIndex() == 1);
                kSpinner.setVisible( enabledKSpin);
                kLabel.setVisible( enabledKSpin);
            }
        });
        this.kLabel.setText( "k:");
        this.scrollPane.setPreferredSize( new Dimension( 150, 150));
        this.methodPanel.setLayout( flowLayout);
        this.flowLayout.setAlignment( FlowLayout.LEFT);
        this.contentPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        this.getContentPane().add( contentPanel);
        // The tree becomes the scroll pane's view, and the 150 by 150 preferred size set above
        // bounds the list area.
        this.scrollPane.getViewport().add( this.classTree);
        contentPanel.add( buttonPanel, BorderLayout.SOUTH);
        contentPanel.add( scrollPane, BorderLayout.CENTER);
        contentPanel.add( methodPanel, BorderLayout.NORTH);
        methodPanel.add( methodLabel);
        methodPanel.add( methodCombo);
        methodPanel.add( kLabel);
        methodPanel.add( kSpinner);
        
        // The button panel grid has the info label in row 0, the hint in row 1, and OK with Cancel
        // in row 2. OK's weightx of 1.0 with EAST anchoring pushes both buttons to the right edge.
        buttonPanel.add( okButton,
                new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE
                , new Insets( 15, 20, 5, 0), 0, 0));
        
        buttonPanel.add( cancelButton,
                new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE
                ,new Insets( 15, 20, 5, 10), 0, 0));

        buttonPanel.add( hintLabel,
                new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE
                , new Insets( 0, 0, 0, 0), 0, 0));
        
        buttonPanel.add( infoLabel,
                new GridBagConstraints( 0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE
                , new Insets( 0, 0, 0, 0), 0, 0));
        
        // A release anywhere on a node's row toggles its check state, not only a release on a
        // checkbox.
        this.classTree.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                CheckTree tree = (CheckTree) e.getSource();
                int x = e.getX();
                int y = e.getY();
                TreePath path = tree.getPathForLocation( x, y);
                CheckTreeNode treeNode = null;
                // A release over empty space gives a null path. The root is a plain
                // DefaultMutableTreeNode, so clicking it fails the instanceof test and changes
                // nothing.
                if (path != null) {
                    Object node = path.getLastPathComponent();
                    if (node instanceof CheckTreeNode) {
                        treeNode = (CheckTreeNode) node;
                        treeNode.setChecked( !treeNode.isChecked());
                        // The check state is changed directly on the node, so the tree is asked to
                        // refresh that node after the change.
                        tree.refreshNode( treeNode);
                    }
                }
            }
        });
    }
}
