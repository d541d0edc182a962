/*
 * Modal dialog that lets the user pick a replacement image for a segment whose image source can no
 * longer be found. The public constructor stores the project and segment and puts the segment name
 * into the message. It then builds the layout, fills the combo with the project's unfiltered
 * layers and packs. OK gives the chosen entry's image to the segment and disposes. Cancel and
 * closing the window only dispose, so the segment keeps its old image.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.Segment;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public final class ImageSourceDialog extends JDialog {
	private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	private ProjectFrame project;
	private Segment segment;
	private PlanarImage selectedImage = null;
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JPanel sourcePanel = new JPanel();
	private GridBagLayout sourceLayout = new GridBagLayout();
	private JComboBox sourceCombo = new JComboBox();
	private TitledBorder sourceBorder = new TitledBorder("Image Source");
	private ItemListener comboListener = new ItemListener() {
		public final void itemStateChanged(ItemEvent event) {
			event.getStateChange();
		}
	};
	private JLabel messageLabel = new JLabel();
	private JLabel promptLabel = new JLabel();

	private ImageSourceDialog() {
		super();
		try {
			initComponents();
			pack();
		} catch (Exception e) {
		}

	}

	public ImageSourceDialog(ProjectFrame project, Segment segment) {
		// The dialog is modal and owned by the main frame, so showing it blocks the caller until
		// one of the dispose paths runs.
		super(MainWindow.getMainFrame(),
				"Resolving Image Source for Background", true);
		this.project = project;
		this.segment = segment;
		// The segment must be non-null here, because its name is read before anything else.
		messageLabel.setText("Cannot find any more the image source of " + segment.getName() + " !"); 
		try {
			initComponents();
			populateSources();
			pack();
		} catch (Exception e) {
		}
	}

	/**
	 * The source panel holds the message in row 0 across two columns, and the prompt (column 0)
	 * and combo (column 1) in row 1. The button panel puts OK in column 0 and Cancel in column 1
	 * of a single row.
	 */
	private void initComponents() {
		contentPanel.setLayout(contentLayout);
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		buttonPanel.setLayout(buttonLayout);
		sourceCombo.setFont(AppFonts.getFont11());
		cancelButton.setText("Cancel"); 
		cancelButton.setFont(AppFonts.getFont11());
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		okButton.setFont(AppFonts.getFont11());
		okButton.setText("OK"); 
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				confirmSelection();
			}
		});
		sourcePanel.setLayout(sourceLayout);
		messageLabel.setFont(AppFonts.getFont11());
		promptLabel.setFont(AppFonts.getFont11());
		sourcePanel.setBorder(sourceBorder);
		promptLabel.setText("Choose one in the list :"); 
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(sourcePanel, BorderLayout.NORTH);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		// A weightx of 1.0 gives the combo's column all the spare width, and the WEST anchor keeps
		// the combo on the left of that column.
		sourcePanel.add(sourceCombo,
						new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 10), 0, 0));
		sourcePanel.add(promptLabel,
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
		buttonPanel.add(cancelButton,
						new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 5), 0, 0));
		// OK's weightx of 1.0 gives its column the spare width, and the SOUTHEAST anchor pushes OK
		// right up against Cancel.
		buttonPanel.add(okButton,
						new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
		sourcePanel.add(messageLabel,
						new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

	}

	@Override
	protected final void processWindowEvent(WindowEvent event) {
		super.processWindowEvent(event);
		// A window closing takes the same path as Cancel: dispose with no change to the segment.
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
			dispose();
	}

	@Override
	protected final void finalize() throws Throwable {
		project = null;
		sourceCombo = null;
		segment = null;
		super.finalize();
	}

	private void populateSources() {
		SwingUtils.setComboWidth(sourceCombo, 180);
		// The listener is detached while the items are removed and re-added, so the item events
		// fired during the refill never reach it. It is attached again once the combo is full.
		sourceCombo.removeItemListener(comboListener);
		sourceCombo.removeAllItems();
		// The combo lists one ImageEntry per unfiltered layer, in the order the document returns
		// them.
		final ImageEntry[] entries = project.getDocumentRef().getUnfilteredLayers();
		for (int i = 0; i < entries.length; i++) {
			sourceCombo.addItem(entries[i]);
		}
		sourceCombo.addItemListener(comboListener);
	}

	public final void confirmSelection() {
		// The cast holds because populateSources only adds ImageEntry objects, and the chosen
		// entry's image is kept in selectedImage.
		selectedImage = ((ImageEntry) sourceCombo.getSelectedItem()).getImage();
		// The segment is null only when the dialog was built with the no-argument constructor;
		// then the image is only recorded.
		if (segment != null) {
			segment.setImage(selectedImage);
		}
		dispose();
	}
}
