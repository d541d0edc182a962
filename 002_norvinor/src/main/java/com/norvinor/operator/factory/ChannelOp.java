/*
 * Offers None, Extraction and Merging for image channels. Extraction places a label and channel
 * combo in the view's parameters panel, and refills the combo from the current image's channels.
 * It keeps the previous choice when still valid, then extracts that channel and keeps only the
 * selected area. Merging opens a ChannelModificationPanel dialog through the view and returns
 * null. None returns the input.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.segmentation.ChannelModificationPanel;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ChannelOp extends ImageFactoryOp {
	final static private String[] options = { "None", "Extraction",
			"Merging"};
	private JLabel label = new JLabel();
	private JComboBox channelBox = new JComboBox();
	private JPanel panel = new JPanel();
	private GridBagLayout layout = new GridBagLayout();
	private Component componentStrut0 = Box.createHorizontalStrut(8);

	public ChannelOp(ImageFactoryView gui) {
		super("Channel", options, 1, gui);
		try {
			panel.setLayout(layout);
			panel.add(channelBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 2, 7, 5), 0, 0));
			panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 5, 7, 0), 0, 0));
			// The strut sits in row 1 with weights of 1.0, so it takes the spare space. That
			// pushes the label and combo to the top left.
			panel.add(componentStrut0, new GridBagConstraints(1, 1, 1, 1, 1.0,
					1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final String getHelpEntry() {
		return "Channel";
	}

	@Override
	protected void finalize() throws Throwable {
		channelBox = null;
		super.finalize();
	}

	@Override
	public final PlanarImage process(PlanarImage image,
			PlanarImage secondSource) {
		PlanarImage result = null;

		switch (getJComboBoxOpList().getSelectedIndex()) {
		case 0:
			// None
			result = image;
			break;
		case 1:
			// Extraction
			label.setText("Channel :");
			// The view's item listener is detached while the combo is refilled and reselected, so
			// those changes do not notify it. It is attached again afterwards.
			channelBox.removeItemListener(imageFactoryView
					.getItemListener());
			// Keeps the index from before the refill. Example: index 2 is kept if there are 3 or
			// more items. With 2 items, or with no prior selection (-1), the first entry is
			// chosen.
			int numChannel = channelBox.getSelectedIndex();
			ImageSourceCombos.fillChannelComboWithAll(image, channelBox);
			if (channelBox.getItemCount() > numChannel && numChannel != -1) {
				channelBox.setSelectedIndex(numChannel);
			} else {
				channelBox.setSelectedIndex(0);
			}
			channelBox.addItemListener(imageFactoryView
					.getItemListener());
			panel.revalidate();
			// The panel is added to the parameters panel on each Extraction call.
			imageFactoryView.getParametersPanel().add(panel,
					BorderLayout.CENTER);

			// Extract the selected channel of the source image.
			result = BandUtils.extractChannel(image, channelBox
					.getSelectedIndex());
			result = RegionShape.applyArea(imageFactoryView.getSelectedArea(), result);

			break;
		case 2:
			// Merging
			imageFactoryView.setDialog(new ChannelModificationPanel(imageFactoryView));
			// Merging leaves result null, so the caller gets no image from this call.
			break;
		}

		return result;
	}
}
