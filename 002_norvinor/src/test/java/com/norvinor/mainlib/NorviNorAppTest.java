/*
 * Starts the application with an empty temporary home directory and checks two things: the license
 * dialog shows while no main window does, and accepting it with Yes brings up the main window.
 */
package com.norvinor.mainlib;

import static org.junit.Assert.assertTrue;

import com.norvinor.mainlib.config.LicenseDialog;

import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.Test;

/** The start shows the license agreement first, and the main window only once it is accepted. */
public class NorviNorAppTest {

	@Test
	public void licenseBlocksTheStartUntilAccepted() throws Exception {
		// The standard streams are saved so the finally block can restore them after the start.
		PrintStream out = System.out, err = System.err;
		System.setProperty("user.home", Files.createTempDirectory("start").toString());
		try {
			NorviNorApp.main(new String[0]);
			JDialog license = (JDialog) MainWindowJobsTest.waitFor(w -> w instanceof LicenseDialog);
			// The pause gives a main window time to appear if the dialog were not holding the
			// start back.
			Thread.sleep(500);
			assertTrue(license.isShowing());
			assertTrue(MainWindowJobsTest.showing(w -> w instanceof MainWindow) == null);
			MainWindowJobsTest.edt(() -> MainWindowJobsTest.find(license, AbstractButton.class,
					b -> b.getText().startsWith("Yes")).doClick());
			MainWindowJobsTest.waitFor(w -> w instanceof MainWindow);
			assertTrue(((LicenseDialog) license).isAccepted());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
