/*
 * Non-modal dialog that colors the objects picked for extraction by one measured feature, chosen
 * in a combo borrowed from the object layer's descriptor panel. colorObjects computes each
 * object's value and caches the objects in sortedObjects. applyColorMap then sorts them, runs the
 * values through a transfer function onto 256 palette slots and repaints the canvas. Sort order,
 * transfer and palette changes only rerun applyColorMap on that cache, while a feature change
 * recomputes the values. Closing goes through the owner's disposeDialog, and dispose detaches the
 * shared combo's listener and restores class colors.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.classif.ParameterRangeDialog;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.FeatureExtractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public final class ObjectColorDialog extends JDialog {
    /**
     * The position of each name is the index applyColorMap tests: 0 maps values directly, 1 takes
     * their natural log and 2 squares them.
     */
    public static final String[] transferFunctions = {"Linear", "Logarithmic",
                                                      "Exponential"};
    private ClassificationTabs owner;
    /**
     * Objects whose extraction is checked, each carrying its computed feature value; colorObjects
     * rebuilds it and applyColorMap replaces it with a sorted copy.
     */
    private Vector sortedObjects;
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private JButton closeButton = new JButton();
    private TitledBorder sortBorder;
    private TitledBorder colorBorder;
    private JComboBox transferCombo = new JComboBox();
    private JComboBox lutCombo = new JComboBox();
    private JLabel transferLabel = new JLabel();
    private JPanel northPanel = new JPanel();
    private JLabel lutLabel = new JLabel();
    private GridBagLayout colorLayout = new GridBagLayout();
    private Component spacer;
    private JLabel sortLabel = new JLabel();
    private JCheckBox ascendingCheck = new JCheckBox();
    private JPanel sortPanel = new JPanel();
    private GridBagLayout sortLayout = new GridBagLayout();
    private JLabel lutImageLabel = new JLabel();
    /**
     * Not created here but shared with the descriptor panel; adding it to sortPanel moves it into
     * this dialog, since a Swing component has only one parent.
     */
    private JComboBox objectCombo;
    private JPanel colorPanel = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    private JButton histogramButton = new JButton();
    /**
     * Kept in a field so dispose can remove this exact instance from the shared combo.
     */
    private ItemListener objectSelectionListener =  new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange()==ItemEvent.SELECTED)
                colorObjects();
        }
    };

    public ObjectColorDialog(ClassificationTabs par) {
        super(MainWindow.getInstance(), "Color all Objects", false);
        this.owner = par;
        // Must be set before initComponents, which registers a listener on this combo and lays it
        // out.
        this.objectCombo = par.getDocument().getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().getCombo();
        // Both combos are filled before initComponents attaches their item listeners, so filling
        // triggers no recoloring, and colorObjects can already read their selected indices.
        ComboBoxUtils.fill(lutCombo, ColorPalettes.paletteNames);
        ComboBoxUtils.fill(transferCombo, transferFunctions);
        try {
            this.initComponents();
            // Colors are applied once at construction so the dialog opens with a result; any
            // failure here is only printed and the dialog is still built.
            colorObjects();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private ObjectColorDialog() {
        try {
            this.initComponents();
            colorObjects();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Component initialization
     *
     */
    private void initComponents() {
        sortBorder = new TitledBorder("Sorting");
        colorBorder = new TitledBorder("Color");
        spacer = Box.createHorizontalStrut(8);

        mainPanel.setLayout(mainLayout);
        // The window's close button does nothing by itself; processWindowEvent turns it into
        // close(), so the owner decides how the dialog goes away.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        buttonPanel.setLayout(buttonLayout);
        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        transferCombo.setFont(AppFonts.getFont11());
        transferCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onTransferChanged(e);
            }
        });

        lutCombo.setFont(AppFonts.getFont11());
        lutCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onLutChanged(e);
            }
        });


        transferLabel.setText("Transfer function :");
        transferLabel.setFont(AppFonts.getFont11());
        northPanel.setLayout(northLayout);
        lutLabel.setText("LUT :");
        lutLabel.setFont(AppFonts.getFont11());
        sortLabel.setFont(AppFonts.getFont11());
        sortLabel.setText("Sort by :");
        ascendingCheck.setFont(AppFonts.getFont11());
        ascendingCheck.setSelected(true);
        ascendingCheck.setText("Ascending");
        ascendingCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSortOrderChanged();
            }
        });

        sortPanel.setLayout(sortLayout);
        sortPanel.setBorder(sortBorder);
        objectCombo.addItemListener(objectSelectionListener);
        colorPanel.setLayout(colorLayout);
        colorPanel.setBorder(colorBorder);
        histogramButton.setFont(AppFonts.getFont11());
        histogramButton.setText("Histogram");
        histogramButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHistogram();
            }

        });
        this.getContentPane().add(mainPanel);

        // Buttons sit at the bottom; northPanel stacks the sorting panel above the color panel.
        mainPanel.add(buttonPanel,  BorderLayout.SOUTH);
        buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 15, 10, 25), 0, 0));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        sortPanel.add(objectCombo,   new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        sortPanel.add(sortLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        sortPanel.add(ascendingCheck, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 0), 1, 0));
        sortPanel.add(histogramButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 15, 5, 15), 0, 0));
        northPanel.add(colorPanel,  BorderLayout.CENTER);
        northPanel.add(sortPanel, BorderLayout.NORTH);


        colorPanel.add(lutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        colorPanel.add(lutCombo, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        colorPanel.add(lutImageLabel, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 2), 0, 0));
        colorPanel.add(transferLabel, new GridBagConstraints(0, 2, 2, 1, 0.0
            , 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 0), 0, 0));
        colorPanel.add(transferCombo,  new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 2), 0, 0));
        // This strut takes all extra space (weights 1.0), so the other cells stay packed toward
        // the top-left.
        colorPanel.add(spacer, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing is handed to the owner, while super still runs so other window listeners receive
        // the event.
        if (e.getID()==WindowEvent.WINDOW_CLOSING) {
           this.close();
        }
        super.processWindowEvent(e);
    }

    protected void finalize()  throws Throwable {
        this.owner = null;
        this.sortedObjects = null;
        this.objectCombo = null;
        super.finalize();
    }

    /**
     * The listener must come off the shared combo, or feature changes would keep recoloring
     * through a dispatched dialog and keep it reachable. Class colors are then reapplied,
     * replacing the feature colors.
     */
    public void dispose() {
        this.objectCombo.removeItemListener(objectSelectionListener);
        ClassificationTabs.applyClassColors(owner.getDocument());
        super.dispose();
    }
/**
 * Dialog exit.
 *
 */
    void close() {
        // Exit is delegated to the owner rather than disposing the dialog here.
        this.owner.disposeDialog();
    }

    /**
     * Colorize objects according to selected feature
     *
     */
    private void colorObjects() {
        ImageViewPanel viewPanel = this.owner.getDocument().getDisplayPanel();

        List obs = this.owner.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        // Values are computed with a fixed calibration whose unit is "pix", not the document's
        // calibration.
        Calibration c = new Calibration(1.0, false, 0, 0, false, 0, "pix");

        // The combo position is passed directly to getFeature as the feature index.
        int index = this.objectCombo.getSelectedIndex();


        this.sortedObjects = new Vector(obs.size());
        DrawnObject ob;
        for(int i=0; i<obs.size(); i++) {
            ob = (DrawnObject)obs.get(i);
            // Unchecked objects are skipped, keeping their old value and paint.
            if (viewPanel.isObjectExtractChecked(ob.getIndex())) {
                ob.setValue(new FeatureExtractor(ob, c).getFeature(index));
                this.sortedObjects.addElement(ob);
            }
        }
        this.sortedObjects.trimToSize();
        this.applyColorMap();
    }

    /**
     * Color map assigning.
     *
     */
    private void applyColorMap() {
        // With fewer than two objects nothing is recolored and the LUT preview is not drawn.
        if (sortedObjects == null || sortedObjects.size() < 2)
            return;
        // The min and max come from the two ends of the sorted array. When sorting descending the
        // first element is the largest, so inc turns negative and the palette runs reversed.
        Object[] arr = sortedObjects.toArray();
        if (this.ascendingCheck.isSelected())
            Arrays.sort(arr, new ValueAscComparator());
        else
            Arrays.sort(arr, new ValueDescComparator());
        int transIndex = this.transferCombo.getSelectedIndex();
        this.sortedObjects = new Vector(Arrays.asList(arr));
        double[] minmax = new double[2];
        minmax[0] = ((DrawnObject)sortedObjects.firstElement()).getValue().doubleValue();
        minmax[1] = ((DrawnObject)sortedObjects.lastElement()).getValue().doubleValue();
        double d;

        if (transIndex == 1) {
            // Logarithmic
            minmax[0] = Math.log(minmax[0]);
            minmax[1] = Math.log(minmax[1]);
        }
        else if (transIndex == 2) {
            // Exponential
            minmax[0] *= minmax[0];
            minmax[1] *= minmax[1];
        }
        // Example, ascending values 0..10: inc = 10/256 = 0.0390625. Value 5 gives 5/inc - 0.5 =
        // 127.5, so slot 127; value 10 gives 255.5, so 255; value 0 gives -0.5, truncated to 0.
        // Descending 10..0 gives minmax {10, 0} and a negative inc, so 10 lands on slot 0 and 0 on
        // 255.
        double inc = (minmax[1] - minmax[0])/256.0;
        DrawnObject ob;
        Color[] colors = ColorPalettes.getPalette(this.lutCombo.getSelectedIndex());

        // An index outside the palette throws, and the empty catch leaves that object's paint
        // unchanged. If all values are equal, inc is 0 and 0/0.0 is NaN, so the int cast yields 0
        // and every object gets colors[0].
        for (int i=0; i<sortedObjects.size(); i++) {
            try {
                d = ((DrawnObject)sortedObjects.elementAt(i)).getValue().doubleValue();
                if (transIndex == 1) {
                    // Logarithmic
                    d = Math.log(d);
                }
                else if (transIndex == 2) {
                    // Exponential
                    d*=d;
                }
                int colorIndex = (int)((d-minmax[0])/inc - 0.5);

                ob = (DrawnObject)sortedObjects.elementAt(i);
                ob.setPaint(new Color(colors[colorIndex].getRGB()));
            }
            catch(Exception ex) {
            }
        }
        // The preview is 256 by 30 pixels, with one 1-pixel-wide column per palette entry.
        BufferedImage img = new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();

        for (int i=0; i<colors.length; i++) {
            g.setPaint(colors[i]);
            g.fillRect(i, 0, 1, 30);
        }
        this.lutImageLabel.setIcon(new ImageIcon(img));
        this.owner.getDocument().getCanvas().repaint();
        // Refreshes the document's popup table, if it has one, after the recoloring.
        if (this.owner.getDocument().hasPopup()) this.owner.getDocument().getPopup().updateTable();
    }

    /**
     * Apply color mapping upon order changed.
     *
     */
    void onSortOrderChanged() {
        // Only re-sorts and recolors the cached objects; values are not recomputed.
        this.applyColorMap();
    }

    /**
     * Color mapping triggered upon transfer function change.
     *
     */
    void onTransferChanged(ItemEvent e) {
        // A combo change fires DESELECTED for the old item and SELECTED for the new one; filtering
        // on SELECTED recolors once per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
            this.applyColorMap();
    }

    /**
     * Display histogram of the object values.
     *
     */
    void showHistogram() {
        List objects = this.owner.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        ImageViewPanel viewPanel = this.owner.getDocument().getDisplayPanel();
        // Values are computed afresh for the same feature index, object list and display panel,
        // not taken from sortedObjects.
        Object[] arr = ParameterRangeDialog.computeValues(objectCombo.getSelectedIndex(), objects, viewPanel).toArray();
        String title = "Histogram of " + objectCombo.getSelectedItem().toString();
        HistogramDialog dialog = new HistogramDialog(title, arr);

        SwingUtils.showDialog(dialog);
    }

    void onLutChanged(ItemEvent e) {
        // Same SELECTED filter as onTransferChanged, so a palette change recolors once.
        if (e.getStateChange() == ItemEvent.SELECTED)
            this.applyColorMap();
    }
}
