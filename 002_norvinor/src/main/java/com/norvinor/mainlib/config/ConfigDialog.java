/*
 * Builds a non-modal settings dialog with a page tree on the left and the selected PreferencePanel
 * in a scroll pane on the right. Per-page buttons (Default, Reset, Apply, Help) act only on the
 * current page, and the OK and Cancel buttons act on every page. Subclasses must add top-level
 * page nodes under rootNode and then call buildTree, which attaches each page's children and
 * installs the listener that swaps the visible page. OK applies all pages, while Cancel or closing
 * the window stores and refreshes all pages; each path then calls the subclass's onClose. The bulk
 * walks reach only two levels: the top-level pages and their getChildren arrays.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.HelpManager;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.IconTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class ConfigDialog extends JDialog {

	/**
	 * Set only by the tree selection listener; while it is null, Apply, Default, Reset and Help do
	 * nothing.
	 */
	private PreferencePanel currentPage = null;

	/**
	 * Subclasses add top-level pages here before buildTree; selectPage also visits this node
	 * itself, so the label "root" matches it.
	 */
	protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
			"root");

	private JPanel contentPanel = new JPanel();

	private BorderLayout contentLayout = new BorderLayout();

	private JButton cancelButton = new JButton();

	private BorderLayout centerLayout = new BorderLayout();

	/**
	 * Lists the pages on the west side; its selection decides which page fills scrollPane.
	 */
	private IconTree helpTree = new IconTree();

	/**
	 * Holds OK and Cancel in GridBag columns 4 and 5; it is protected, so subclasses can reach it.
	 */
	protected JPanel buttonPanel = new JPanel();

	private JButton defaultButton = new JButton();

	private JButton okButton = new JButton();

	private JPanel southPanel = new JPanel();

	private JPanel centerPanel = new JPanel();

	private JScrollPane scrollPane = new JScrollPane();

	private JButton applyButton = new JButton();

	private GridBagLayout buttonLayout = new GridBagLayout();

	private JButton resetButton = new JButton();

	private GridBagLayout southLayout = new GridBagLayout();

	private JButton helpButton = SwingUtils.createHelpButton(true, this);

	private JScrollPane treeScrollPane = new JScrollPane();

	// Methods
	private ConfigDialog() {
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The owner is the main frame and the dialog is non-modal. The page area gets the given size,
	 * and the tree gets a fixed width of 125 with the same height; for example, 290x220 gives a
	 * 125x220 tree.
	 */
	public ConfigDialog(String title, Dimension size) {
		super(MainWindow.getFrame(), title, false);

		try {
			this.scrollPane.setPreferredSize(size);
			this.treeScrollPane.setPreferredSize(new Dimension(125, size.height));
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {
		// Closing is left entirely to processWindowEvent, so the window-close path always restores
		// the pages before onClose.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ConfigDialog.this.showHelp();
			}
		});
		applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (ConfigDialog.this.currentPage != null) {
					ConfigDialog.this.currentPage.apply();
				}
			}
		});
		applyButton.setText("Apply");
		applyButton.setToolTipText("Apply changes to this page");
		applyButton.setFont(AppFonts.getFont11());

		centerPanel.setLayout(centerLayout);
		// Matches the viewport colour set on scrollPane below, so the page area and its button
		// strip share one background.
		southPanel.setBackground(new Color(147, 182, 210));
		southPanel.setBorder(BorderFactory.createEtchedBorder());
		southPanel.setLayout(southLayout);

		// OK saves every page, then calls onClose; any hiding or disposing of the dialog is left
		// to that method.
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ConfigDialog.this.saveAll();
				ConfigDialog.this.onClose();
			}
		});
		okButton.setText("OK");
		okButton.setToolTipText("Save all changes and exit");
		defaultButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (ConfigDialog.this.currentPage != null) {
					ConfigDialog.this.currentPage.resetToDefaults();
				}
			}
		});
		defaultButton.setText("Default");
		defaultButton.setToolTipText("Reset this page to default values");
		defaultButton.setFont(AppFonts.getFont11());
		// Cancel stores and refreshes every page so the snapshot values return to the preferences
		// before onClose.
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ConfigDialog.this.restoreAllPages();
				ConfigDialog.this.onClose();
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Exit without saving changes");
		resetButton.setText("Reset");
		resetButton.setToolTipText("Reset this page to previous values");
		resetButton.setFont(AppFonts.getFont11());
		// Reset touches only the current page, unlike Cancel.
		resetButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ConfigDialog.this.revertCurrentPage();
			}
		});

		contentPanel.setLayout(contentLayout);
		scrollPane.getViewport().setBackground(new Color(147, 182, 210));
		scrollPane.setAutoscrolls(false);
		buttonPanel.setLayout(buttonLayout);
		this.getContentPane().add(contentPanel, null);
		contentPanel.add(treeScrollPane, BorderLayout.WEST);
		treeScrollPane.getViewport().add(helpTree);

		// OK has weightx 1.0, so its cell takes all the spare width; anchored EAST, it sits next
		// to Cancel at the right edge.
		buttonPanel.add(okButton, new GridBagConstraints(4, 0, 1, 2, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						10, 0, 10, 10), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(5, 0, 1, 2, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 15), 0, 0));

		contentPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		centerPanel.add(southPanel, BorderLayout.SOUTH);
		// The south buttons are added out of order, but gridx places them left to right as
		// Default, Reset, Apply, Help; Help's weightx 1.0 pushes it to the right.
		southPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		southPanel.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 10), 0, 0));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		southPanel.add(applyButton, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 10), 0, 0));
		southPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 5), 0, 0));
	}

	// Abstract class to define
	public abstract void onClose();

	/**
	 * A window close is handled like Cancel, and the event is still passed on to JDialog.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			restoreAllPages();
			this.onClose();
		}
		super.processWindowEvent(e);
	}

	protected void finalize() throws Throwable {
		currentPage = null;
		rootNode = null;
		super.finalize();
	}

	/**
	 * Searches breadth-first from rootNode, including rootNode itself, and selects the first node
	 * whose user object's toString equals label. The selection fires the listener from buildTree,
	 * which shows the page. A null label or a label with no match changes nothing.
	 */
	public final void selectPage(String label) {
		if (label == null) {
			return;
		}
		Enumeration e = rootNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e
					.nextElement();
			if (label.equals(node.getUserObject().toString())) {
				DefaultMutableTreeNode treeNode = node;
				IconTree tree = helpTree;
				ResourceBundle helpBundle = ResourceBundle.getBundle(
						"javax.help.resources.Constants", Locale.getDefault());
				// The cast needs the DefaultTreeModel that buildTree installs, so call this only
				// after buildTree.
				DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
				TreePath treePath = new TreePath(treeModel
						.getPathToRoot(treeNode));
				helpTree.setSelectionPath(treePath);
				return;
			}
		}
	}

	/**
	 * Help is looked up by the page's key, for example "Object_Extraction_pref" for
	 * ObjectExtractionPage.
	 */
	public final void showHelp() {
		if (currentPage != null) {
			HelpManager.showHelp(currentPage.getKey());
		}
	}

	/**
	 * Each call adds the child nodes and another selection listener, so a second call duplicates
	 * both. Call it once, after all top-level pages are under rootNode.
	 */
	protected final void buildTree() {
		// Add a node for every child page under its parent page
		Enumeration e = rootNode.children();
		DefaultMutableTreeNode node;
		while (e.hasMoreElements()) {
			PreferencePanel[] childPages = null;
			Object object = null;
			node = (DefaultMutableTreeNode) e.nextElement();
			// Only PreferencePanel user objects supply children; a null array from getChildren
			// adds nothing.
			if ((object = node.getUserObject()) instanceof PreferencePanel) {
				childPages = ((PreferencePanel) object).getChildren();
			}
			if (childPages != null) {
				for (int i = 0; i < childPages.length; ++i) {
					node.add(new DefaultMutableTreeNode(childPages[i]));
				}
			}
		}
		// With asksAllowsChildren false, a node is shown as a leaf exactly when it has no
		// children.
		DefaultTreeModel model = new DefaultTreeModel(rootNode, false);
		helpTree.setTreeModel(model);
		helpTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object val;
				// A cleared selection, or a selected node that is not a page, leaves the current
				// page on screen.
				if (e.getNewLeadSelectionPath() != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e
							.getNewLeadSelectionPath().getLastPathComponent();
					Object o;
					if ((o = node.getUserObject()) instanceof PreferencePanel
							&& (val = ((PreferencePanel) o)) != null) {
						currentPage = (PreferencePanel) val;
						scrollPane.setViewportView(currentPage);
					}
				}
			}
		});
	}

	/**
	 * Expands view row 0 and then, for each top-level page i that has children, view row i; these
	 * numbers are rows in the displayed tree, not node positions.
	 */
	public final void expandTree() {
		helpTree.expandRow(0);
		for (int i = 0; i < rootNode.getChildCount(); ++i) {
			TreeNode child = rootNode.getChildAt(i);
			if (child.getChildCount() > 0) {
				helpTree.expandRow(i);
			}
		}
	}

	/**
	 * Applies each child page before its parent. An exception skips the rest of that page's
	 * children and the parent itself, and the walk then moves silently to the next top-level page.
	 */
	public final void saveAll() {
		Enumeration e = rootNode.children();
		DefaultMutableTreeNode node;
		while (e.hasMoreElements()) {
			Object object = null;
			node = (DefaultMutableTreeNode) e.nextElement();
			PreferencePanel[] childPages = null;
			if ((object = node.getUserObject()) instanceof PreferencePanel) {
				try {
					PreferencePanel pageObj = (PreferencePanel) (object);
					if ((childPages = pageObj.getChildren()) != null) {
						for (int j = 0; j < childPages.length; ++j) {
							((PreferencePanel) childPages[j]).apply();
						}
					}
					pageObj.apply();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Uses the same two-level walk and error handling as saveAll, but calls reset on each page.
	 */
	public final void revertAllPages() {
		Enumeration e = rootNode.children();
		DefaultMutableTreeNode node;
		while (e.hasMoreElements()) {
			Object object = null;
			node = (DefaultMutableTreeNode) e.nextElement();
			PreferencePanel[] childPages = null;
			if ((object = node.getUserObject()) instanceof PreferencePanel) {
				try {
					PreferencePanel pageObj = (PreferencePanel) (object);
					if ((childPages = pageObj.getChildren()) != null) {
						for (int j = 0; j < childPages.length; ++j) {
							((PreferencePanel) childPages[j]).reset();
						}
					}
					pageObj.reset();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Used by Cancel and by the window close. For each page, store writes back the snapshot taken
	 * at load and refresh redraws from it; ObjectExtractionPage shows the pattern.
	 */
	private void restoreAllPages() {
		Enumeration e = rootNode.children();
		DefaultMutableTreeNode node;
		while (e.hasMoreElements()) {
			Object object = null;
			node = (DefaultMutableTreeNode) e.nextElement();
			PreferencePanel[] childPages = null;
			if ((object = node.getUserObject()) instanceof PreferencePanel) {
				try {
					PreferencePanel pageObj = (PreferencePanel) (object);
					if ((childPages = pageObj.getChildren()) != null) {
						for (int j = 0; j < childPages.length; ++j) {
							((PreferencePanel) childPages[j]).store();
							((PreferencePanel) childPages[j]).refresh();
						}
					}
					pageObj.store();
					pageObj.refresh();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * store runs first, so the reset that follows starts from the values saved when the page was
	 * loaded, not from unapplied edits.
	 */
	final void revertCurrentPage() {
		if (currentPage != null) {
			currentPage.store();
			currentPage.reset();
		}
	}
}
