package com.norvinor.measure;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.segmentation.ContextListPanel;
import com.norvinor.segmentation.FeretPanel;
import com.norvinor.segmentation.ObjectTreeDialog;
import com.norvinor.segmentation.PipelineStep;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Creates a modal dialog to compute measure set parameters.
 */
public final class DescriptorDialog extends ObjectTreeDialog {
	private ProjectFrame measure;

	/**
	 * Creates a modal dialog to compute measure set parameters.
	 * 
	 * @param title The dialog's title.
	 * @param frame The measure frame.
	 */
	public DescriptorDialog(String title, ProjectFrame frame) {
		super(MainWindow.getInstance(),
				title, true, "Compute",
				"Compute and add the new parameters", "Close", "",
				new Dimension(290, 210));

		measure = frame;
		// Panel order here sets the order of the entries in the tree.
		root.add(new DefaultMutableTreeNode(new FeretPanel(measure)));
		root.add(new DefaultMutableTreeNode(new ContextListPanel(measure)));
		root.add(new DefaultMutableTreeNode(new TextureMeasurePanel(measure)));
		populateTree();

		pack();
	}

	/**
	 * Always close the dialog.
	 */
	@Override
	public final void onCancel() {
		dispose();
	}

	/**
	 * Saves all panels and closes the dialog.
	 */
	@Override
	public final void dispose() {
		// Every close path, OK included, saves all panels before the dialog goes away.
		saveAllPanels();
		super.dispose();
	}

	/**
	 * Queries the {@link ComputableDescriptor} marked panels for descriptor
	 * computation.
	 */
	@Override
	public final void onOk() {
		PipelineStep desc;

		// Panels that do not compute descriptors ignore the Compute button.
		if ((desc = getCurrentPanel()) instanceof ComputableDescriptor) {
			((ComputableDescriptor) desc).computeValues();
		}
	}

	/**
	 * Returns the help topic of the currently visible panel.
	 * 
	 * @return The help topic.
	 */
	@Override
	public final String getHelpTopic() {
		PipelineStep panel;
		String text;

		if ((panel = getCurrentPanel()) != null) {
			// The help topic follows the panel label; any other label or no panel falls back to
			// the general descriptor topic.
			if ((text = panel.getLabel()).equals("Feret diameters")) {
				return "Feret_Diameters";
			} else if (text.equals("Context")) {
				return "Context";
			} else if (text.equals("Texture")) {
				return "Texture";
			}
		}

		return "Object_Descriptors";
	}
}
