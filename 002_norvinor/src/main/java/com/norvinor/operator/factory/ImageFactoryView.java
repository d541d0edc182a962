/*
 * Lets the user pick an image operation, its variant and its source images, runs it at once,
 * previews the result on the project canvas and can add that result to the image list. The source
 * and area combos belong to the application's viewer, so the constructor attaches the shared
 * itemListener to them and commit() has to detach it. Choosing an operation calls updateOperation,
 * which swaps in that operation's variant combo and calls runOperation. runOperation asks the
 * selected ImageFactoryOp to process the sources and stores what the canvas returns in
 * resultImage, which enables Add Image. During process an operation may add controls to the
 * parameters panel or open a dialog through setDialog.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.Committable;
import com.norvinor.mainlib.HelpManager;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.plugins.PluginsOp;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ImageFactoryView extends JPanel implements Committable {

    private ProjectFrame application;
    /**
     * Result of the last run after canvas processing. It is null when there is no result, when the
     * run failed, or when the operation returned source 1 itself. Its nullness drives the Add
     * Image button.
     */
    private PlanarImage resultImage = null;
    /**
     * Name proposed by the Add Image prompt, rebuilt on each run that gets a source 1 image.
     */
    private String imageName = "";
    private JPanel topPanel = new JPanel();
    private TitledBorder processBorder;
    private JPanel centerPanel = new JPanel();
    private TitledBorder sourceImageBorder;
    private TitledBorder parametersBorder;
    private GridBagLayout topLayout = new GridBagLayout();
    private JLabel typeLabel = new JLabel();
    private JComboBox source1Combo = new JComboBox();
    private JComboBox source2Combo = new JComboBox();
    private JComboBox paramsCombo = new JComboBox();
    private JComboBox operationCombo = new JComboBox();
    private JPanel sourcePanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout rootLayout = new BorderLayout();
    private BorderLayout centerLayout = new BorderLayout();
    private JButton imageListButton = new JButton();
    private GridBagLayout sourceLayout = new GridBagLayout();
    private FlowLayout buttonLayout = new FlowLayout();
    private JButton addImageButton = new JButton();
    private JButton helpButton = SwingUtils.createHelpButton(true, this);
    /**
     * Shared by the source, area and variant combos and by operation controls. It reacts only to
     * SELECTED events, so a selection change, which also fires a DESELECTED event, causes one run.
     * It passes true for the area combo so that an open dialog stays open.
     */
    private ItemListener itemListener = new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                runOperation(evt.getSource().equals(areaCombo));
            }
        }
    };
    private ActionListener refreshListener = new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            runOperation(false);
        }
    };
    /**
     * A slider reruns only once its drag has ended. Any other source reruns on every change.
     */
    private ChangeListener sliderListener = new javax.swing.event.ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
            if (!(evt.getSource() instanceof JSlider)
                    || !((JSlider) evt.getSource()).getValueIsAdjusting()) {
                runOperation(false);
            }
        }
    };
    /**
     * Dialog opened by the current operation. Every run not caused by an area change closes it,
     * and so does commit().
     */
    private JDialog dialog = null;
    private JLabel operationLabel = new JLabel();
    private JLabel source1Label = new JLabel();
    private JLabel source2Label = new JLabel();
    private JPanel parametersPanel = new JPanel();
    private BorderLayout parametersLayout = new BorderLayout();
    private JPanel refreshPanel = new JPanel();
    private JButton refreshButton = new JButton();
    private FlowLayout refreshLayout = new FlowLayout();
    private JLabel areaLabel = new JLabel();
    /**
     * Replaced in the constructor by the application's combo. Index 0 is treated as the whole
     * image.
     */
    private JComboBox areaCombo = new JComboBox();

    /** Constructeur du panneau.
     *  Registers the item listeners, fills the operation list and builds the UI.
     */
    public ImageFactoryView(ProjectFrame application) {
        this.application = application;

        try {
            // These are the viewer's own combos, not the placeholders from the field initializers.
            // Adding them to sourcePanel in buildUi moves them, since a Swing component has only
            // one parent.
            source1Combo = application.getViewerPanel().getLeftSourceCombo();
            source2Combo = application.getViewerPanel().getMiddleSourceCombo();
            source1Combo.addItemListener(itemListener);
            source2Combo.addItemListener(itemListener);
            areaCombo = application.getWholeImageCombo();
            areaCombo.addItemListener(itemListener);
            // The order of these calls is the order of the list. The first item added to the empty
            // combo becomes the selection that updateOperation reads below.
            operationCombo.addItem(new SegmentationOp(this));
            operationCombo.addItem(new ArithmeticOp(this));
            operationCombo.addItem(new LogicOp(this));
            operationCombo.addItem(new ClassicFilterOp(this));
            operationCombo.addItem(new NonlinearFilteringOp(this));
            operationCombo.addItem(new GradientFilterOp(this));
            operationCombo.addItem(new BinaryOp(this));
            operationCombo.addItem(new ColorSpaceOp(this));
            operationCombo.addItem(new PseudoColorOp(this));
            operationCombo.addItem(new ChannelOp(this));
            operationCombo.addItem(new MorphologyOp(this));
            operationCombo.addItem(new RasterizeDrawingsOp(this));
            operationCombo.addItem(new PluginsOp(this));

            // The operation combo's listener is attached only in buildUi, so the selection made
            // while the list was being filled did not trigger updateOperation. It is called once
            // here instead.
            buildUi();
            updateOperation();

        } catch (Exception exception) {
            // A failure is only printed and leaves the panel partly built.
            exception.printStackTrace();
        }
    }

    /** Constructeur vide.
     *  Builds only the panel.
     */
    public ImageFactoryView() {
        // Builds the layout only, with placeholder combos, no operations and no application.
        try {
            buildUi();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Construction des panneaux de l'interface.
     *
     */
    private void buildUi() {
        processBorder = new TitledBorder("Process");
        sourceImageBorder = new TitledBorder("Source Image");
        parametersBorder = new TitledBorder("Parameters");

        topPanel.setBorder(processBorder);
        topPanel.setLayout(topLayout);
        this.setLayout(rootLayout);
        // Shows 12 of the 13 operations before the list scrolls.
        operationCombo.setMaximumRowCount(12);
        operationCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    updateOperation();
                }
            }
        });
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Any failure, such as a missing selection, is swallowed, so the button then
                    // does nothing.
                    ImageFactoryOp op = (ImageFactoryOp) operationCombo.getSelectedItem();
                    HelpManager.showHelp(op.getHelpEntry());
                } catch (Exception exception) {
                }
            }
        });
        centerPanel.setLayout(centerLayout);
        typeLabel.setFont(AppFonts.getFont11());
        typeLabel.setText("Type :");
        addImageButton.setToolTipText("Add the image to the list");
        addImageButton.setText("Add Image");
        addImageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Passes the current result and proposed name. The button is enabled only while
                // resultImage is non-null.
                addImage(resultImage, addImageButton, imageName);
            }
        });
        imageListButton.setToolTipText("Remove or save images");
        imageListButton.setText("Image List");
        imageListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showImageList();
            }
        });
        sourcePanel.setLayout(sourceLayout);
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setHgap(25);
        buttonLayout.setVgap(7);
        operationLabel.setText("Operation :");
        source1Label.setText("Source 1 :");
        source2Label.setText("Source 2 :");
        sourcePanel.setBorder(sourceImageBorder);
        centerPanel.setBorder(null);
        parametersPanel.setBorder(parametersBorder);
        parametersPanel.setLayout(parametersLayout);
        refreshPanel.setLayout(refreshLayout);
        refreshLayout.setAlignment(FlowLayout.RIGHT);
        refreshLayout.setHgap(15);
        refreshLayout.setVgap(7);
        refreshButton.setText("Refresh");
        refreshButton.addActionListener(refreshListener);
        areaLabel.setText("Area :");
        refreshPanel.add(refreshButton);
        buttonPanel.add(imageListButton);
        buttonPanel.add(addImageButton);

        this.add(topPanel, BorderLayout.NORTH);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        topPanel.add(operationCombo, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
        topPanel.add(helpButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        topPanel.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        centerPanel.add(sourcePanel, BorderLayout.NORTH);
        centerPanel.add(parametersPanel, BorderLayout.CENTER);
        topPanel.add(operationLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 7, 0), 0, 0));
        // These constraints must match those in updateOperation, which removes paramsCombo and
        // re-adds it in the same cell.
        topPanel.add(paramsCombo, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 7, 5), 0, 0));
        // The area combo sits on row 2, below the two source rows.
        sourcePanel.add(areaCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 7, 5), 0, 0));
        sourcePanel.add(areaLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));
        sourcePanel.add(source1Combo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 5, 5), 0, 0));
        sourcePanel.add(source1Label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        sourcePanel.add(source2Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        sourcePanel.add(source2Combo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 5, 0), 0, 0));
    }

    /** Ferme le dialogue, enlève les listeners des listes d'images
     *  et réaffiche l'image du projet.
     *
     *  @return True
     */
    public final boolean commit() {
        // Order: close the dialog, stop the viewer's combos from rerunning this panel, then
        // replace the preview with the project image.
        closeDialog();
        source1Combo.removeItemListener(itemListener);
        source2Combo.removeItemListener(itemListener);
        areaCombo.removeItemListener(itemListener);
        application.getCanvas().setImage(application.getImage());
        return true;
    }

    /** Finalise the object and release used resources.
     *
     */
    @Override
    protected final void finalize() throws Throwable {
        // Drops the references to the application and to the viewer-owned combos.
        application = null;
        dialog = null;
        source1Combo = null;
        source2Combo = null;
        areaCombo = null;
        super.finalize();
    }

    /** Ferme la fenetre de dialogue du traitement.
     *
     */
    public final void closeDialog() {
        if (dialog != null) {
            dialog.dispose();
            // Clearing the field makes a repeated call a no-op and makes getDialog report that no
            // dialog is open.
            dialog = null;
        }
    }

    /** Fournit le ProjectFrame utilisé par le composant.
     *
     *  @return Le ProjectFrame utilisé par le composant.
     */
    public final ProjectFrame getApplication() {
        return application;
    }

    /** Fournit le conteneur de l'interface de paramétrage du traitement.
     *
     * @return Le JPanel contenant l'interface de paramétrage
     */
    public final JPanel getParametersPanel() {
        return parametersPanel;
    }

    /** Fournit le conteneur du bouton Refresh.
     *
     * @return Le JPanel contenant le bouton Refresh.
     */
    public final JPanel getRefreshPanel() {
        return refreshPanel;
    }

    /** Fournit le dialogue du traitement.
     *
     * @return Le dialogue du traitement.
     */
    public final JDialog getDialog() {
        return dialog;
    }

    /**
     * These listener getters let operations wire their own controls so that a change reruns the
     * current operation.
     */
    public final ItemListener getItemListener() {
        return itemListener;
    }

    public final ChangeListener getSliderListener() {
        return sliderListener;
    }

    public final ActionListener getRefreshListener() {
        return refreshListener;
    }

    /** Appelé quand une opération est sélectionnée.
     *  Remplit le JComboBox des filtres et réinitialise
     *  la JCombobox.
     */
    private void updateOperation() {
        // The listener is removed first, so resetting the new combo to variant 0 and re-adding it
        // fire no run. It is attached again only after the single explicit runOperation. Each
        // operation keeps its own combo, so reselecting an operation also resets it to variant 0.
        ImageFactoryOp op = (ImageFactoryOp) operationCombo.getSelectedItem();
        parametersPanel.removeAll();
        paramsCombo.removeItemListener(itemListener);
        topPanel.remove(paramsCombo);
        paramsCombo = op.getJComboBoxOpList();
        paramsCombo.setSelectedIndex(0);
        topPanel.add(paramsCombo, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 7, 5), 0, 0));
        sourcePanel.revalidate();
        sourcePanel.repaint();
        runOperation(false);
        paramsCombo.addItemListener(itemListener);
    }

    /** Retourne l'image source 1 courante.
     *
     *  @return L'image source 1 courante
     */
    public final ImageEntry getSource1() {
        // Returns null when nothing is selected or when the selection is not an ImageEntry,
        // because the ClassCastException is swallowed.
        ImageEntry image = null;

        try {
            image = (ImageEntry) source1Combo.getSelectedItem();
        } catch (Exception exception) {
        }

        return image;
    }

    /** Traite l'opération sélectionnée.
     *
     * @param axisChange true si le changement vient de la zone sélectionnée ;
     *                   le dialogue du traitement reste alors ouvert.
     */
    public final void runOperation(boolean axisChange) {
        ImageEntry source1 = getSource1();

        // Without a source 1 image, nothing changes: the previous result and button state remain.
        if ((source1 == null) || (source1.getImage() == null)) {
            return;
        }

        // The parameters panel is cleared so the operation can add its controls again while it
        // processes.
        parametersPanel.removeAll();
        parametersPanel.repaint();
        resultImage = null;

        // A change of area keeps the operation's dialog open. Every other trigger closes it before
        // the operation may open a new one.
        if (!axisChange) {
            closeDialog();
        }

        ImageFactoryOp op = (ImageFactoryOp) operationCombo.getSelectedItem();

        try {
            // A failure, including an empty source 2 selection, is printed and leaves resultImage
            // null.
            resultImage = op.process(source1.getImage(), ((ImageEntry) source2Combo.getSelectedItem()).getImage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, variant "Visible Drawings" on a source with short name "cells" gives
        // "Visible Drawings [cells]".
        imageName = paramsCombo.getSelectedItem().toString() + " [" + source1.getShortName() + "]";
        parametersPanel.revalidate();
        parametersPanel.repaint();

        try {
            // Getting source 1 back unchanged, as from a "None" variant, means there is nothing to
            // add, so the canvas just shows the source. Otherwise the canvas's processed image
            // becomes the result, and any failure there clears it.
            if ((resultImage != null) && resultImage.equals(source1.getImage())) {
                resultImage = null;
                application.getCanvas().setImage(source1.getImage());
            } else {
                resultImage =
                        application.getCanvas().processImage(resultImage, null, op.toString());
            }
        } catch (Exception e) {
            resultImage = null;
        }

        setAddEnabled(resultImage != null);
    }

    private void setAddEnabled(boolean enable) {
        this.addImageButton.setEnabled(enable);
    }

    /**
     * The dialog is shown at once and kept so that the next run or commit can dispose of it.
     */
    public final void setDialog(JDialog dialog) {
        this.dialog = dialog;
        SwingUtils.showWindow(dialog);
    }

    /** Ajoute l'image résultat à la fenêtre d'images.
     */
    public final void addImage(PlanarImage image, Component parent, String name) {
        // Nothing is added for a null image, a cancelled prompt or a blank name.
        if (image == null) {
            return;
        }

        String ret = (String) JOptionPane.showInputDialog(parent, "Image Name : ", "Add Image", JOptionPane.PLAIN_MESSAGE, null, null, name);

        if ((ret == null) || ret.trim().equalsIgnoreCase("")) {
            return;
        }

        // The listeners are detached and both selections saved, so adding the image does not
        // change the chosen sources or start a run. The selections are restored before the
        // listeners come back.
        source1Combo.removeItemListener(itemListener);
        source2Combo.removeItemListener(itemListener);

        Object img1 = source1Combo.getSelectedItem();
        Object img2 = source2Combo.getSelectedItem();

        application.getViewerPanel().addImageItem(image, ret);
        source1Combo.setSelectedItem(img1);
        source2Combo.setSelectedItem(img2);
        source1Combo.addItemListener(itemListener);
        source2Combo.addItemListener(itemListener);
    }

    /**
     * Enables or disables the variant, operation, source and area combos together.
     */
    public final void setControlsEnabled(boolean enable) {
        paramsCombo.setEnabled(enable);
        operationCombo.setEnabled(enable);
        source1Combo.setEnabled(enable);
        source2Combo.setEnabled(enable);
        areaCombo.setEnabled(enable);
    }

    public final void setSource1Visible(boolean visible) {
        source1Label.setVisible(visible);
        source1Combo.setVisible(visible);
    }

    public final void setSource2Visible(boolean visible) {
        source2Label.setVisible(visible);
        source2Combo.setVisible(visible);
    }

    /**
     * If the index changes, this fires itemListener and reruns the operation.
     */
    public final void resetParams() {
        this.paramsCombo.setSelectedIndex(0);
    }

    final void showImageList() {
        // Resets to variant 0 before the application shows its image list.
        resetParams();
        application.showImageList();
    }

    /**
     * Lets an operation set a result directly, outside runOperation, and keeps the button in step.
     */
    public final void setResultImage(PlanarImage resultImage) {
        this.resultImage = resultImage;
        setAddEnabled(resultImage != null);
    }

    public final RegionShape getSelectedArea() {
        return (RegionShape) areaCombo.getSelectedItem();
    }

    /**
     * Index 0 means the whole image. That shared shape object is given the application's frame
     * bounds before it is returned.
     */
    public final RegionShape getAreaForProcess() {
        RegionShape area = (RegionShape) areaCombo.getSelectedItem();

        if (areaCombo.getSelectedIndex() < 1) {
            area.setBounds(application.getFrameBounds());
        }

        return area;
    }
}
