package com.norvinor.mainlib;

import java.awt.Rectangle;

import javax.media.jai.PlanarImage;
import javax.swing.JComponent;

/**
 * Receives a calibration file for a project that is not open in a frame: the calibration goes
 * into the project's settings.
 */
public class CalibrationTarget extends JComponent {
	private ImageProject project;

	public CalibrationTarget(ImageProject project) {
		this.project = project;
	}

	public final ImageProject getProject() {
		return project;
	}

	/** A black grey-level image of the bounds, standing for a main image that cannot be read. */
	public static PlanarImage createBlank(Rectangle bounds) {
		// One band of 0 at the size of the bounds; the image starts at 0, 0 whatever the bounds'
		// position.
		return ColorImages.createConstant(new Byte[] { 0 }, bounds.width, bounds.height);
	}
}
