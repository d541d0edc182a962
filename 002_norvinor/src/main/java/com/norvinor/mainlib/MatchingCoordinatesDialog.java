package com.norvinor.mainlib;

import java.io.File;

import javax.media.jai.PlanarImage;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Imports an image of the same size as the main image, whose pixels match its coordinates, as a
 * new image of the project.
 */
public final class MatchingCoordinatesDialog extends JFileChooser {
	private ProjectFrame frame;

	public MatchingCoordinatesDialog(ProjectFrame frame) {
		this.frame = frame;
		setDialogTitle("Import Image - Matching Coordinates");
		setMultiSelectionEnabled(false);
		// Image filters, with "All Files" also kept.
		FileChooserUtil.configureImageChooser(this);
	}

	public final void open() {
		if (showOpenDialog(frame) == APPROVE_OPTION && getSelectedFile() != null) {
			load(getSelectedFile());
		}
	}

	/** Adds the image of the file; false when it cannot be read or has another size. */
	final boolean load(File file) {
		PlanarImage image = ColorImages.loadImage(file.getPath());
		// An unreadable file returns false without a message here.
		if (image == null) {
			return false;
		}
		ImageProject project = frame.getDocumentRef();
		// Both width and height must equal the project's, because the pixels are used as they are,
		// with no resampling.
		if (image.getWidth() != project.getWidth() || image.getHeight() != project.getHeight()) {
			JOptionPane.showMessageDialog(frame, "Image does not have the same size as the main image of the project.",
					"Import Image", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		frame.getViewerPanel().addImage(image);
		return true;
	}
}
