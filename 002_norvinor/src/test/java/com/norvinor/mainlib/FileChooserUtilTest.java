package com.norvinor.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Test;

public class FileChooserUtilTest {
	@Test
	public void projectChooserAcceptsProjectFilesOnly() {
		JFileChooser chooser = new JFileChooser();
		FileChooserUtil.configureProjectChooser(chooser, false);
		assertEquals(1, chooser.getChoosableFileFilters().length);
		assertTrue(chooser.getFileFilter().accept(new File("sample.jmv")));
		assertFalse(chooser.getFileFilter().accept(new File("sample.cal")));
		assertEquals("jmv", ((FileChooserUtil) chooser.getFileFilter()).getExtension());
	}
}
