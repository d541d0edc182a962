/*
 * Drives open, save, save-as and the unsaved-changes prompt for a document shown in a parent
 * component. Subclasses supply the format through readContent and writeContent and adjust the
 * dialogs through configureChooser. loadFile records the path before reading, so subclasses can
 * call getFilePath while they read. Each load or save clears the dirty flag only after it
 * succeeds. resetDocument, openFile and openPath first ask through confirmDiscard, so unsaved work
 * is not dropped silently. The file version is a static field, so all instances share the last
 * value set.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public abstract class FileIOBase
{
	private Component parent;
	private String filePath;
	/**
	 * Holds a full file path, not a directory; configureChooser opens the chooser in that path's
	 * parent directory.
	 */
	private String lastDirectory;
	/**
	 * Appended to the open-error message and reset to "" after each error shown; it starts empty
	 * so that nothing extra is printed.
	 */
	private String errorDetail;
	private boolean dirty;
	/**
	 * Static, so it is shared by every instance; subclasses set it while reading.
	 */
	private static Float fileVersion;
	/**
	 * The filter chosen in the last save-as dialog; it stays null until a save-as gets past the
	 * overwrite prompt.
	 */
	private FileFilter fileFilter;
	public FileIOBase(Component parent)
 	{
   		this.errorDetail = "";
    	this.parent = parent;
    	this.lastDirectory = AppConfig.getLastPath();
  	}
  	/**
  	 * Sets the dirty flag to the value given, so passing true marks the document as modified.
  	 */
  	public final void markClean(boolean isModified)
 	{
    	this.dirty = isModified;
  	}
  	public final boolean isDirty()
  	{
    	return dirty;
  	}
  	/**
  	 * A null path clears the current file but leaves lastDirectory as it was.
  	 */
  	protected final void setCurrentFile(String filePath)
  	{
    	this.filePath = filePath;
    	if(filePath != null)
      		this.lastDirectory = filePath;
  	}
  	public final String getFilePath()
  	{
    	return filePath;
  	}
  	/**
  	 * Returns false when the user keeps the unsaved work; otherwise it forgets the file and calls
  	 * the onLoaded hook.
  	 */
  	public final boolean resetDocument()
  	{
    	if(dirty && !confirmDiscard())
      		return false;
    	dirty = false;
    	setCurrentFile(null);
    	onLoaded();
    	return true;
  	}
  	protected abstract void onLoaded();
  	/**
  	 * Asks about unsaved work here, then passes false to loadFile so the question is not asked
  	 * twice.
  	 */
  	public boolean openFile()
  	{
    	if(dirty && !confirmDiscard())
      		return false;
    	JFileChooser fileChooser = createOpenChooser();
    	if(fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
    	{
      		File selectedFile = fileChooser.getSelectedFile();
      		if(selectedFile != null)
        		return loadFile(selectedFile.getPath(), false);
    	}
    	return false;
  	}
  	protected final boolean openPath(String filePath)
  	{
    	return loadFile(filePath, true);
  	}
  	/**
  	 * check is true for callers that have not already run confirmDiscard. On failure it shows the
  	 * error with errorDetail appended, forgets the path and returns false.
  	 */
  	protected final boolean loadFile(String filePath, boolean check)
  {
	    if(check && dirty && !confirmDiscard())
	      	return false;
	    // Set before reading because readContent implementations may need getFilePath.
	    setCurrentFile(filePath);
	    boolean openFlag = readFile(filePath);
	    if(!openFlag)
	      	{
	    	File document = new File(filePath);
	    	JOptionPane.showMessageDialog(parent, "Unable to open  " + document.getName() + errorDetail, "Open",0);
	    	setCurrentFile(null);
	    	errorDetail = "";
	    	return false;
	    }
	    dirty = false;
	    return true;
  }
  /**
   * With no current file this falls through to saveFileAs; after a failed write the partly written
   * file is deleted if it is writable.
   */
  public final boolean saveFile()
  	{
    	if(filePath == null)
      		return saveFileAs();
    	boolean filesave = writeFile(filePath);
    	if(!filesave)
      		{
        		JOptionPane.showMessageDialog(parent,"Unable to save the file!", "Save",JOptionPane.ERROR_MESSAGE);
        		File filedata = new File(filePath);
        		if(filedata.canWrite())
        			filedata.delete();
        		return false;
      		}
    	dirty = false;
    	return true;
  }
  	/**
  	 * The extension comes from the selected filter, which must be a FileChooserUtil; otherwise the
  	 * extension is empty and the chosen path is kept as it is. For example, "report" with a filter
  	 * reporting "gdl" becomes "report.gdl", while "report.gdl" is left unchanged.
  	 */
  	public boolean saveFileAs()
  	{
    	JFileChooser chooser = createSaveChooser();
    	if(chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
      		return false;

    	File selectedFile = chooser.getSelectedFile();
    	String ext = null;
    	try
    	{
        	ext = "." + ((FileChooserUtil)chooser.getFileFilter()).getExtension();
    	} catch(Exception e)
    	{
    		ext = "";
    	}
    	String filePath = selectedFile.getPath().endsWith(ext) ? selectedFile.getPath() : (selectedFile.getPath() + ext);
    	File document = new File(filePath);

    	if(document.exists())
    	{
        	int res = JOptionPane.showConfirmDialog(parent, "The file \"" + document.getName() + "\" already exists. Do you want to replace it?", "Save as", JOptionPane.YES_NO_OPTION);
        	if(res != JOptionPane.YES_OPTION)
          		return false;
    	}

    	setCurrentFile(document.getPath());
    	fileFilter = chooser.getFileFilter();
    	// Writes through the field just set by setCurrentFile, which holds the same path as
    	// document.
    	if(!writeFile(this.filePath))
    	{
        	JOptionPane.showMessageDialog(parent, "Unable to save the file!", "Save", JOptionPane.ERROR_MESSAGE);
        	if(document.canWrite())
        		document.delete();
        	return false;
    	}
    	dirty = false;
    	return true;
  	}
  	/**
  	 * Yes saves and returns the result of the save, Cancel returns false, and No or closing the
  	 * dialog returns true; a clean document always passes.
  	 */
  	protected final boolean confirmDiscard()
  	{
    	if(dirty)
    	{
    		int confirmation = JOptionPane.showConfirmDialog(parent, "You have unsaved changes. Would you like to save them?", "Unsaved Changes",JOptionPane.YES_NO_CANCEL_OPTION);
		    if(confirmation == JOptionPane.YES_OPTION)
		        return saveFile();
		     else if(confirmation == JOptionPane.CANCEL_OPTION)
		        return false;
        }
		return true;
  	}
  	/**
  	 * A path with no parent makes new File(null) throw NullPointerException; it is caught, so the
  	 * chooser keeps its default directory.
  	 */
  	protected JFileChooser configureChooser(JFileChooser fileChooser)
  	{
	    if(lastDirectory != null) {
	      try
	      {
	        	fileChooser.setCurrentDirectory(new File((new File(lastDirectory)).getParent()));
	      } catch(NullPointerException exception) { }
    }
    return fileChooser;
  }

  	/**
  	 * Type 0 is the open dialog; 1.5 runtimes get a FileChooserOwner, all others a plain
  	 * JFileChooser.
  	 */
  	protected final JFileChooser createOpenChooser()
  	{
    	JFileChooser fileChooser;
    	if(System.getProperty("java.version").startsWith("1.5."))
      		fileChooser = new FileChooserOwner(this);
    	else
      		fileChooser = new JFileChooser();
    	fileChooser.setDialogType(0);
    	return configureChooser(fileChooser);
  }
  	/**
  	 * Type 1 is the save dialog; hiding the accept-all filter leaves only the filters that
  	 * configureChooser installs.
  	 */
  	protected final JFileChooser createSaveChooser()
  	{
    	SaveFileChooser fileChooser = new SaveFileChooser(this);
    	fileChooser.setDialogType(1);
    	fileChooser.setAcceptAllFileFilterUsed(false);
    	return configureChooser(fileChooser);
  	}
  	protected final Component getParentComponent()
  	{
    	return parent;
  	}
  	/**
  	 * Returns the same component as getParentComponent, as do the two accessors below.
  	 */
  	protected final Component getParent2() { return parent; }
  	protected final Component getParentObject() { return parent; }
  	protected final Component getParent() { return parent; }
  	/**
  	 * A missing file gives false; the stream is closed whatever readContent returns.
  	 */
  	protected boolean readFile(String filePath)
  	{
	    FileInputStream fileInputStream = null;
	    boolean readFlag = false;
	    try
	    {
	    	fileInputStream = new FileInputStream(filePath);
	      	readFlag = readContent(fileInputStream);
	    }
	    catch(FileNotFoundException e) { }
	    finally
	    {
	    	if(fileInputStream != null)
	        try
	        {
	        	fileInputStream.close();
	        }
	        catch(IOException e) { }
	    }
	    return readFlag;
  }
  	/**
  	 * Opening the stream creates or truncates the file before writeContent runs, so a failed write
  	 * can leave a partial file for the callers to delete. The result is the one writeContent
  	 * returns; errors on close are ignored.
  	 */
  	protected boolean writeFile(String filePath)
  	{
        FileOutputStream fileOutputStream = null;
        boolean writeFlag = false;

        try
        {
            fileOutputStream = new FileOutputStream(filePath);
            writeFlag = writeContent(fileOutputStream);
        } catch(FileNotFoundException filenotfound){}
        finally
        {
            if(fileOutputStream != null)
                try
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch(IOException ioexception1) { }
        }
        return writeFlag;
  	}
  	protected abstract boolean readContent(InputStream inputStream);
  	protected abstract boolean writeContent(OutputStream outputStream);
  	/**
  	 * Public, so subclasses can add detail to the next open-error message.
  	 */
  	public final void setErrorDetail(String errorDetail)
  	{
    	this.errorDetail = errorDetail;
  	}
  	public static void setFileVersion(Float f)
  	{
    	fileVersion = f;
  	}
  	public static Float getFileVersion()
  	{
    	return fileVersion;
  	}
  	public final FileFilter getFileFilter()
  	{
    	return fileFilter;
  	}
}
