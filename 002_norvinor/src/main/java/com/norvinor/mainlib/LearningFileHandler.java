/*
 * Saves and loads a classification dialog's learning state as a GZIP-compressed Java object
 * stream. writeContent writes the application version, the learning data, the object list and the
 * class table in that order, and readContent reads them back in the same order under a class
 * filter before handing them to the dialog. Both methods report failure by returning false instead
 * of throwing. The file chooser is limited to picking a single file.
 */
package com.norvinor.mainlib;

import com.norvinor.classif.ClassificationDialog;
import com.norvinor.mainlib.tools.FileIOBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public final class LearningFileHandler extends FileIOBase {

	public LearningFileHandler(ClassificationDialog dialog) {
		super(dialog);
	}

	@Override
	protected boolean writeContent(OutputStream out) {
		// Writes the four objects through an object stream layered on a GZIP stream. If any write
		// throws, the result becomes false but the stream is still finished and flushed. An
		// IOException while creating or finishing the streams also gives false.
		boolean retval = true;
		try {
			GZIPOutputStream zipper = new GZIPOutputStream(out);
			ObjectOutputStream xmlOut = new ObjectOutputStream(zipper);
			try {
				// Writing header
				xmlOut.writeObject(NorviNorApp.version);

				// The parent given to the constructor must be a ClassificationDialog, because this
				// cast depends on it.
				ClassificationDialog dialog = (ClassificationDialog) this.getParent2();
				xmlOut.writeObject(dialog.getLearningData());

				// Here we write all objects we have
				xmlOut.writeObject(dialog.getObjects());

				// Store the class table info
				xmlOut.writeObject(dialog.getClassTable());
			} catch (Exception exception) {
				retval = false;
			}
			zipper.finish();
			xmlOut.flush();
		} catch (IOException exception) {
			retval = false;
		}
		return retval;
	}

	@Override
	protected boolean readContent(InputStream in) {
		try {
			ClassificationDialog dialog = (ClassificationDialog) this.getParent2();
			GZIPInputStream unzipper = new GZIPInputStream(in);
			ObjectInputStream xmlInput = new ObjectInputStream(unzipper);
			// The filter accepts only classes under java.lang, java.util, java.awt and
			// com.norvinor and rejects every other class in the stream.
			xmlInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.**;java.util.**;java.awt.**;com.norvinor.**;!*"));

			// Reads follow the order writeContent used: version, learning data, objects, class
			// table. Any read, cast or filter failure returns false before setLearningList runs,
			// so a failed load leaves the dialog unchanged.
			Float version = (Float) xmlInput.readObject();
			// The version is recorded before the later objects are deserialized.
			setFileVersion(version);

			Vector learnngDatas = (Vector) xmlInput.readObject();
			ArrayList objects = (ArrayList) xmlInput.readObject();
			Hashtable actualObjects = (Hashtable) xmlInput.readObject();
			// Now repopulates the learning list and the classes
			dialog.setLearningList(learnngDatas, objects, actualObjects);
			unzipper.close();
		} catch (Exception exception) {
			return false;
		}
		return true;
	}

	@Override
	protected JFileChooser configureChooser(JFileChooser dialog) {
		// Allows one regular file only and applies the shared styling, which is told whether the
		// chooser is an open dialog or a save dialog.
		JFileChooser chooser = super.configureChooser(dialog);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		final boolean open = chooser.getDialogType() == JFileChooser.OPEN_DIALOG;
		FileChooserUtil.styleChooser(chooser, open);
		return chooser;
	}

	/**
	 * Nothing more is needed after a load because readContent has already passed the data to the
	 * dialog.
	 */
	@Override
	protected void onLoaded() {
		// Do nothing here
	}

}
