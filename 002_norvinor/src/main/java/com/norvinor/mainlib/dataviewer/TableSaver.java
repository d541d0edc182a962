/*
 * Saves a JTable's contents to a file chosen through the inherited saveFileAs flow, which hands
 * writeContent the output stream. The file's suffix selects semicolon-separated, tab-separated or
 * XML text built by DataViewer; reading and load handling do nothing.
 */
package com.norvinor.mainlib.dataviewer;

import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.tools.FileIOBase;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JTable;

public final class TableSaver extends FileIOBase
{

	/* Members */

	private JTable				table;

	/* Constructors */

	public TableSaver(Component parent, JTable sourceTable)
	{
		super(parent);

		table = sourceTable;
	}

	/* Methods */

	/** Asks for a file and writes the table in the format of its suffix. */
	public final void save()
	{
		saveFileAs();
	}

	protected final void onLoaded()
	{
		/* Do nothing */
	}

	/**
	 * Loading is not supported, so reading reports success without touching the stream.
	 */
	protected final boolean readContent(InputStream imputStream)
	{
		/* Do nothing */
		return true;
	}

	protected final boolean writeContent(OutputStream outputStream)
	{
		boolean returnValue = true;

		try
		{
			// The writer uses the platform default charset.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			String filePath = getFilePath();

			try
			{
				// Suffixes are matched case-sensitively; any other suffix, such as ".CSV", writes
				// nothing and still returns true.
				if (filePath.endsWith(".csv"))
				{
					writer.write(DataViewer.toQuotedHeader(table, ";"));
					writer.write(DataViewer.toDelimitedText(table, ";"));
				}
				else if (filePath.endsWith(".txt"))
				{
					writer.write(DataViewer.toQuotedHeader(table, "\t"));
					writer.write(DataViewer.toDelimitedText(table, "\t"));
				}
				else if (filePath.endsWith(".xml"))
				{
					writer.write(DataViewer.toXml(table));
				}
			}
			catch (Exception exception)
			{
				// Write errors give false. A failure in flush is printed and also gives
				// false.
				returnValue = false;
			}
			// Flush runs even after a write failure, so text written before the failure still
			// reaches the stream.
			writer.flush();
		}
		catch (Exception exception)
		{
			System.out.println("Couldn't write: " + exception.getCause());
			returnValue = false;
		}
		return returnValue;
	}

	protected final JFileChooser configureChooser(JFileChooser chooser)
	{
		chooser = super.configureChooser(chooser);

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);

		FileChooserUtil.prepareChooser(chooser);

		return chooser;
	}
}
