package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.FileIOBase;
import com.norvinor.mainlib.tools.JmvThread;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.jai.PlanarImage;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Converts one or more chosen images to TIFF. Content reading and writing are no-ops, and the real
 * work happens in writeFile over the selected files.
 */
public final class ImageConvertChooser extends FileIOBase {

	private File[] files;					//files to convert
	private JmvThread thread;
	private boolean overwriteAll; 

	/**
	 * Constructor.
	 * 
	 * @param owner Parent window
	 * @param thread The running thread  
	 */
	
	public ImageConvertChooser(MainWindow owner, JmvThread thread) {
		super(owner);
		
		files = null;
		overwriteAll = false;

		this.thread = thread;
	}

	@Override
	protected void onLoaded() {}

	@Override
	protected boolean writeContent(OutputStream out) {
		return true;
	}
	
	@Override
	protected boolean readContent(InputStream in) {
		return true;
	}
	
	/**
	 * Open the image to convert. 
 	 * 
	 * @return true if a file is selected, false otherwise
	 */
	
	@Override
	public boolean openFile() {
		if (isDirty() && !confirmDiscard())
            return false;

		JFileChooser chooser = createOpenChooser();
		// Several files can be picked; the first one becomes the current file, and all of them are
		// kept for the conversion.
		int option = chooser.showOpenDialog(getParent2());

		if (option == JFileChooser.APPROVE_OPTION) {
			File[] selFiles = chooser.getSelectedFiles();

			if ((selFiles == null) || (selFiles.length < 1))
				return false;

			setCurrentFile(selFiles[0].getPath());
			files = selFiles;
			
			markClean(false);
			return true;
		}

		return false;
	}

	/**
	 * Save the image into TIFF format (the convert file extension).
 	 * 
	 * @return true if it is saved, false otherwise
	 */
	
	@Override
	public boolean saveFileAs() {
		JFileChooser chooser = createSaveChooser();

		int option = chooser.showSaveDialog(getParent2());
		if (option != JFileChooser.APPROVE_OPTION)
			return false;

		File selFile = chooser.getSelectedFile();
		String ext = "";
		File file;

		try {
			// If the active filter is not a FileChooserUtil, the cast fails and the extension
			// stays empty, so the selected path is used as it is.
			ext = "." + 
					((FileChooserUtil) chooser.getFileFilter()).getExtension();
		} catch (Exception e) {
		}

		if (selFile.getPath().endsWith(ext))
			file = selFile;
		else
			file = new File(selFile.getPath() + ext);

		setCurrentFile(file.getPath());

		if (!writeFile(getFilePath()))
			return false;

		markClean(false);
		return true;
	}
	
	@Override
	protected boolean writeFile(String filePath) {
		if (filePath == null)
			return false;

		boolean noError = true;
		String message = "One or more images hasn't been converted";
		
		for (int i = 0; i < files.length; i++) {
			// After the first failure no further files are converted, but the loop goes on so the
			// progress bar still reaches 100. For example, file 2 of 4 sets 50.
			if (noError)
				noError = convertFile(files[i], filePath);
			
			if (thread != null) {
				int p = (int) ((i + 1) * 100.0 / files.length);
				thread.getStatusBar().setProgress(p);

				// A stop request ends the loop at once and returns false without showing the error
				// message.
				if (thread.checkStoppedThread())
					return false;
			}
		}

		//Any error found?
		if (!noError)
			JOptionPane.showMessageDialog(getParent2(), message,
					"Converting Image", JOptionPane.ERROR_MESSAGE);

		return noError;
	}

	/**
	 * Save the processed image into the defined file <br>
	 * 
	 * @param file The image file to convert
	 * @param filePath The file path to save
	 * @return true if it is saved, false otherwise
	 */
	
	private boolean convertFile(File file, String filePath) {
		if (file == null)
			return false;

		PlanarImage image = ColorImages.readImage(file);
		File outputFile;

		// A single file is written to the chosen path. Several files go into the chosen directory,
		// each under its own name with a .tif extension.
		if (files.length == 1)
			outputFile = new File(filePath);
		else {
			String fileName = file.getName();
			String imageName = ColorImages.changeExtension(fileName, ".tif");
			String outputPath = ColorImages.changeExtension(filePath, "");

			outputFile = new File(outputPath + File.separator + imageName); 
		}

		boolean bOverrided = false;
		//Output is the input file: write to a temporary file first
		if (outputFile.equals(file)) {
			if (!overwriteAll) {
				String name = outputFile.getName();
				String title = "Converting Image";
				String message = "The file \"" + name
						+ "\" already exists. Do you want to replace it?";
				Object [] options = { "Yes", "Yes to All", "No" };

				int res = 
					JOptionPane.showOptionDialog(MainWindow.getInstance(), 
						(Object) message, title, JOptionPane.DEFAULT_OPTION, 
						JOptionPane.WARNING_MESSAGE, null, options, options[0]);

				// Option indices follow the order of options: 0 is Yes, 1 is Yes to All, and 2 is
				// No. Closing the dialog returns -1 and is treated like Yes.
				if (res == 1)
					//Overwrite all files
					overwriteAll = true;
				else if (res==2)
					//No, don't remove file
					return false;
			}
			
			bOverrided = true;
			outputFile = new File(ColorImages.changeExtension(outputFile.getPath(), "_tmpTiled.tif"));
		}

		boolean saved = ColorImages.saveImage(outputFile, image, false);
		
		//If needed, rename the tmp to the original filename
		if (bOverrided) {
			if (saved) {
				// The input stream is closed before the delete, since an image still reading from
				// the file can stop it from being deleted.
				ImageSourceCombos.closeFileStream(image);
				boolean deleted = file.delete();
				if (deleted)
					saved = outputFile.renameTo(file);
				else {
					outputFile.delete();
					saved = false;
				}
			}
			else {
				outputFile.delete();
			}
		}

		image.dispose();
		return saved;
	}

	@Override
	protected JFileChooser configureChooser(JFileChooser c) {
		c = super.configureChooser(c);
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (c.getDialogType() == JFileChooser.SAVE_DIALOG) {
			c.setMultiSelectionEnabled(false);
			FileChooserUtil.addSaveFilters(c, false);

			// The files field must already be set by openFile before the save chooser is built;
			// several files switch it to choosing a directory.
			if (files.length == 1) {
				String name = ColorImages.changeExtension(files[0].getName(), ".tif");
				c.setSelectedFile(new File(name));
			} else
				c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			c.setMultiSelectionEnabled(true);
			FileChooserUtil.configureImageChooser(c);
		}

		return c;
	}
}
