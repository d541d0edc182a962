/*
 * Preference page for 2D measurement drawing defaults: line color, line width, fill by default,
 * and which measure parameters are visible, shown as a check tree. The constructor allocates
 * parameterNodes, builds the widgets and tree in jbInit, then calls load(true), which fills the
 * widgets from ViewerPreferences and also snapshots those values into fields. Widget listeners
 * only mark the panel dirty. apply copies widget values into the preferences when dirty, store
 * writes the snapshot back, and resetToDefaults reloads the 2D measure preferences before calling
 * reset.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.MeasureParams;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class MeasurePrefPanel extends PreferencePanel {
	
    // preferences
	private ProjectFrame owner;
    /**
     * Snapshot taken by load(true); store() writes these exact values back, overriding whatever
     * apply() wrote since.
     */
    private int lineWidth;
    private Color color;
    private boolean fillByDefault;
    private boolean[] visibleParams;
	
	MeasurePrefPanel(ProjectFrame owner) {
		super();
		
		this.owner = owner;
		setTitle(MeasureType.MEASURE2D.getLabel());
		try {
			// Must exist before jbInit, because buildParameterTree stores each node at its
			// parameter index; indices in neither POSITION_PARAMS nor BASIC_PARAMS stay null.
			parameterNodes = new CheckTreeNode[MeasureParams.PARAM_NAMES.length];
			
			jbInit();
			
			load(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private ColorButton colorButton = new ColorButton();

    private JLabel lineWidthLabel = new JLabel();

    private JLabel colorLabel = new JLabel();

    private JSpinner lineWidthSpinner = new JSpinner();

    /**
     * Shared by the fill checkbox; any click counts as a change, even one that restores the
     * original state.
     */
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

    private CheckTreeNode[] parameterNodes = null;
	
	private GridBagLayout layout = new GridBagLayout();

    private JCheckBox fillCheck = new JCheckBox();

    private CheckTree parameterTree = new CheckTree();

	
	private void jbInit() throws Exception {
		
        MeasurePrefPanel panel = this;
		setLayout(layout);
        setOpaque(false);
        
		SwingUtils.initColorButton(colorButton);
        colorButton.addColorListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtils.chooseColor((ColorButton)e.getSource());
                setDirty(true);
            }
        });
        
        lineWidthLabel.setText("Default line width :");
        colorLabel.setText("Default color :");

        // The spinner is seeded from the stored line width; load later sets its value again with
        // the listener detached.
        SwingUtils.initSpinner(lineWidthSpinner, owner.getProjectPreferences().getMeasure2dLineWidth(), 1, 8, 1);
        lineWidthSpinner.addChangeListener(spinnerListener);

        fillCheck.setOpaque(false);
        fillCheck.setText("Fill drawing (by default)");
        fillCheck.addActionListener(checkListener);
        
        // Grid rows: 0 holds the color label and button, 1 the width label and spinner, 2 the fill
        // checkbox across three columns, 3 the tree, whose 1.0 weights and BOTH fill give it all
        // spare space.
        panel.add(lineWidthLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        panel.add(lineWidthSpinner, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
        panel.add(fillCheck, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 2), 0, 0));
        panel.add(parameterTree, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));
        panel.add(colorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        panel.add(colorButton, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));


		// Build measure parameters Tree
		buildParameterTree();

	}
	
	@Override
	protected final void load(boolean resetDefault) {
		ViewerPreferences prefs = owner.getProjectPreferences();
		
		// Only the snapshot depends on resetDefault; the widgets below are always refreshed from
		// the current preferences.
		if (resetDefault) {
			// preferences
			lineWidth = prefs.getMeasure2dLineWidth();
			color = prefs.getMeasure2dLineColor();
			fillByDefault = prefs.isMeasure2dFilled();
            visibleParams = prefs.getMeasure2dSelectMeasures();
		}
		
		// Measure 2D
		
		colorButton.setColor(prefs.getMeasure2dLineColor());
			
		// The listener is detached while the value is set programmatically, so loading does not
		// mark the panel dirty.
		lineWidthSpinner.removeChangeListener(spinnerListener);
        lineWidthSpinner.setValue(prefs.getMeasure2dLineWidth());
        lineWidthSpinner.addChangeListener(spinnerListener);
        
        fillCheck.setSelected(prefs.isMeasure2dFilled());

		// Selection is copied into the nodes by parameter index, then the tree is told to update
		// and repainted so the check marks show.
		CheckTree.loadSelection(parameterNodes, prefs, MeasureType.MEASURE2D);
		CheckTree.updateTree(parameterTree.getTree());
		parameterTree.repaint();
	}
	
	@Override
	public final void resetToDefaults() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.loadMeasure2dPrefs();
		
		reset();
	}
	
	@Override
	public final void apply() {
		// Nothing is written unless a listener marked the panel dirty since the last load or
		// reset.
		if (!isDirty()) return;
		ViewerPreferences prefs = owner.getProjectPreferences();

		prefs.setMeasure2dLineColor(colorButton.getColor());
		// The spinner model must hold Integer values, or this cast throws ClassCastException.
		prefs.setMeasure2dLineWidth(((Integer)lineWidthSpinner.getValue()).intValue());
        prefs.setMeasure2dFilled(fillCheck.isSelected());
		prefs.setMeasure2dSelectMeasures(CheckTree.getSelection(parameterNodes));
		
		reset();
	}
	
	@Override
	protected final void refresh() {
		// Only the dirty flag is cleared; no other view depends on these settings.
		setDirty(false);
		
		// no refresh
	}
	
	@Override
	public final void store() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.setMeasure2dLineColor(color);
		prefs.setMeasure2dLineWidth(lineWidth);
        prefs.setMeasure2dFilled(fillByDefault);
		prefs.setMeasure2dSelectMeasures(visibleParams);
	}
	
	@Override
	public final String getKey() {
		return "Measurement2D_pref";
	}

    /**
     * Builds a root with two groups, Position and Basic, one check node per parameter; because
     * each node lands at parameterNodes[index], loadSelection and getSelection line up with
     * PARAM_NAMES order. If an index appeared in both groups, the Basic node would be the one
     * stored.
     */
    private void buildParameterTree() {
        String[] params = MeasureParams.PARAM_NAMES;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");
        
        CheckTreeNode position = new CheckTreeNode("Position");
        for (int i = 0; i < MeasureParams.POSITION_PARAMS.length; i++) {
        	int index = MeasureParams.POSITION_PARAMS[i];
        	CheckTreeNode node = new CheckTreeNode(params[index]);
        	parameterNodes[index] = node;
        	position.add(node);
        }
        root.add(position);
        CheckTreeNode basic = new CheckTreeNode("Basic");
        for (int i = 0; i < MeasureParams.BASIC_PARAMS.length; i++) {
        	int index = MeasureParams.BASIC_PARAMS[i];
        	CheckTreeNode node = new CheckTreeNode(params[index]);
        	parameterNodes[index] = node;
        	basic.add(node);
        }
        root.add(basic);

        // With asksAllowsChildren false, a node counts as a leaf when it has no children, so the
        // parameter nodes show as leaves.
        DefaultTreeModel model = new DefaultTreeModel(root, false);
        parameterTree.setModel(model);
        parameterTree.setPreferencePanel(this);

    }

}
