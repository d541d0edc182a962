package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.LineMeasures;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A panel to control line measurement preferences 
 */
public final class Measurement1DPreferencePanel extends PreferencePanel {
	/**
	 * The current project
	 */
	private ProjectFrame project = null;

	  /**
	   * Tree of parameters
	   */
	  private CheckTreeNode[] parameterNodes = null;

	  /**
	   * Width setting
	   */
	  private int width;

	  /**
	   * Line color
	   */
	  private Color lineColor;

	  /**
	   * Visibility flag
	   */
	  private boolean[] visibility;

	  /**
	   * Color chooser
	   */
	  private ColorButton colorChooser = new ColorButton();


	  /**
	   * Width label
	   */
	  private JLabel widthLabel = new JLabel();

	  /**
	   * Color label
	   */
	  private JLabel colorLabel = new JLabel();

	  /**
	   * Spinner for the line width
	   */
	  private JSpinner widthSpinner = new JSpinner();

	  /**
	   * Listener for JSpinner
	   */
	  private ChangeListener spinnerListener = new ChangeListener() {
	    // Any value change marks the panel as needing apply.
	    public void stateChanged(ChangeEvent e) {
	      setDirty(true);
	    }
	  };

	  /**
	   * Panel layout
	   */
	  private GridBagLayout layout = new GridBagLayout();

	  /**
	   * Component that displays visible parameters
	   */
	  private CheckTree tree = new CheckTree();

	/**
	 * Default constructor
	 * @param project the open project
	 */
	Measurement1DPreferencePanel(ProjectFrame project) {
		// The array size must be set before buildTree, which fills entries by column index;
		// load(true) runs last so it sees built nodes.
		this.project = project;
		setTitle(MeasureType.MEASURE1D.getLabel());
		try {
			// instantiate parameter nodes
			parameterNodes = new CheckTreeNode[LineMeasures.columnNames.length];
			// build panel components
			jbInit();
			// build up tree
			buildTree();
			// load current preferences
			load(true);
		} catch (Exception e) {
			// A failure here is only printed, leaving a partly built panel.
			e.printStackTrace();
		}
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#load(boolean)
	 */
	protected final void load(boolean fromPreferences) {
		// get project settings
		ViewerPreferences prefs = project.getProjectPreferences();
		// if needed, update the attributes
		if (fromPreferences) {
			// Snapshot kept so store can write back the values present when the panel was opened.
			width = prefs.getMeasure1dLineWidth();
			lineColor = prefs.getMeasure1dLineColor();
			visibility = prefs.getMeasure1dSelectMeasures();
		}
		// set GUI
		colorChooser.setColor(prefs.getMeasure1dLineColor());
		// Set the spinner value, with listener turned off
		widthSpinner.removeChangeListener(spinnerListener);
		// The listener is detached so this programmatic update does not mark the panel dirty.
		widthSpinner.setValue(prefs.getMeasure1dLineWidth());
		widthSpinner.addChangeListener(spinnerListener);
		// update nodes' selection
		CheckTree.loadSelection(parameterNodes, prefs, MeasureType.MEASURE1D);
		// update the tree paths
		CheckTree.updateTree(tree.getTree());
		// force repaint of the tree
		tree.repaint();
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#resetToDefaults()
	 */
	public final void resetToDefaults() {
		// load factory defaults
		ViewerPreferences prefs = project.getProjectPreferences();
		// Overwrites the live line-measure preferences with factory values before the widgets are
		// reloaded.
		prefs.loadMeasure1dPrefs();
		// then use local loader
		reset();
	}

	/**
	 * Save current settings
	 */
	public final void apply() {
		// Nothing is written unless a widget changed since the last load.
		if (isDirty()) {
			// store values as attribute and prefs
			ViewerPreferences prefs = project.getProjectPreferences();
			// ColorChooser
			prefs.setMeasure1dLineColor(colorChooser.getColor());
			// Spinner
			prefs.setMeasure1dLineWidth(((Integer) widthSpinner.getValue()).intValue());
			// Selection : parameter measure visibility
			prefs.setMeasure1dSelectMeasures(CheckTree.getSelection(parameterNodes));
			// finally refresh
			reset();
		}
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#refresh()
	 */
	protected final void refresh() {
		// store dirty state
		setDirty(false);
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#store()
	 */
	public final void store() {
		// set preferences
		ViewerPreferences prefs = project.getProjectPreferences();
		// Writes the snapshot taken by load(true), discarding changes applied since then.
		prefs.setMeasure1dLineColor(lineColor);
		prefs.setMeasure1dLineWidth(width);
		prefs.setMeasure1dSelectMeasures(visibility);
	}

	  /**
	   * Build the user interface
	   * @throws Exception if the UI cannot be built
	   */
	  private void jbInit() throws Exception {
	    // Component init
	    this.setLayout(layout);
	    // color chooser
	    SwingUtils.setupColorButton(colorChooser);
	    colorChooser.addColorListener(
	        new ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            // Any click marks dirty, even if the chooser is cancelled.
	            SwingUtils.chooseColor((ColorButton) e.getSource());
	            setDirty(true);
	          }
	        }
	        );
	    // Labels
	    widthLabel.setText("Default line width :");
	    colorLabel.setText("Default line color :");
	    // spinner
	    int width = project.getProjectPreferences().getMeasure1dLineWidth();
	    // Width is limited to 1..8 in steps of 1.
	    SwingUtils.setupSpinner(
	        widthSpinner,
	        width,
	        1,
	        8,
	        1);
	    widthSpinner.addChangeListener(spinnerListener);

	    // Not opaque, so the dialog background shows through.
	    this.setOpaque(false);

	    // Layout components

	    int y = 0;
	    
        // Rows are offsets from y: color at y, width at y+1, tree at y+3; row y+2 is empty.
        this.add(widthLabel,
            new GridBagConstraints(0, y+1, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new
                   Insets(10, 10, 0, 0), 0, 0));
            this.add(widthSpinner,
                     new GridBagConstraints(1, y+1, 1, 1, 0.0, 0.0
                     ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                     new Insets(10, 2, 0, 2), 0, 0));
        // The tree spans three columns and takes all spare space.
        this.add(tree,
                 new GridBagConstraints(0, y+3, 3, 1, 1.0, 1.0
                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(10, 2, 2, 2), 0, 0));
        // Added after the tree, but GridBag places by constraints, so it still shows on top.
        this.add(colorLabel,
            new GridBagConstraints(0, y+0, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                   new Insets(10, 10, 0, 0), 0, 0));
            this.add(colorChooser,
                     new GridBagConstraints(1, y+0, 1, 1, 0.0, 0.0
                     ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                     new Insets(10, 2, 0, 2), 0, 0));
	  }

	  /**
	   * Build the tree and the list of check nodes
	   */
	  private void buildTree() {
	    // first : build the nodes
	    // shortcuts
	    String[] names = LineMeasures.columnNames;
	    // create root
	    DefaultMutableTreeNode root = new DefaultMutableTreeNode(
	        "Visible Parameters");
	    // create all sub nodes
	    DefaultMutableTreeNode location = new CheckTreeNode("Position");
	    // Each index must be below columnNames.length; an index in both groups keeps the later
	    // node.
	    for (int i = 0; i < LineMeasures.firstIndexes.length; i++) {
	      int index = LineMeasures.firstIndexes[i];
	      CheckTreeNode node =
	          new CheckTreeNode(names[index]);
	      // Index positions not named by either group stay null in parameterNodes.
	      parameterNodes[index] = node;
	      location.add(node);
	    }
	    root.add(location);
	    DefaultMutableTreeNode others = new CheckTreeNode("Basic");
	    for (int i = 0; i < LineMeasures.secondIndexes.length; i++) {
	      int index = LineMeasures.secondIndexes[i];
	      CheckTreeNode node =
	          new CheckTreeNode(names[index]);
	      parameterNodes[index] = node;
	      others.add(node);
	    }
	    root.add(others);
	    // then create tree
	    DefaultTreeModel model = new DefaultTreeModel(root, false);
	    // affect the model to the tree
	    tree.setModel(model);
	    // plug the panel to the tree via the listener
	    tree.setPreferencePanel(this);
	  }

	  /**
	   * @see com.norvinor.mainlib.config.PreferencePanel#getKey()
	   */
	  public final String getKey() {
		// The key must stay unique among panels and stable.
		return "Measurement1D_pref";
	}
}
