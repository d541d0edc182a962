/*
 * Builds the scrollable control panel for a magnifying lens, a ShapeCanvas floating over the
 * project canvas. createLensView must run before the methods that use lensView. synchronizedFlag
 * means the lens is shown, and lensView.isSelected() means "Synchronize" is on: the lens then
 * takes its scale from the main viewport and the slider is disabled. Otherwise the slider sets the
 * scale logarithmically, as maxScale raised to the power value/100, and logScale turns a scale
 * back into a slider position. The image and band combos belong to the viewer panel; their
 * selection events go through PanelItemListener to updateImage, which hands the lens its image and
 * band.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.ViewerPreferences;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with controls for the lens view.
 */
public final class LensControlPanel extends JScrollPane 
{
    /**
     * Display names for interpolation modes; nothing in this class reads them.
     */
    public static final String[] interpolationModes = 
        {"nearest neighbour", "bilinear", "bicubic", "bicubic 2"};


    private ShapeCanvas lensView = null;
    /**
     * True while the lens is shown; isLensShown returns it and most update methods do nothing
     * while it is false.
     */
    private boolean synchronizedFlag = false;
    /**
     * Scale last derived from the slider, clamped to the viewport's range; starts at 1, which is
     * slider position 0.
     */
    private double zoom = 1;
    private ProjectFrame parent = null;

    private JPanel controlPanel = new JPanel();
    private JButton centerButton = new JButton();
    private JSlider zoomSlider = new JSlider();
    private JCheckBox syncCheckBox = new JCheckBox();
    private JLabel imageLabel = new JLabel();
    private JComboBox imageCombo = new JComboBox();
    private JCheckBox drawingsCheckBox = new JCheckBox();
    private TitledBorder zoomBorder = new TitledBorder("Zoom : 100%");
    private ItemListener itemListener = new PanelItemListener();
    private ChangeListener sliderListener = new PanelSliderListener();
    private GridBagLayout layout = new GridBagLayout();
    private JButton optionsButton = new JButton();
    private Component spacer = Box.createVerticalStrut(8);
    private JComboBox bandCombo = new JComboBox();
    private JLabel bandLabel = new JLabel();
    private JCheckBox colorChannelsCheckBox = new JCheckBox();





    public LensControlPanel(ProjectFrame parent)
    {
        this.parent = parent;
        // The panel shows the viewer panel's own combo boxes, so the image and band selections are
        // shared with it.
        imageCombo = parent.getViewerPanel().getAuxImageCombo();
        bandCombo = parent.getViewerPanel().getColorModelComboBox();

        imageCombo.addItemListener(itemListener);
        bandCombo.addItemListener(itemListener);

        try 
        {
            jbInit();
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }


    @Override
    protected final void finalize() throws Throwable {
        parent = null;
        lensView = null;
        imageCombo = null;
        bandCombo = null;

        super.finalize();
    }


    private void jbInit() throws Exception 
    {
        // Grid rows: 0 synchronize and drawings, 1 zoom slider over three columns, 2 image, 3
        // band, 4 color channels, 5 center and options buttons, 6 a strut whose weighty of 1
        // pushes everything upward.
        controlPanel.setLayout(layout);
        zoomSlider.setBorder(zoomBorder);

        syncCheckBox.setText("Synchronize");
        syncCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                setSynchronized(syncCheckBox.isSelected());
            }
        });

        imageLabel.setText("Image:");  
        drawingsCheckBox.setText("Show Drawings");
        drawingsCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                lensView.setOverlayEnabled(drawingsCheckBox.isSelected());
                lensView.repaint();
            }
        });

        centerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recenter();
            }
        });

        centerButton.setText("Center");
        centerButton.setFont(AppFonts.getFont10());
        centerButton.setToolTipText("Center the lens");
        // Position 0 lies inside -100..100 and maps to a zoom of maxScale^0 = 1.
        zoomSlider.setValue(0);
        zoomSlider.setMinimum(-100);
        zoomSlider.setMaximum(100);

        SwingUtils.configureSlider(zoomSlider, 100);
        zoomSlider.addChangeListener(sliderListener);
        optionsButton.setToolTipText("Preferences of the lens");
        optionsButton.setFont(AppFonts.getFont10());
        optionsButton.setText("More Options");
        optionsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                parent.showSettings("Lens");
            }
        });

        bandLabel.setText("Band:");
        colorChannelsCheckBox.setToolTipText("Color red, green, blue and hue channel");
        colorChannelsCheckBox.setText("Color Channels");
        colorChannelsCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                updateImage(false);
            }
        });

        controlPanel.add(imageLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        controlPanel.add(syncCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        controlPanel.add(bandCombo, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        controlPanel.add(bandLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        controlPanel.add(spacer, new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        controlPanel.add(centerButton, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 7, 5), 0, 0));
        controlPanel.add(colorChannelsCheckBox, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        controlPanel.add(imageCombo, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
        controlPanel.add(drawingsCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
        controlPanel.add(zoomSlider, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 5, 0, 5), 0, 0));
        controlPanel.add(optionsButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 7, 5), 0, 0));

        setViewportView(controlPanel);
    }


    /**
     * Shows the lens if it is hidden, then moves it to the middle of the canvas and reapplies the
     * zoom.
     */
    final void recenter() {
        if (!synchronizedFlag) {
            parent.setLensEnabled(true);
        }
        centerView();
        updateZoom();
    }


    /**
     * Repaints the lens area under a changed model rectangle, but only while the lens is shown and
     * draws overlays.
     */
    public final void repaintRegion(Rectangle rect) 
    {
        if (synchronizedFlag && lensView.isOverlayEnabled())
        {
            //region in lens coordinates, grown by one pixel on each side
            Rectangle region = new Rectangle();
            // Floor plus the one-pixel margin on each side covers the rounding of the scaled
            // edges; a model x that maps to device 20.7 starts the region at 19, and the width
            // grows by 2.
            region.x = (int)Math.floor(lensView.modelToDeviceX(rect.x)) - 1;
            region.y = (int)Math.floor(lensView.modelToDeviceY(rect.y)) - 1;
            region.width = (int)Math.floor(lensView.modelToDeviceLength(rect.width)) + 2;
            region.height = (int)Math.floor(lensView.modelToDeviceLength(rect.height)) + 2;
            lensView.repaint(region);
        }
    }



    /**
     * Keeps the lens centred on the same model point and applies either the main viewport's scale
     * (synchronized) or the slider zoom. The border then shows the lens's actual scale as a
     * percentage, so 2.0 becomes 200%.
     */
    public final void updateZoom() 
    {
        if (synchronizedFlag)
        {
            double scale = zoom;

            if (lensView.isSelected()) {
                ViewState2 p = parent.getCanvas().getViewport();
                scale = p.getScale();
            }

            lensView.setViewCenter(lensView.getModelX(), lensView.getModelY(), scale);

            zoomBorder.setTitle("Zoom : " 
                + NumberFormats.formatPlain(lensView.getViewport().getScale() * 100) + "% ");
            zoomSlider.repaint();
        }
    }



    public final ShapeCanvas createLensView() 
    {
        // The lens shares the project canvas; wheel turns over it move the zoom slider.
        lensView = new ShapeCanvas(parent.getCanvas());
        lensView.setVisible(false);
        lensView.addMouseWheelListener(new WheelZoomListener());

        return lensView;
    }



    /**
     * Example: an 800x600 canvas with a 200x150 lens places it at (300, 225).
     */
    private void centerView() 
    {
        int x = parent.getCanvas().getWidth()/2 - lensView.getWidth()/2;
        int y = parent.getCanvas().getHeight()/2 - lensView.getHeight()/2;
        lensView.setLocation(x, y);
    }



    /**
     * Returns round(100 * log_base(value)), the slider position for a scale; for example value 4
     * with base 16 gives 0.5, which becomes 50.
     */
    public static final int logScale(double value, double base)
    {
        double p = Math.log(value) / Math.log(base);
        return (int)Math.round(100 * p);
    }




    /**
     * Rounds down to a multiple of 0.0005, then clamps to [minScale, maxScale]. Example: 1.23456
     * gives v 1234.56, and the fraction .56 adds 0.5, giving 1.2345; 1.2342 gives 1.234.
     */
    public static final double clampZoom(double value, double minScale, double maxScale) 
    {
        double v = value * 1000;
        double a = Math.floor(v);
        if (v - a >= 0.5) {
            a += 0.5;
        }
        a /= 1000;

        if (a < minScale) {
            a = minScale;
        }
        if (a > maxScale) {
            a = maxScale;
        }

        return a;
    }



    public final void setZoom(double value)
    {
        // Passes through setSliderValue, so it only takes effect while the lens is shown and not
        // synchronized. The slider's change event then recomputes zoom, and JSlider clamps
        // positions outside -100..100.
        int zoomLevel = logScale(value, parent.getCanvas().getViewport().getMaxScale());
        setSliderValue(zoomLevel);
    }




    public final void applyConfig() 
    {
        ViewerPreferences cfg = parent.getProjectPreferences();

        // Does nothing before createLensView has been called.
        if (lensView != null)
        {
            lensView.configure(cfg.getZoomLineWidth(), cfg.getZoomLineColor(), 
                cfg.getBackColor(), cfg.isZoomRoundShape());

            lensView.setSize(cfg.getMagWidth(), cfg.getMagHeight());
            lensView.setInterpolation(cfg.getInterpolationType());

            updateZoom();
        }
    }



    public final void setLensShown(boolean enabled) 
    {
        if (enabled)
        {
            // Set before the other steps because updateImage and updateZoom do nothing while it is
            // false.
            synchronizedFlag = true;

            Point p = lensView.getLocation();

            // A lens still at the origin or outside the canvas bounds is moved to the middle of
            // the canvas.
            if (((p.x == 0) && (p.y == 0)) 
                || (!parent.getCanvas().getBounds().contains(p))) {
                centerView();
            }

            lensView.setVisible(true);

            if (synchronizedFlag)
            {
                lensView.setOverlayEnabled(drawingsCheckBox.isSelected());
                lensView.setViewCenter(lensView.getModelX(), lensView.getModelY(), zoom);
            }

            // true refills the band combo for the current image before the zoom is reapplied.
            updateImage(true);
            updateZoom();
        }
        else
        {
            synchronizedFlag = false;
            lensView.setVisible(false);
        }
    }



    public final boolean isLensShown() {
        return synchronizedFlag;
    }



    public final void updateImage(boolean reloadBands) 
    {
        if (synchronizedFlag)
        {
            // With no image selected the lens keeps its current image.
            ImageEntry ie = (ImageEntry)imageCombo.getSelectedItem();
            if (ie == null) {
                return;
            }

            //update combo box
            if (reloadBands) 
            {
                int i = bandCombo.getSelectedIndex();
                // The listener is detached while the combo is refilled, so the refill does not
                // call updateImage again; the previous band index is restored only if it still
                // exists.
                bandCombo.removeItemListener(itemListener);
                ImageSourceCombos.fillChannelCombo(ie.getImage(), bandCombo);

                if ((bandCombo.getItemCount() > i) && (i != -1)) {
                    bandCombo.setSelectedIndex(i);
                }
                bandCombo.addItemListener(itemListener);
            }

            // Band index passed to the lens; index 0 is never offset, and with color channels
            // checked a higher index gets 20 added, so index 2 becomes 22.
            int type = bandCombo.getSelectedIndex();

            //set color channels
            if (type > 0) {
                if (colorChannelsCheckBox.isSelected()) {
                    type += 20;
                }
            }

            //refresh
            lensView.setImage(ie, type);
        }
    }

   


    /** Follows the viewer after its view or image changed. */
    public final void refresh()
    {
        updateZoom();
    }



    public final void resetView() 
    {
        lensView.reset();
    }



    public final void setShowDrawings(boolean enabled) 
    {
        // Changes only on an actual switch, keeping the checkbox and the lens overlay state in
        // step.
        if (lensView.isOverlayEnabled() != enabled)
        {
            drawingsCheckBox.setSelected(enabled);

            lensView.setOverlayEnabled(enabled);
            lensView.repaint();
        }
    }



    public final boolean isShowDrawings() {
        return lensView.isOverlayEnabled();
    }  



    public final void setSynchronized(boolean enabled) 
    {
        // Turning synchronization on or off first makes the lens visible if it was hidden.
        if (!synchronizedFlag)
        {
            parent.setLensEnabled(true);
        }
        if (lensView.isSelected() != enabled)
        {
            // The slider is disabled while synchronized because the scale then comes from the main
            // viewport.
            zoomSlider.setEnabled(!enabled);
            syncCheckBox.setSelected(enabled);
            lensView.setSelected(enabled);

            updateZoom();
        }
    }



    public final boolean isSynchronized() {
        return lensView.isSelected();
    }



    public final double getZoom() {
        return zoom;
    }

    private class PanelItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e) 
        {
            // A combo switch fires DESELECTED and then SELECTED; reacting to SELECTED alone
            // updates once. Only an image change reloads the band list.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                boolean updateColorModel = false;

                if (e.getSource().equals(imageCombo)) {
                    updateColorModel = true;
                }

                updateImage(updateColorModel);
            }
        }
    }



    private void setSliderValue(int value) 
    {
        if (synchronizedFlag && !lensView.isSelected()) {
            zoomSlider.setValue(value);
        }
    }




    private class PanelSliderListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent e) 
        {
            // Example: position 50 with maxScale 16 gives level 0.5 and exp(0.5 * ln 16) = 4;
            // position -100 gives 1/16 before clamping to minScale.
            double level = zoomSlider.getValue() / 100.0;
            ViewState2 p = parent.getCanvas().getViewport();

            zoom = Math.exp(level * Math.log(p.getMaxScale()));
            zoom = clampZoom(zoom, p.getMinScale(), p.getMaxScale());

            if (!synchronizedFlag)
            {
                parent.setLensEnabled(true);
            }

            updateZoom();
        }
    }




    private class WheelZoomListener implements MouseWheelListener
    {
        /**
         * Each event moves the slider by rotation times scroll amount, so rotation 1 with amount 3
         * adds 3. Because it goes through setSliderValue, the wheel is ignored while synchronized.
         */
        public void mouseWheelMoved(MouseWheelEvent e) {
            setSliderValue(zoomSlider.getValue() 
                + e.getWheelRotation() * e.getScrollAmount());
        }
    }

}
