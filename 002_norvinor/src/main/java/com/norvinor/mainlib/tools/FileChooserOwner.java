/*
 * A JFileChooser that FileIOBase.createOpenChooser uses on 1.5 runtimes. When the filter changes
 * and the file-name field holds non-blank text, it queues a FileNameSetter to run later on the
 * event thread, passing the chooser, its UI and the trimmed text.
 */
package com.norvinor.mainlib.tools;

import java.awt.EventQueue;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

final class FileChooserOwner extends JFileChooser
{
	FileChooserOwner(FileIOBase fileio)
	{
	}
	@Override
	public final void setFileFilter(FileFilter filter)
	{
	   super.setFileFilter(filter);
	   // Only the basic UI exposes the file-name field that is read below; other look-and-feels
	   // get just the plain filter change.
	   if (!(this.getUI() instanceof BasicFileChooserUI))
	      return;
	   BasicFileChooserUI basicfilechooserui = (BasicFileChooserUI)this.getUI();
	   String s = basicfilechooserui.getFileName();
	   if (s != null && (s = s.trim()).length() != 0)
	   {
	      FileNameSetter runnable = new FileNameSetter(this, basicfilechooserui, s);
	      EventQueue.invokeLater(runnable);
	   }
	}
}
