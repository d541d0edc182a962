/*
 * Display preference page: background color and interpolation for the main image, plus handle
 * size, drawing opacity, antialiasing and the move-image option for drawings. The constructor
 * fills the interpolation combo, builds the layout, snapshots and shows the current preferences
 * with load(true), then attaches the thumbnail and multiview pages as children. Listeners only
 * mark the panel dirty; apply copies widget values into ViewerPreferences, store writes the
 * snapshot back, and refresh pushes the stored preferences into the drawing model, canvas,
 * background, lens panel and multiview panel.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.LensControlPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class OverlayPrefPanel extends PreferencePanel {
    
    // preferences
	private int handleSize;
    private Color color;
    private float opacity;
    private boolean antialias;
    private int interpolation;
    private boolean moveImage;
    
	private ProjectFrame owner;
	private Component spacer;

	public OverlayPrefPanel(ProjectFrame owner) {
		super();
		
		this.owner = owner;
		setTitle("Display");
		try {
			
			// init interpolation combo
			ComboBoxUtils.fill(interpolationCombo, LensControlPanel.interpolationModes);
			
			// The combo is filled before load runs, because load selects by stored index; an index
			// outside the item list makes setSelectedIndex throw IllegalArgumentException.
			jbInit();
			
			load(true);
			
			// Children are added after this page is loaded; the thumbnail page returns the same
			// key, Display_pref, as this one.
			addChild(new ThumbnailPrefPanel(owner));
			addChild(new MultiviewOptionsPanel(owner));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSpinner handleSizeSpinner = new JSpinner();

	private JLabel handleSizeLabel = new JLabel();
    
    private ActionListener checkListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setDirty(true);
        }
    };

	private ChangeListener spinnerListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			setDirty(true);
		}
	};

	/**
	 * The title tracks every slider movement, but the dirty flag waits until dragging ends, so one
	 * drag counts as a single change.
	 */
	private ChangeListener opacityListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			refreshOpacityTitle();
			
			JSlider s = (JSlider) e.getSource();
			// mark dirty only once the slider is released
			if (!s.getValueIsAdjusting()) {
				setDirty(true);
			}
		}
	};
	
	private ItemListener interpolationListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			setDirty(true);
		}
	};
	
	private JSlider opacitySlider = new JSlider();

    /**
     * Created in jbInit; refreshOpacityTitle before jbInit would fail on a null border.
     */
    private TitledBorder opacityBorder;
    
    private JCheckBox antialiasCheck = new JCheckBox();

    private JPanel mainImagePanel = new JPanel();

    private GridBagLayout mainImageLayout = new GridBagLayout();

    private ColorButton colorButton = new ColorButton();

    private JLabel backgroundLabel = new JLabel();

    private JLabel interpolationLabel = new JLabel();

	private JComboBox interpolationCombo = new JComboBox();

    private JPanel drawingsPanel = new JPanel();

    private GridBagLayout drawingsLayout = new GridBagLayout();

    private BorderLayout borderLayout = new BorderLayout();
    private Border border = BorderFactory.createLineBorder(Color.black,1);

    private JCheckBox moveImageCheck = new JCheckBox();
    
	private void jbInit() throws Exception {
		
		OverlayPrefPanel panel = this;
		panel.setLayout(borderLayout);
		panel.setOpaque(false);
		
		// This first title is replaced as soon as load calls refreshOpacityTitle.
		opacityBorder = new TitledBorder("Drawings Opacity (%)");
		
		// Placed in the last drawings row with weighty 1.0, so it absorbs spare height and keeps
		// the rows above at the top.
		spacer = Box.createHorizontalStrut(8);
		
		// Handle Size:
		handleSizeLabel.setText("Handle size (pixel) :");

		SwingUtils.initSpinner(handleSizeSpinner, owner.getProjectPreferences().getHandleSize(), 5, 12, 1);
		handleSizeSpinner.addChangeListener(spinnerListener);

		// Placeholder value only; load sets the slider from the stored opacity.
		opacitySlider.setValue(100);
		opacitySlider.setBorder(opacityBorder);
		SwingUtils.initSlider(opacitySlider, 80);
		opacitySlider.addChangeListener(opacityListener);
		
	    antialiasCheck.setOpaque(false);
	    antialiasCheck.setText("Antialiasing for drawings and text");
        antialiasCheck.addActionListener(checkListener);
        
        mainImagePanel.setBorder(new TitledBorder(border, "Main Image"));
        mainImagePanel.setOpaque(false);
        mainImagePanel.setLayout(mainImageLayout);

        SwingUtils.initColorButton(colorButton);
        colorButton.addColorListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtils.chooseColor((ColorButton)e.getSource());
                setDirty(true);
            }
        });
        
        backgroundLabel.setText("Background color :");
        interpolationLabel.setText("Interpolation :");
        drawingsPanel.setBorder(new TitledBorder(border, "Drawings"));
        drawingsPanel.setOpaque(false);
        drawingsPanel.setLayout(drawingsLayout);
        moveImageCheck.setOpaque(false);
        moveImageCheck.setText("Move the image if drawing hitting a border");
        moveImageCheck
                .addActionListener(checkListener);

		// Display panel

        mainImagePanel.add(backgroundLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        mainImagePanel.add(colorButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		
        mainImagePanel.add(interpolationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 7, 0), 0, 0));

        // Main Image sits at the top; the Drawings panel in the centre takes the remaining space.
        panel.add(drawingsPanel, BorderLayout.CENTER);
        panel.add(mainImagePanel, BorderLayout.NORTH);

		mainImagePanel.add(interpolationCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 7, 5), 0, 0));
		
        // Drawings grid rows: 0 handle size label and spinner, 1 move-image checkbox, 2 opacity
        // slider stretched horizontally, 3 antialias checkbox, 4 spacer.
        drawingsPanel.add(handleSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        drawingsPanel.add(antialiasCheck, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        drawingsPanel.add(handleSizeSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
        drawingsPanel.add(moveImageCheck, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        drawingsPanel.add(opacitySlider, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        drawingsPanel.add(spacer, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}
	
	@Override
	protected final void load(boolean resetDefault) {
		ViewerPreferences prefs = owner.getProjectPreferences();
		
		if (resetDefault) {
			// preferences
			handleSize = prefs.getHandleSize();
			color = prefs.getBackColor();
			opacity = prefs.getOpacity();
			antialias = prefs.isAntialiasing();
			interpolation = prefs.getInterpolation();
			moveImage = prefs.isAutomove();
		}
        
        // Display
        
        colorButton.setColor(prefs.getBackColor());
        
		handleSizeSpinner.removeChangeListener(spinnerListener);
        handleSizeSpinner.setValue(prefs.getHandleSize());
        handleSizeSpinner.addChangeListener(spinnerListener);
        
		opacitySlider.removeChangeListener(opacityListener);
		// Stored opacity is a fraction scaled to percent; the int cast truncates, so 0.756 becomes
		// 75.
		opacitySlider.setValue((int)(prefs.getOpacity() * 100));
		// Called directly because the opacity listener, which normally updates the title, is
		// detached here.
		refreshOpacityTitle();
		opacitySlider.addChangeListener(opacityListener);
		
		antialiasCheck.setSelected(prefs.isAntialiasing());
		// Detached so selecting the stored mode does not mark the panel dirty.
		interpolationCombo.removeItemListener(interpolationListener);
		interpolationCombo.setSelectedIndex(prefs.getInterpolation());
		interpolationCombo.addItemListener(interpolationListener);
		
        moveImageCheck.setSelected(prefs.isAutomove());
	}
	
	public final void refreshOpacityTitle() {
		// For a slider at 80 the title reads "Drawings Opacity : 80% ". A TitledBorder holds no
		// link to its component, so the slider is repainted to show the new text.
		opacityBorder.setTitle("Drawings Opacity : " + opacitySlider.getValue() + "% ");
		opacitySlider.repaint();
	}
	
	@Override
	public final void resetToDefaults() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.loadDisplayPrefs();
		
		reset();
	}
	
	@Override
	public final void apply() {
		// Skips the write when nothing changed since the last load or reset.
		if (!isDirty()) return;
		ViewerPreferences prefs = owner.getProjectPreferences();

		prefs.setBackColor(colorButton.getColor());
        
		int newHandleSize = ((Integer)handleSizeSpinner.getValue()).intValue();

		// the new handle size is set as both current and stored value
		prefs.setHandleSize(newHandleSize);
		prefs.setStoredHandleSize(newHandleSize);
		
		// Percent back to a fraction: 75 becomes 0.75f, the form load scales up again.
		prefs.setOpacity(opacitySlider.getValue() / 100f);
		prefs.setAntialiasing(antialiasCheck.isSelected());
		prefs.setInterpolation(interpolationCombo.getSelectedIndex());
        
        prefs.setAutomove(moveImageCheck.isSelected());

		reset();
	}
	
	@Override
	protected final void refresh() {
		setDirty(false);
		
		// Reads from the preferences, not the widgets, so views reflect whatever apply or store
		// last wrote.
		owner.getDrawing().getObjectModel().setOpacity(owner.getProjectPreferences().getOpacity());
		owner.getDrawing().getObjectModel().setAntialiasing(owner.getProjectPreferences().isAntialiasing());
		owner.getCanvas().setInterpolation(owner.getProjectPreferences().getInterpolation());
		owner.updateBackground();
		owner.getLensPanel().applyConfig();
		owner.getMultiViewPanel().refresh();
	}
	
	@Override
	public final void store() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.setBackColor(color);
		prefs.setHandleSize(handleSize);
		// Handle size goes to both current and stored values, matching apply.
		prefs.setStoredHandleSize(handleSize);
		prefs.setOpacity(opacity);
		prefs.setAntialiasing(antialias);
		prefs.setInterpolation(interpolation);
		prefs.setAutomove(moveImage);
	}
	
	@Override
	public final String getKey() {
		return "Display_pref";
	}

}
