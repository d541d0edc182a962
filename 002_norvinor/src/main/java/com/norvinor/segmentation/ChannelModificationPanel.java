/*
 * Lets the user build a new three-band image by picking a source image and one of its bands for
 * each of three output channels. The constructor fills each image combo with the document's layers
 * and each band combo from its image, and only then attaches listeners. After that, choosing an
 * image refills that channel's band combo through populateBox, and choosing a band or clicking the
 * RGB/IHS radio buttons reruns updateResult. updateResult merges the three chosen bands, converts
 * them from IHS to RGB when asked, hands the image to the canvas and stores it in result, which
 * produceImage returns. One explicit updateResult call at the end of the constructor computes the
 * first result.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.operator.factory.ImageOpDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class ChannelModificationPanel extends ImageOpDialog {

    private JPanel panel = new JPanel();
    private JLabel channel3Label = new JLabel();
    private GridBagLayout layout = new GridBagLayout();
    private JComboBox channel3Image = new JComboBox();
    private JComboBox channel3Band = new JComboBox();
    private JComboBox channel2Band = new JComboBox();
    private JLabel channel2Label = new JLabel();
    private JComboBox channel2Image = new JComboBox();
    private JComboBox channel1Image = new JComboBox();
    private JLabel channel1Label = new JLabel();
    private JComboBox channel1Band = new JComboBox();
    /**
     * Latest merged image, replaced on every updateResult call; null when the IHS conversion or
     * canvas processing fails, and returned as is by produceImage.
     */
    private PlanarImage result;
    /**
     * Reacts only to SELECTED events, because a combo change also fires a DESELECTED event for the
     * old item and would otherwise refill the band box twice.
     */
    private ItemListener imageChangeListener = new ItemListener() {

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                onImageChanged(e);
            }
        }
    };
    /**
     * Recomputes the result when a band is picked; the SELECTED filter likewise keeps a single
     * change from merging twice.
     */
    private ItemListener bandChangeListener = new ItemListener() {

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateResult();
            }
        }
    };
    /**
     * Fires on every click of either radio button, even on the one already selected, and reruns
     * the merge in the now selected mode.
     */
    private ActionListener modeChangeListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            updateResult();
        }
    };
    private ButtonGroup modeGroup = new ButtonGroup();
    private JRadioButton rgbButton = new JRadioButton();
    private JRadioButton ihsButton = new JRadioButton();

    /**
     * Builds only the layout: the combos stay empty, no listeners are attached to them and no
     * result is produced.
     */
    protected ChannelModificationPanel() {
        new BorderLayout();
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ChannelModificationPanel(ImageFactoryView view) {
        super(view, true);
        new BorderLayout();
        // Any exception in this setup, including one thrown by the first updateResult, is dropped
        // by the empty catch, leaving the dialog as far as it was built.
        try {
            // All three image combos offer the same layers of the current document.
            ImageEntry[] images = this.view.getApplication().getDocumentRef().getAllLayers();
            SwingUtils.setComponentWidth(channel1Image, 185);
            SwingUtils.setComponentWidth(channel2Image, 185);
            SwingUtils.setComponentWidth(channel3Image, 185);
            ComboBoxUtils.fill(channel1Image, images);
            ComboBoxUtils.fill(channel2Image, images);
            ComboBoxUtils.fill(channel3Image, images);
            channel1Image.addItemListener(imageChangeListener);
            channel2Image.addItemListener(imageChangeListener);
            channel3Image.addItemListener(imageChangeListener);
            // Band combos are filled before the band listeners exist, so this first fill triggers
            // no merge; the explicit updateResult below does it once all three channels are ready.
            populateBox((ImageEntry) channel1Image.getSelectedItem(), channel1Band);
            populateBox((ImageEntry) channel2Image.getSelectedItem(), channel2Band);
            populateBox((ImageEntry) channel3Image.getSelectedItem(), channel3Band);
            channel1Band.addItemListener(bandChangeListener);
            channel2Band.addItemListener(bandChangeListener);
            channel3Band.addItemListener(bandChangeListener);
            buildUi();
            this.pack();
            // Computes the initial result from the default selections, so produceImage has a value
            // even if the user changes nothing.
            updateResult();
        } catch (Exception e) {
        }
    }

    /**
     * Lays the channels out in a grid: rows 0 to 2 hold the label, image combo and band combo for
     * channels 1 to 3, and row 3 holds RGB in column 0 and IHS in column 1. RGB starts selected,
     * and the ButtonGroup keeps the two buttons exclusive.
     */
    private void buildUi() {
        channel3Label.setText("Channel 3 :");
        panel.setLayout(layout);
        channel2Label.setText("Channel 2 :");
        channel1Label.setText("Channel 1 :");
        rgbButton.setSelected(true);
        rgbButton.setText("RGB");
        rgbButton.addActionListener(modeChangeListener);
        ihsButton.setText("IHS");
        ihsButton.addActionListener(modeChangeListener);
        contentPanel.add(panel, BorderLayout.CENTER);
        panel.add(channel2Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
        panel.add(channel1Label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
        panel.add(channel1Image, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 2, 0, 0), 0, 0));
        panel.add(channel1Band, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 10, 0, 25), 0, 0));
        panel.add(channel2Image, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
        panel.add(channel2Band, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 25), 0, 0));
        panel.add(channel3Label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
        panel.add(channel3Image, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
        panel.add(channel3Band, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 15), 0, 0));
        panel.add(ihsButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
        panel.add(rgbButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
        modeGroup.add(ihsButton);
        modeGroup.add(rgbButton);
    }

    protected final void finalize() throws Throwable {
        channel1Image = null;
        channel2Image = null;
        channel3Image = null;
        this.result = null;
        super.finalize();
    }

    /**
     * Refills a band combo from the bands of the given image while trying to keep the old band
     * index; a null image leaves the combo untouched.
     */
    private void populateBox(ImageEntry holder, JComboBox toFill) {
        if (holder == null) {
            return;
        }
        // Listeners are detached so that the selection changes made while filling trigger no
        // merge.
        ItemListener[] listeners = toFill.getItemListeners();
        for (ItemListener listener : listeners) {
            toFill.removeItemListener(listener);
        }
        int prevSelection = toFill.getSelectedIndex();
        ImageSourceCombos.fillChannelComboWithAll(holder.getImage(), toFill);
        // Clearing the selection before the listeners return makes the final setSelectedIndex
        // below a real change, so it fires SELECTED and bandChangeListener reruns the merge once
        // with the new bands.
        toFill.setSelectedIndex(-1);
        for (ItemListener listener : listeners) {
            toFill.addItemListener(listener);
        }
        // Keeps the old index only if the new image has enough bands: with index 1 selected and 3
        // items the combo stays on 1, but with index 3 and 3 items (3 > 3 is false) it falls back
        // to 0.
        if (toFill.getItemCount() > prevSelection && prevSelection != -1) {
            toFill.setSelectedIndex(prevSelection);
        } else {
            toFill.setSelectedIndex(0);
        }
        // Repacks the dialog so it fits the refilled combo.
        pack();
    }

    /**
     * Returns the last computed image, which is null if the last IHS conversion or canvas step
     * failed.
     */
    public final PlanarImage produceImage() {
        return result;
    }

    public final String getDialogTitle() {
        return "Channel Modification";
    }

    /**
     * Finds which of the three image combos fired and refills only that channel's band combo; that
     * refill in turn reruns the merge.
     */
    private void onImageChanged(ItemEvent e) {
        if (e.getSource().equals(channel1Image)) {
            this.populateBox((ImageEntry) channel1Image.getSelectedItem(),
                    channel1Band);
        } else if (e.getSource().equals(channel2Image)) {
            this.populateBox((ImageEntry) channel2Image.getSelectedItem(),
                    channel2Band);
        } else if (e.getSource().equals(channel3Image)) {
            this.populateBox((ImageEntry) channel3Image.getSelectedItem(),
                    channel3Band);
        }
    }

    /**
     * Merges the selected band of each channel's image into one image: channel 1 becomes band 0,
     * channel 2 band 1 and channel 3 band 2, following the order in which the sources are added to
     * the bandMerge block.
     */
    private void updateResult() {
        RenderedOp source1 = BandUtils.extractChannel(((ImageEntry) channel1Image.getSelectedItem()).getImage(), channel1Band.getSelectedIndex());
        RenderedOp source2 = BandUtils.extractChannel(((ImageEntry) channel2Image.getSelectedItem()).getImage(), channel2Band.getSelectedIndex());
        RenderedOp source3 = BandUtils.extractChannel(((ImageEntry) channel3Image.getSelectedItem()).getImage(), channel3Band.getSelectedIndex());
        ParameterBlockJAI pb = new ParameterBlockJAI("bandMerge");
        pb.addSource(source1);
        pb.addSource(source2);
        pb.addSource(source3);
        this.result = JAI.create("bandMerge", pb);
        // In IHS mode the three merged bands are the input of the ConvertHLS2RGB operation, whose
        // output replaces the result; if it returns null an error is shown and result becomes
        // null, which skips the step below.
        if (this.ihsButton.isSelected()) {
            ParameterBlock temp = new ParameterBlock();
            temp.addSource(this.result);
            RenderedOp hsltorgb = JAI.create("ConvertHLS2RGB", temp);
            if (hsltorgb == null) {
                JOptionPane.showMessageDialog(MainWindow.getInstance(), "Image does not have an appropriate data structure ! Unable to convert it", "Convert IHS to RGB", JOptionPane.ERROR_MESSAGE);
            }
            this.result = hsltorgb;
        }
        // The canvas processes the image under this dialog's operation name; any exception there
        // clears result, but the title suffix is still taken from channel 1's image.
        if (this.result != null) {
            try {
                this.result = this.view.getApplication().getCanvas().processImage(this.result, null, "Channel Modification");
            } catch (Exception e) {
                this.result = null;
            }
            titleSuffix = ((ImageEntry) channel1Image.getSelectedItem()).getShortName();
        }
    }
}
