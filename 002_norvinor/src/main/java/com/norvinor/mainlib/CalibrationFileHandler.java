/*
 * Saves and loads calibration settings as a gzip-compressed Java object stream that holds a
 * version value followed by a Calibration object. writeContent takes the settings from a
 * CalibrationPanel parent. readContent records the stored version through FileIOBase, then either
 * applies the settings to a panel or stores them in the owning project's settings array.
 * configureChooser limits the dialog to one file and, when saving, proposes a ".cal" name. The
 * constructor's parent decides which branches work: writing and the save dialog both cast it to
 * CalibrationPanel.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.FileIOBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public final class CalibrationFileHandler extends FileIOBase {

	public CalibrationFileHandler(CalibrationPanel parent) {
		super(parent);
	}

	public CalibrationFileHandler(CalibrationTarget parent) {
		super(parent);
	}

	@Override
	protected final void onLoaded() {
	}

	@Override
	protected final boolean writeContent(OutputStream os) {
		boolean success = true;
		try {
			GZIPOutputStream gzipos = new GZIPOutputStream(os);
			ObjectOutputStream oos = new ObjectOutputStream(gzipos);
			// The version is written first and the settings second, and readContent reads them
			// back in that same order.
			try {
				oos.writeObject(NorviNorApp.VERSION);
				oos.writeObject(((CalibrationPanel) getParentObject()).getSettings());
			} catch (Exception e) {
				success = false;
			}
			// finish writes the remaining compressed data and the gzip trailer without closing os,
			// and it runs even when writing an object failed.
			gzipos.finish();
			oos.flush();
		} catch (IOException e) {
			success = false;
		}
		return success;
	}

	@Override
	protected final boolean readContent(InputStream is) {
		GZIPInputStream gzipis = null;
		try {
			gzipis = new GZIPInputStream(is);
			ObjectInputStream ois = new ObjectInputStream(gzipis);
			// Only classes under java, javax and com.norvinor are accepted and "!*" rejects the
			// rest, so a file naming any other class fails and readContent returns false.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.**;com.norvinor.**;!*"));
			// The first object must be a Float, or the cast throws and the load is reported as
			// failed.
			FileIOBase.setFileVersion((Float) ois.readObject());
			Calibration settings = (Calibration) ois.readObject();
			Object parent = getParentObject();
			if (parent instanceof CalibrationPanel) {
				CalibrationPanel panel = (CalibrationPanel) getParentObject();
				panel.applySettings(settings);
				panel.updateModeControls();
			} else if (parent instanceof CalibrationTarget) {
				CalibrationTarget target = (CalibrationTarget) parent;
				ImageProject project = target.getProject();
				Object[] settingsBlock = project.getSettings();
				// The Calibration is stored in the array returned by project.getSettings, in the
				// slot given by ParamKey.CALIBRATION.
				settingsBlock[ParamKey.CALIBRATION.getIndex()] = settings;
			}
		} catch (Exception e) {
			// Any failure while reading, casting or applying returns false. A parent of neither
			// type still returns true, and the loaded settings go unused.
			return false;
		} finally {
			try {
				if (gzipis != null) {
					// Closing the gzip stream also closes the stream it wraps.
					gzipis.close();
				}
			} catch (IOException ioe) {
			}
		}
		return true;
	}

	@Override
	protected final JFileChooser configureChooser(JFileChooser fc) {
		fc = super.configureChooser(fc);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		boolean saving = fc.getDialogType() == JFileChooser.SAVE_DIALOG;
		// Open mode is switched on for any dialog type except a save dialog.
		FileChooserUtil.setOpenMode(fc, !saving);
		if (saving) {
			CalibrationPanel parent = (CalibrationPanel) getParentObject();
			// The proposed name is built from the panel document's title and the ".cal" suffix.
			String name = ColorImages.withSuffix(parent.getDocument().getTitle(), ".cal");
			fc.setSelectedFile(new File(name));
		}
		return fc;
	}
}
