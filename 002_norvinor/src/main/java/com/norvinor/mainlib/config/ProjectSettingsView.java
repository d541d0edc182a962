/*
 * Project preference dialog. It fills the tree of the inherited config dialog with one node per
 * preference page of the given project and adds a button that saves the project's preferences as
 * the default project. Closing the dialog closes the project viewer.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public final class ProjectSettingsView extends ConfigDialog {
	private ProjectFrame project;
	private JButton setDefaultButton = new JButton();
	
	public ProjectSettingsView(ProjectFrame project) {
		super("Project Preferences", new Dimension(260,260));
		this.project = project;
		setDefaultButton.setText("Set to Default Project");
		setDefaultButton.setToolTipText("Set to default project all the preferences of this project");
		// The dialog's saveAll runs first, then the project's ViewerPreferences are saved with
		// saveAllPrefs.
		setDefaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveAll();
				ProjectSettingsView.this.project.getProjectPreferences().saveAllPrefs();
			}
		});
		buttonPanel.add(setDefaultButton, null);
		buttonPanel.add(setDefaultButton, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 10, 10), 0, 0));

		// Each node wraps one page, and the nodes appear in the order they are added. buildTree is
		// called only after all ten are added, then pack sizes the dialog.
		rootNode.add(new DefaultMutableTreeNode(new OverlayPrefPanel(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new LensPanel(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new CalibrationPrefs(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new NotePreferencePanel(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new Measurement1DPreferencePanel(this.project)));
    rootNode.add(new DefaultMutableTreeNode(new MeasurePrefPanel(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new ObjectExtractionPage(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new PointCountingPrefs(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new BackgroundPrefs(this.project)));
		rootNode.add(new DefaultMutableTreeNode(new VerticalProfilePreferencePanel(this.project)));
    buildTree();
    pack();
	}

	@Override
	public final void onClose() {
		project.closeViewer();
	}
}
