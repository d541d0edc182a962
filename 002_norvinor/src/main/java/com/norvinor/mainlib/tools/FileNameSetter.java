/*
 * A thread that, when run, puts a stored name into a Swing file chooser's file-name field only if
 * that field is still null or empty, so a name already typed is kept.
 */
package com.norvinor.mainlib.tools;

import javax.swing.plaf.basic.BasicFileChooserUI;

final class FileNameSetter extends Thread {
	private final BasicFileChooserUI fileChooserUi;
	private final String fileName;

	FileNameSetter(final FileChooserOwner owner, BasicFileChooserUI ui, String saveFileName) {
		fileChooserUi = ui;
		fileName = saveFileName;
	}

	public final void run() {
		String currentFileName;
		if ((currentFileName = fileChooserUi.getFileName()) == null
				|| currentFileName.length() == 0) {
			fileChooserUi.setFileName(fileName);
		}
	}
}
