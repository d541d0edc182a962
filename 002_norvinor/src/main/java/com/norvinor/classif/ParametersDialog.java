/*
 * Modal dialog that lets the user choose which measurements and descriptors feed a classification
 * and give each one a weight. buildTree fills a check-box tree with four measurement groups, held
 * in leafNodes by measure index, followed by one group per non-empty descriptor list, held in
 * checkNodes by a running counter; loadValues then checks and weights the measures already in use.
 * The spinner edits the score of the selected leaf as a percentage. OK hands the checked
 * ClassScore objects back to the classification dialog as two lists before disposing.
 */
package com.norvinor.classif;

import com.norvinor.drawing.DescriptorPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.CheckTree;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.MeasurementList;
import com.norvinor.measure.MeasureIndex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public final class ParametersDialog extends JDialog
{
	private JPanel contentPanel			= new JPanel();
	private BorderLayout contentLayout	= new BorderLayout();
	private JPanel buttonPanel			= new JPanel();
	private JButton okButton			= new JButton();
	private GridBagLayout buttonLayout	= new GridBagLayout();
	//
	private CheckTreeNode[] leafNodes	= null;
	/**
	 * Descriptor leaves in tree order, indexed from 0 across all descriptor groups and sized by
	 * the descriptor panel's total count.
	 */
	private CheckTreeNode[] checkNodes	= null;
	private CheckTree parameterTree		= new CheckTree();
	private ParameterCellRenderer renderer = new ParameterCellRenderer();
	//
	private ClassificationDialog classifier;
	private JSpinner weightSpinner		= new JSpinner();
	private JLabel weightLabel			= new JLabel();
	// Check change listener
	private ChangeListener spinnerListener = new ChangeListener()
	{
		@Override
		public final void stateChanged(ChangeEvent ce)
		{
			float value = ((Integer)weightSpinner.getValue()).floatValue();
			value /= 100.0f;
			TreePath selPath = parameterTree.getSelectionPath();
			if (selPath != null)
			{
				Object lastNode = selPath.getLastPathComponent();
				if (lastNode instanceof CheckTreeNode)
				{
					CheckTreeNode node	= (CheckTreeNode)lastNode;
					if (node.getChildCount() == 0)
					{
						ClassScore leafData = (ClassScore)node.getUserObject();
						leafData.setScore(value);
						// force data modeler to refresh
						parameterTree.refreshNode(node);
					}					
				}				
			}			
		}
	};
	//
	private JButton cancelButton		= new JButton();
	private JLabel valueLabel			= new JLabel();
	private JScrollPane treeScroll		= new JScrollPane();
	
	public ParametersDialog(ClassificationDialog parent)
	{
		super(MainWindow.getFrame(), "Parameters", true);
		classifier = parent;
		
		try 
		{
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			contentPanel.setLayout(contentLayout);
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener()
			{
				@SuppressWarnings("unchecked")
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					// unwrap data
					ArrayList classScores	= new ArrayList();
					ArrayList descriptors	= new ArrayList();
					// After cancel has cleared leafNodes, both lists stay empty.
					if (leafNodes != null)
					{
						for (int i = 0; i < leafNodes.length; i++)
						{
							if (leafNodes[i] != null)
							{
								if (leafNodes[i].isChecked())
								{
									// Each checked leaf contributes its ClassScore, not the node
									// itself.
									classScores.add(leafNodes[i].getUserObject());
								}
							}
						}	
						// retrieve descriptors
						for (int i = 0; i < checkNodes.length; i++)
						{
							if (checkNodes[i] != null)
							{
								if (checkNodes[i].isChecked())
								{
									descriptors.add(checkNodes[i].getUserObject());
								}
							}
						}
					}
					// Measures and descriptors go back as separate lists because their ClassScore
					// ids come from separate numberings that can overlap.
					classifier.setObjectLists(classScores, descriptors);
					// cancel serves as the close step here too: it clears references and disposes.
					cancel();
				}
			});
			
			buttonPanel.setLayout(buttonLayout);
			SwingUtils.configureSpinner(weightSpinner, 100, 1, 100, 5);
			// add change listener after setting model and parent
			weightSpinner.addChangeListener(spinnerListener);
			weightLabel.setText("Weight:");
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent evt)
				{
					cancel();
				}
			});
			
			treeScroll.setPreferredSize(new Dimension(300, 260));
			valueLabel.setPreferredSize(new Dimension(100, 16));
		
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			getContentPane().add(contentPanel);
			contentPanel.add(buttonPanel, BorderLayout.SOUTH);
			contentPanel.add(treeScroll, BorderLayout.CENTER);
			buttonPanel.add(weightSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
			buttonPanel.add(valueLabel, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
			            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 2), 0, 0));
			buttonPanel.add(okButton, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, 
			        	GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 25, 5, 25), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 5, 15), 0, 0));
			buttonPanel.add(weightLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
			        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
			// Sized from MeasureIndex.names so a measure index can address its leaf directly.
			this.leafNodes = new CheckTreeNode[MeasureIndex.names.length];
			this.checkNodes = new CheckTreeNode[parent.getApplication().getDocument().getDrawing().getObjectModel()
					.getObjectLayer().getDescriptorPanel().getTotalCount()];
			// Both arrays must be allocated before buildTree, which fills them.
			buildTree();
			// Width of a bare check box, used below as the clickable zone at the left of each row.
			final int definedWidth = new JCheckBox().getPreferredSize().width;
			parameterTree.addMouseListener(new MouseAdapter()
			{
				@Override
				public final void mouseReleased(MouseEvent evt)
				{
					CheckTree tree = (CheckTree)evt.getSource();
					TreePath tp = tree.getPathForLocation(evt.getX(), evt.getY());
					if (tp == null)
					{
						return;
					}
					// only clicks on the check box area toggle the node
					int offset = evt.getX() - tree.getPathBounds(tp).x;
					// For example, with a check box 21 pixels wide, a click 10 pixels right of the
					// row's left edge toggles the node, while one at 2 or 40 pixels only selects
					// the row.
					if (offset > 3 && offset <= definedWidth)
					{
						Object nodeInfo = tp.getLastPathComponent();
						if (nodeInfo instanceof CheckTreeNode)
						{
							CheckTreeNode node = (CheckTreeNode)nodeInfo;
							node.setChecked(!node.isChecked());
							// Toggling a group gives all of its children the same state; toggling
							// a leaf recomputes its parents' state instead.
							if (node.getChildCount() > 0)
							{
								CheckTree.setSubtreeChecked(node.children(), node.isChecked());								
							}
							else
							{
								CheckTree.updateParentState(node);								
							}
							tree.refreshNode(node);
						}
					}
				}
			});
			treeScroll.setViewportView(parameterTree);
			this.parameterTree.expandRow(3);
			this.pack();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected final void processWindowEvent(WindowEvent we)
	{
		if (we.getID() == WindowEvent.WINDOW_CLOSING)
		{
			// The close operation is DO_NOTHING_ON_CLOSE, so closing relies on cancel to clean up
			// and dispose.
			cancel();
		}
		super.processWindowEvent(we);
	}
	
	/**
	 * Shared exit path for OK, Cancel and the close box.
	 */
	private void cancel()
	{
		// unref
		leafNodes		= null;
		parameterTree	= null;
		dispose();
	}
	
	private void buildTree()
	{
		DefaultTreeModel treeModel;
		String[] names	= MeasureIndex.names;
		// data container
		DefaultMutableTreeNode treeRoot 	= new DefaultMutableTreeNode("Available Parameters"); // no check required
		// position
		CheckTreeNode positions	= new CheckTreeNode("Position");
		// Each group makes one leaf per entry of its index list, named from MeasureIndex.names and
		// stored in leafNodes at that index; an index listed in two groups keeps only the later
		// leaf in the array.
		for (int i = 0; i < MeasureIndex.positionIndices.length; i++)
		{
			int index		= MeasureIndex.positionIndices[i];
			CheckTreeNode parameter	= new CheckTreeNode(new ClassScore(names[index], index));
			leafNodes[index]	= parameter;
			positions.add(parameter);
		}
		treeRoot.add(positions);
		// basic
		CheckTreeNode basic	= new CheckTreeNode("Basic");
		for (int i = 0; i < MeasureIndex.shapeIndices.length; i++)
		{
			int index		= MeasureIndex.shapeIndices[i];
			CheckTreeNode parameter	= new CheckTreeNode(new ClassScore(names[index], index));
			leafNodes[index]	= parameter;
			basic.add(parameter);
		}
		treeRoot.add(basic);
		// moments
		CheckTreeNode moments	= new CheckTreeNode("Moments");
		for (int i = 0; i < MeasureIndex.momentIndices.length; i++)
		{
			int index		= MeasureIndex.momentIndices[i];
			CheckTreeNode parameter	= new CheckTreeNode(new ClassScore(names[index], index));
			leafNodes[index]	= parameter;
			moments.add(parameter);
		}
		treeRoot.add(moments);
		// ratios
		CheckTreeNode ratios	= new CheckTreeNode("Ratio");
		for (int i = 0; i < MeasureIndex.derivedIndices.length; i++)
		{
			int index		= MeasureIndex.derivedIndices[i];
			CheckTreeNode parameter	= new CheckTreeNode(new ClassScore(names[index], index));
			leafNodes[index]	= parameter;
			ratios.add(parameter);
		}
		treeRoot.add(ratios);		
		// additional descriptors
		DescriptorPanel panel	= classifier.getApplication().getDocument().getDrawing().getObjectModel()
				.getObjectLayer().getDescriptorPanel();
		String[] dNames			= DescriptorPanel.descriptorNames;
		MeasurementList listData;
		int descrId				= 0;
		// Only descriptor lists with at least one item get a group. descrId keeps counting across
		// groups, so lists of 2 and 3 items give leaves ids 0–1 and 2–4 and fill checkNodes in
		// that order.
		for (int j=0; j<DescriptorPanel.descriptorNames.length; j++)
		{
			listData = panel.getItem(j);
			if (listData.size() > 0)
			{
				// add node
				CheckTreeNode dNode	= new CheckTreeNode(dNames[j]);
				ArrayList items		= listData.getItems();
				for (int i=0; i<items.size(); i++)
				{
					CheckTreeNode descr = new CheckTreeNode(new ClassScore(items.get(i).toString(), descrId++));
					// descrId was already incremented on the line above, so descrId - 1 is the id
					// just assigned.
					checkNodes[descrId - 1]	= descr;
					dNode.add(descr);
				}
				treeRoot.add(dNode);					
			}
		}
		treeModel		= new DefaultTreeModel(treeRoot, false);
		// update tree
		parameterTree.setModel(treeModel);
		loadValues();
		parameterTree.setCellRenderer(renderer);
		parameterTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			@Override
			public final void valueChanged(TreeSelectionEvent e)
			{
				// Shows the selected leaf's name next to the spinner and loads its score as a
				// percentage; selecting a group leaves both unchanged.
				if (e.getNewLeadSelectionPath() != null)
				{
					DefaultMutableTreeNode node;
					node = (DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent();
					if (node.getChildCount() == 0)
					{
						ClassScore leafData = (ClassScore)node.getUserObject();
						valueLabel.setText(new StringBuilder("of ").append(leafData.getName()).toString());
						// reset without warning, because of listener
						weightSpinner.removeChangeListener(spinnerListener);
						// The cast truncates, so a score of 0.755 shows as 75.
						weightSpinner.setValue((int)(leafData.getScore() * 100.0));
						weightSpinner.addChangeListener(spinnerListener);
					}					
				}				
			}
		});
	}
	
	/**
	 * Marks measures already in use: valuesByIndex yields one value per measure index and is read
	 * at every index of leafNodes; each value above 0 checks its leaf, becomes its score and
	 * updates the parents' state. A null object list leaves every leaf unchecked.
	 */
	private void loadValues()
	{
		ArrayList objects;
		if ( (objects = classifier.getObjects()) != null)
		{
			float[] values = MeasureIndex.valuesByIndex(objects);
			
			for (int i = 0; i < leafNodes.length; i++)
			{
				if (values[i] > 0)
				{
					leafNodes[i].setChecked(true);
					ClassScore leafData = (ClassScore)leafNodes[i].getUserObject();
					leafData.setScore(values[i]);
					CheckTree.updateParentState(leafNodes[i]);
				}
			}	
		}
	}

	/**
	 * Draws every node with one shared check box reused on each call, so each call must reset its
	 * text, selection and colors.
	 */
	final class ParameterCellRenderer implements TreeCellRenderer 
	{
		private JCheckBox checkBox;
		private Color textForeground, textBackground;
		private Color selectionForeground, selectionBackground;

		public ParameterCellRenderer()
		{
			checkBox	= new JCheckBox();
			Font fontValue;
			// Font and focus-border setting come from the look and feel; missing keys keep the
			// check box defaults.
			if ( (fontValue = UIManager.getFont("Tree.font")) != null)
			{
				checkBox.setFont(fontValue);
			}
			Boolean booleanValue = (Boolean)UIManager.get("Tree.drawsFocusBorderAroundIcon");
			checkBox.setFocusPainted((booleanValue != null) && (booleanValue.booleanValue()));
			selectionForeground = UIManager.getColor("Tree.selectionForeground");
			selectionBackground = UIManager.getColor("Tree.selectionBackground");
			textForeground = UIManager.getColor("Tree.textForeground");
			textBackground = UIManager.getColor("Tree.textBackground");
		}

		public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
				boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
			checkBox.setText(stringValue);
			// Reset first because the box is shared; only CheckTreeNode values set it back to
			// checked, so the plain root always shows unchecked.
			checkBox.setSelected(false);
			checkBox.setEnabled(tree.isEnabled());
			if (selected)
			{
				checkBox.setForeground(selectionForeground);
				checkBox.setBackground(selectionBackground);
			}
			else
			{
				checkBox.setForeground(textForeground);
				checkBox.setBackground(textBackground);
			}
			if (value != null)
			{
				if (value instanceof CheckTreeNode)
				{
					CheckTreeNode node	= (CheckTreeNode)value;
					// For check nodes the node's own text replaces the converted value.
					checkBox.setText(node.toString());
					checkBox.setSelected(node.isChecked());
				}
			}
			return checkBox;
		}
	}
}
