/*
 * Saves and loads a project's class list as a gzip-compressed Java serialization stream, driven by
 * the file I/O base class through writeContent, readContent and configureChooser. Writing picks
 * point classes or secondary markers by measure type and stores the application version followed
 * by a copy of the list. Reading expects the same two objects in that order and hands the list to
 * the class list dialog as pending classes.
 */
package com.norvinor.classif;

import com.norvinor.mainlib.ImageUtils;
import com.norvinor.mainlib.NorviNorApp;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.tools.FileIOBase;

import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public final class MeasureFileTask extends FileIOBase
{
	private int measureType;
	private ClassListDialog dataSet;
	
	public MeasureFileTask(ProjectFrame parent, ClassListDialog dataSet, int measureType)
	{
		super(parent);
		this.dataSet		= dataSet;
		this.measureType	= measureType;
	}

	@Override
	protected final void onLoaded()
	{
		// nothing to do
	}

	@Override
	protected final boolean writeContent(OutputStream output)
	{
		boolean written		= true;
		try
		{
			ProjectFrame frame	= (ProjectFrame)getParent2();
			ArrayList masters	= null;
			// Any type code other than point counting saves the secondary markers instead.
			if (measureType == MeasureType.POINTCOUNT.getCode()) 
			{
				masters = frame.getPointClasses();
			}
			else
			{
				masters = frame.getSecondaryMarkers();
			}
			ArrayList<ClassLabel> data	= new ArrayList<ClassLabel>(masters);
			// An empty list is reported as a failed write and nothing is written to the stream.
			if (data.size() <= 0)
			{
				return false;
			}
			GZIPOutputStream	zipOut 	= new GZIPOutputStream(output);
			ObjectOutputStream oStream	= null;
			try
			{
				oStream	= new ObjectOutputStream(zipOut);
				oStream.writeObject(NorviNorApp.VERSION);
				oStream.writeObject(data);
			}
			catch (Exception e) 
			{
				written = false;
			}
			// finish writes the gzip trailer without closing the caller's output stream.
			zipOut.finish();
			oStream.flush();
			return written;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final boolean readContent(InputStream input)
	{
		try
		{
			GZIPInputStream	zipIn	= new GZIPInputStream(input);
			ObjectInputStream oStream	= new ObjectInputStream(zipIn);
			// Deserialization accepts only classes from the java.lang, java.util, java.awt and
			// com.norvinor packages and their subpackages; the trailing !* rejects all others, and
			// a rejection lands in the catch and returns false.
			oStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.**;java.util.**;java.awt.**;com.norvinor.**;!*"));
			// Must mirror writeContent: the version object first, then the list.
			float oVersion		= (Float)oStream.readObject();
			setFileVersion(oVersion);
			ArrayList data		= (ArrayList)oStream.readObject(); 
			dataSet.setPendingClasses(data);
			zipIn.close();
		} 
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	@Override
	protected final JFileChooser configureChooser(JFileChooser chooser)
	{
		chooser	= super.configureChooser(chooser);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		boolean dialog	= chooser.getDialogType() == JFileChooser.SAVE_DIALOG;
		FileChooserUtil.applyStyle(chooser, !dialog);
		if (dialog)
		{
			String fileName	= ((ProjectFrame)getParent2()).getTitle();
			// On save, proposes the project title with its extension replaced by .pcl.
			fileName = ImageUtils.replaceExtension(fileName, ".pcl");
			chooser.setSelectedFile(new java.io.File(fileName));
		}
		return chooser;
	}	
}
