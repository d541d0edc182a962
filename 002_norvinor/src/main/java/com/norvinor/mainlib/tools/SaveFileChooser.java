/*
 * A JFileChooser that FileIOBase.createSaveChooser uses for every save dialog. When the filter
 * changes and the file-name field holds non-blank text, it queues a FileNameThread to run later on
 * the event thread, passing the chooser, its UI and the trimmed name.
 */
package com.norvinor.mainlib.tools;

import java.awt.EventQueue;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

final class SaveFileChooser extends JFileChooser
{
	SaveFileChooser(FileIOBase fileio)
	{
	}
	@Override
	public final void setFileFilter(FileFilter filter)
	{
	   super.setFileFilter(filter);
	   // The file-name field is read only through the basic UI; other look-and-feels get just the
	   // filter change.
	   if (!(getUI() instanceof BasicFileChooserUI))
	      return;
	   BasicFileChooserUI basicfilechooserui = (BasicFileChooserUI)getUI();
	   String s = basicfilechooserui.getFileName();
	   if (s != null)
	   {
	      s = s.trim();
	      if (s != null && s.length() != 0)
	      {
	         FileNameThread runnable = new FileNameThread(this, basicfilechooserui, s);
	         EventQueue.invokeLater(runnable);
	      }
	   }
	}
}
