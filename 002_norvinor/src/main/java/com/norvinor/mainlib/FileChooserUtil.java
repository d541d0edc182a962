package com.norvinor.mainlib;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A chooser filter for one file type, plus the set-ups that install the filter of each caller's
 * type. Open dialogs keep "All Files" too; save dialogs offer the type's filters only.
 */
public final class FileChooserUtil extends FileFilter {

	private final String description;
	private final String[] extensions;

	/** The first extension is the one a saved file gets. */
	public FileChooserUtil(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	public boolean accept(File file) {
		// Names are lowercased but extensions are compared as given, so extensions must be passed
		// in lowercase; "SCAN.TIF" then matches "tif".
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		// Directories are always accepted so the user can still browse into folders while a filter
		// is selected.
		return file.isDirectory();
	}

	public String getDescription() {
		return description;
	}

	/** The extension without its dot. */
	public String getExtension() {
		// Throws ArrayIndexOutOfBoundsException for a filter built with no extension; every set-up
		// here passes at least one.
		return extensions[0];
	}

	private static void install(JFileChooser chooser, boolean open, FileChooserUtil... filters) {
		// Without "All Files" (open false), the selected filter is always a FileChooserUtil, which
		// callers cast to read the extension.
		chooser.setAcceptAllFileFilterUsed(open);
		for (FileChooserUtil filter : filters) {
			chooser.addChoosableFileFilter(filter);
		}
		// The first filter is preselected, so its first extension is the default for a saved file;
		// at least one filter is required.
		chooser.setFileFilter(filters[0]);
	}

	/** Projects (.jmv). */
	public static void configureProjectChooser(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("Projects (*.jmv)", "jmv"));
	}

	/** Images that can be opened. */
	public static void configureImageChooser(JFileChooser chooser) {
		install(chooser, true, new FileChooserUtil("Images (*.tif, *.jpg, *.png, *.gif, *.bmp)",
				"tif", "tiff", "jpg", "jpeg", "png", "gif", "bmp"));
	}

	/** Calibrations (.cal). */
	public static void setOpenMode(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("Calibrations (*.cal)", "cal"));
	}

	/** Class lists (.pcl). */
	public static void applyStyle(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("Class lists (*.pcl)", "pcl"));
	}

	/** Descriptions (.gdl). */
	public static void installFilters(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("Descriptions (*.gdl)", "gdl"));
	}

	/** Profile values (.txt). */
	public static void configure(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("Text files (*.txt)", "txt"));
	}

	/** PNG images. */
	public static void applyChooserDefaults(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("PNG images (*.png)", "png"));
	}

	/** TIFF images. */
	public static void addSaveFilters(JFileChooser chooser, boolean open) {
		install(chooser, open, new FileChooserUtil("TIFF images (*.tif)", "tif", "tiff"));
	}

	/** Tables: separated by ';' (.csv), by tabs (.txt), or XML. */
	public static void prepareChooser(JFileChooser chooser) {
		install(chooser, false, new FileChooserUtil("CSV files (*.csv)", "csv"),
				new FileChooserUtil("Text files (*.txt)", "txt"), new FileChooserUtil("XML files (*.xml)", "xml"));
	}

	/** Learning files: the code names no extension for them, so every file is offered. */
	public static void styleChooser(JFileChooser chooser, boolean open) {
		// Only the all-files filter is switched on; open is not used, and filters installed before
		// are kept.
		chooser.setAcceptAllFileFilterUsed(true);
	}
}
