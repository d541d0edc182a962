package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.tools.SwingUtils;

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
 * A panel to control Note preferences 
 */
public final class NotePreferencePanel extends PreferencePanel {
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
	    // Any value change, including one made through the spinner arrows, marks the panel as
	    // needing apply.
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
	NotePreferencePanel(ProjectFrame project) {
		// The array size must be set before buildTree, which fills entries by column index;
		// load(true) must run last so it sees built nodes.
		this.project = project;
		setTitle(MeasureType.NOTE.getLabel());
		try {
			// instantiate parameter nodes
			parameterNodes = new CheckTreeNode[NotesPanel.columnNames.length];
			// build panel components
			jbInit();
			// build up tree
			buildTree();
			// load current preferences
			load(true);
		} catch (Exception e) {
			// A failure here is only printed, leaving a partly built panel that is still returned
			// to the caller.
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
			width = prefs.getNoteLineWidth();
			lineColor = prefs.getNoteLineColor();
			visibility = prefs.getNoteSelectMeasures();
		}
		// set GUI
		colorChooser.setColor(prefs.getNoteLineColor());
		// Set the spinner value, with listener turned off
		widthSpinner.removeChangeListener(spinnerListener);
		// The listener is detached so this programmatic update does not mark the panel dirty.
		widthSpinner.setValue(prefs.getNoteLineWidth());
		widthSpinner.addChangeListener(spinnerListener);
		// update nodes' selection
		CheckTree.loadSelection(parameterNodes, prefs, MeasureType.NOTE);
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
		// Overwrites the live note preferences with factory values before the widgets are reloaded
		// from them.
		prefs.loadNotePrefs();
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
			prefs.setNoteLineColor(colorChooser.getColor());
			// Spinner
			prefs.setNoteLineWidth(((Integer) widthSpinner.getValue()).intValue());
			// Selection : parameter measure visibility
			prefs.setNoteSelectMeasures(CheckTree.getSelection(parameterNodes));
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
		// Writes the snapshot taken by load(true), discarding any changes applied since then.
		prefs.setNoteLineColor(lineColor);
		prefs.setNoteLineWidth(width);
		prefs.setNoteSelectMeasures(visibility);
	}

	  /**
	   * Build the user interface
	   * @throws Exception if the UI cannot be built
	   */
	  private void jbInit() throws Exception {
	    // Component init
	    this.setLayout(layout);
	    // Not opaque, so the dialog background shows through.
	    this.setOpaque(false);
	    // color chooser
	    SwingUtils.setupColorButton(colorChooser);
	    colorChooser.addColorListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button's own action opens the chooser; any click marks dirty, even if
					// the chooser is cancelled.
					SwingUtils.chooseColor((ColorButton) e.getSource());
					setDirty(true);
				}
			}
	    );
	    // Labels
	    widthLabel.setText("Default line width :");
	    colorLabel.setText("Default line color :");
	    // spinner
	    int width = project.getProjectPreferences().getNoteLineWidth();
	    // Width is limited to 1..8 in steps of 1, starting from the saved note line width.
	    SwingUtils.setupSpinner(
	        widthSpinner,
	        width,
	        1,
	        8,
	        1);
	    widthSpinner.addChangeListener(spinnerListener);

	    // Layout components
	    this.add(widthLabel,
	        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new
	               Insets(10, 10, 0, 0), 0, 0));
	        // Row 1 holds width; the color row 0 is added later but GridBag places by constraints,
	        // not by add order.
	        this.add(widthSpinner,
	                 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
	                 ,GridBagConstraints.WEST, GridBagConstraints.NONE,
	                 new Insets(10, 2, 0, 2), 0, 0));
	    // The tree spans both columns and takes all spare space.
	    this.add(tree,
	             new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
	                                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
	                                    new Insets(10, 2, 2, 2), 0, 0));
	    this.add(colorLabel,
	        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.NONE,
	               new Insets(10, 10, 0, 0), 0, 0));
	        this.add(colorChooser,
	                 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	                 ,GridBagConstraints.WEST, GridBagConstraints.NONE,
	                 new Insets(10, 2, 0, 2), 0, 0));
	  }

	  /**
	   * Build the tree and the list of check nodes
	   */
	  private void buildTree() {
	    // first : build the nodes
	    // shortcuts
	    String[] names = NotesPanel.columnNames;
	    // create root
	    DefaultMutableTreeNode root = new DefaultMutableTreeNode(
	        "Visible Parameters");
	    // create all sub nodes
	    DefaultMutableTreeNode location = new CheckTreeNode("Position", false);
	    // Each index must be below columnNames.length, and an index listed in both groups ends
	    // with the later node in parameterNodes.
	    for (int i = 0; i < NotesPanel.firstIndexes.length; i++) {
	      int index = NotesPanel.firstIndexes[i];
	      CheckTreeNode node =
	          new CheckTreeNode(names[index], false);
	      // Index positions not named by either group stay null in parameterNodes.
	      parameterNodes[index] = node;
	      location.add(node);
	    }
	    root.add(location);
	    DefaultMutableTreeNode others = new CheckTreeNode("Basic", false);
	    for (int i = 0; i < NotesPanel.secondIndexes.length; i++) {
	      int index = NotesPanel.secondIndexes[i];
	      CheckTreeNode node =
	          new CheckTreeNode(names[index], false);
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
		return "Note_pref";
	}
}
