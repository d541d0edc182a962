/*
 * Edits the object-extraction settings through the owner's ViewerPreferences: line width, fill,
 * which measures are visible, and which extra descriptor parameters are visible. load fills the
 * widgets and, on its first call, snapshots width, fill and measure selection. apply writes the
 * widgets back only when dirty, store puts the snapshot back, and refresh pushes width and fill to
 * the drawing's object layer. One CheckTree holds the four measure groups, followed at its root by
 * one node per descriptor parameter, and those parameter checks are mirrored to and from the
 * visibility of the layer's DescriptorPanel items.
 */
package com.norvinor.mainlib.config;

import com.norvinor.drawing.DescriptorPanel;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.DescriptorDialog;
import com.norvinor.measure.MeasureIndex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class ObjectExtractionPage extends PreferencePanel {
	private ProjectFrame owner;

	/**
	 * Together with the next two fields, this holds the snapshot taken only by load(true); store
	 * writes it back, so Cancel and Reset return to the state from construction.
	 */
	private int savedLineWidth;

	private boolean savedFill;

	private boolean[] savedSelection;

	/**
	 * Indexed by measure index; only the slots listed in the four MeasureIndex groups get nodes,
	 * and the others stay null.
	 */
	private CheckTreeNode[] descriptorNodes = null;

	/**
	 * One node per DescriptorPanel.descriptorNames entry, created by setAdditionalParams(true) and
	 * used by index in both mirror directions.
	 */
	private CheckTreeNode[] parameterNodes = null;

	private JLabel widthLabel = new JLabel();

	private JSpinner widthSpinner = new JSpinner();

	/**
	 * Any user edit marks the page dirty, which is the only condition under which apply writes
	 * anything.
	 */
	private ActionListener fillActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setDirty(true);
		}
	};

	private ChangeListener widthChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			setDirty(true);
		}
	};

	private GridBagLayout layout = new GridBagLayout();

	private JCheckBox fillCheckBox = new JCheckBox();

	private CheckTree descriptorTree = new CheckTree();

	private JButton additionalParamsButton = new JButton();

	/**
	 * Order matters here. The arrays are sized first because buildDescriptorTree and
	 * setAdditionalParams fill them, and the tree is built before load(true) because load reads
	 * descriptorNodes and appends the parameter nodes to the tree's root.
	 */
	ObjectExtractionPage(ProjectFrame owner) {
		this.owner = owner;

		setTitle(MeasureType.OBJECTEXTRACT.getLabel());

		try {
			descriptorNodes = new CheckTreeNode[MeasureIndex.names.length];
			parameterNodes = new CheckTreeNode[DescriptorPanel.descriptorNames.length];

			this.setLayout(layout);
			this.setOpaque(false);

			widthLabel.setOpaque(false);
			widthLabel.setRequestFocusEnabled(true);
			widthLabel.setText("Line width :");

			SwingUtils.configureSpinner(widthSpinner, owner
					.getProjectPreferences().getObjLineWidth(), 1, 8, 1);
			widthSpinner.addChangeListener(widthChangeListener);

			fillCheckBox.setOpaque(false);
			fillCheckBox.setText("Fill drawing");
			fillCheckBox.addActionListener(fillActionListener);

			additionalParamsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showAdditionalParams();
				}
			});
			additionalParamsButton.setText("Compute Additional Parameters");
			additionalParamsButton.setFont(AppFonts.getFont11());

			this.add(widthLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			this.add(widthSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 2, 0, 0), 0, 0));
			// The button and the tree each span all three columns; the tree's weights of 1.0 give
			// it all the spare space.
			this.add(additionalParamsButton, new GridBagConstraints(0, 1, 3, 1,
					0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(10, 10, 0, 0), 0, 0));

			this
					.add(fillCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(5, 20, 0, 0),
							0, 0));

			this.add(descriptorTree, new GridBagConstraints(0, 2, 3, 1, 1.0,
					1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));

			buildDescriptorTree();

			load(true);

			this.descriptorTree.setPreferencePanel(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call, with initial true, snapshots the values and creates the parameter
	 * nodes; later calls just reload the widgets from the current preferences.
	 */
	protected final void load(boolean initial) {
		ViewerPreferences prefs = owner.getProjectPreferences();
		if (initial) {
			savedLineWidth = prefs.getObjLineWidth();
			savedFill = prefs.isObjFilled();
			savedSelection = prefs.getObjSelectMeasures();
		}
		// The width listener is removed while the value is set in code, so loading does not mark
		// the page dirty. The fill box needs no such step, because setSelected fires no
		// ActionEvent.
		widthSpinner.removeChangeListener(widthChangeListener);
		widthSpinner.setValue(prefs.getObjLineWidth());
		widthSpinner.addChangeListener(widthChangeListener);
		fillCheckBox.setSelected(prefs.isObjFilled());
		CheckTree.loadSelection(descriptorNodes, prefs,
				MeasureType.OBJECTEXTRACT);
		setAdditionalParams(initial);
	}

	/**
	 * Has the preferences reload their object settings, then calls reset so the widgets follow
	 * those settings.
	 */
	public final void resetToDefaults() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.loadObjPrefs();
		reset();
	}

	/**
	 * The widgets are written to the preferences and the parameter checks to the descriptor panel;
	 * reset follows, so the widgets come from what was just stored.
	 */
	public final void apply() {
		// Store parameter values if necessary
		if (isDirty()) {
			ViewerPreferences prefs = owner.getProjectPreferences();
			prefs.setObjLineWidth(((Integer) widthSpinner.getValue())
					.intValue());
			prefs.setObjFilled(fillCheckBox.isSelected());
			prefs.setObjSelectMeasures(CheckTree.getSelection(descriptorNodes));
			getAdditionalParams();
			reset();
		}
	}

	/**
	 * Clears the dirty flag even when there is no object layer; width and fill reach the drawing
	 * only when a layer exists.
	 */
	protected final void refresh() {
		setDirty(false);
		ViewerPreferences prefs = owner.getProjectPreferences();
		TiledObjectLayer objectLayer = owner.getDrawing().getObjectModel()
				.getObjectLayer();
		if (objectLayer != null) {
			objectLayer.setStrokeWidth(prefs.getObjLineWidth());
			objectLayer.setFillEnabled(prefs.isObjFilled());
		}
	}

	/**
	 * Uses the snapshot set by load(true) in the constructor.
	 */
	public final void store() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.setObjLineWidth(savedLineWidth);
		prefs.setObjFilled(savedFill);
		prefs.setObjSelectMeasures(savedSelection);
	}

	public final String getKey() {
		return "Object_Extraction_pref";
	}

	/**
	 * With no object layer this does nothing; otherwise item i becomes visible exactly when
	 * parameterNodes[i] is checked. This needs setAdditionalParams(true) to have filled
	 * parameterNodes.
	 */
	private void getAdditionalParams() {
		// Copy the checked parameters back to the descriptor panel
		ObjectExtractLayer objectLayer = owner.getDrawing().getObjectModel()
				.getObjectLayer();
		if (objectLayer == null) {
			return;
		}
		DescriptorPanel dp = objectLayer.getDescriptorPanel();
		for (int i = 0; i < DescriptorPanel.descriptorNames.length; ++i) {
			dp.getItem(i).setVisible(parameterNodes[i].isChecked());
		}
	}

	/**
	 * Shown checks follow the descriptor panel, not the preferences: item i visible means
	 * parameterNodes[i] checked. With no object layer, dp is null, the loop is skipped and the
	 * checks keep their states.
	 */
	private void setAdditionalParams(boolean init) {
		ProjectFrame project = owner;
		ObjectExtractLayer objectLayer = project.getDrawing().getObjectModel()
				.getObjectLayer();
		DescriptorPanel dp = objectLayer == null ? null : objectLayer
				.getDescriptorPanel();
		if (init) {
			String[] names = DescriptorPanel.descriptorNames;
			DefaultMutableTreeNode rootNode = descriptorTree.getRootNode();
			CheckTreeNode node;
			for (int i = 0; i < DescriptorPanel.descriptorNames.length; ++i) {
				node = new CheckTreeNode(names[i]);
				parameterNodes[i] = node;
				rootNode.add(node);
			}
			((DefaultTreeModel) descriptorTree.getModel()).reload();
		}
		// Mirror the descriptor panel selection in the parameter nodes
		int n = DescriptorPanel.descriptorNames.length;
		for (int i = 0; dp != null && i < n; ++i) {
			parameterNodes[i].setChecked(dp.getItem(i).isVisible());
		}
		// Parent check states are brought into line with the children that have just changed.
		CheckTree.syncSelection(descriptorTree.getRootNode());
		descriptorTree.repaint();
	}

	/**
	 * Builds four groups under one root. Each group's index array picks the names and the
	 * descriptorNodes slots; for example, positionIndices {0, 1} puts nodes for names[0] and
	 * names[1] under "Position" and into descriptorNodes[0] and [1]. An index listed in two groups
	 * ends up holding the later group's node.
	 */
	private void buildDescriptorTree() {
		String[] names = MeasureIndex.names;
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
				"Visible Object Descriptors");
		CheckTreeNode node;
		// Position
		CheckTreeNode position = new CheckTreeNode("Position");
		for (int i = 0; i < MeasureIndex.positionIndices.length; ++i) {
			int index = MeasureIndex.positionIndices[i];
			node = new CheckTreeNode(names[index]);
			descriptorNodes[index] = node;
			position.add(node);
		}
		rootNode.add(position);
		// Shape
		CheckTreeNode shape = new CheckTreeNode("Basic");
		for (int i = 0; i < MeasureIndex.shapeIndices.length; ++i) {
			int index = MeasureIndex.shapeIndices[i];
			node = new CheckTreeNode(names[index]);
			descriptorNodes[index] = node;
			shape.add(node);
		}
		rootNode.add(shape);
		// Moments
		CheckTreeNode moments = new CheckTreeNode("Moments");
		for (int i = 0; i < MeasureIndex.momentIndices.length; ++i) {
			int index = MeasureIndex.momentIndices[i];
			node = new CheckTreeNode(names[index]);
			descriptorNodes[index] = node;
			moments.add(node);
		}
		rootNode.add(moments);
		// Derived
		CheckTreeNode derived = new CheckTreeNode("Ratio");
		for (int i = 0; i < MeasureIndex.derivedIndices.length; ++i) {
			int index = MeasureIndex.derivedIndices[i];
			node = new CheckTreeNode(names[index]);
			descriptorNodes[index] = node;
			derived.add(node);
		}
		rootNode.add(derived);
		// Set model
		DefaultTreeModel model = new DefaultTreeModel(rootNode, false);
		descriptorTree.setModel(model);
	}

	/**
	 * Opens the DescriptorDialog for the owner with its first row selected; this does not mark the
	 * page dirty.
	 */
	final void showAdditionalParams() {
		DescriptorDialog dlg = new DescriptorDialog(
				"Additional Object Parameters", owner);
		dlg.selectFirstRow();
		SwingUtils.showDialog(dlg);
	}
}
