package com.norvinor.mainlib;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.config.LicenseDialog;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.operator.OperationRegistration;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * Starts the program: settings, plug-ins and image operations, the license agreement (shown at
 * every start), then the main window.
 */
public final class NorviNorApp {

	public static final String appName = "NorviNor";

	/** The version written first in every file the program saves; no file of a later one is read. */
	public static final Float VERSION = 1.21f;
	public static final Float version = VERSION;
	public static final Float FILE_HEADER = VERSION;
	/**
	 * The same version, unboxed.
	 */
	public static final float appVersion = VERSION;

	/**
	 * For example, "NorviNor 1.21".
	 */
	public static final String title = appName + " " + VERSION;

	/** The log that the console output goes to; closed at exit. */
	public static PrintStream output = System.out;

	private NorviNorApp() {
	}

	public static void main(String[] args) {
		// The directory is created first so the log file inside it can be opened.
		new File(AppConfig.getAppDirectory()).mkdirs();
		try {
			// Autoflush, so each line reaches the log at once.
			output = new PrintStream(new FileOutputStream(new File(AppConfig.getAppDirectory(), "norvinor.log")), true);
			System.setOut(output);
			System.setErr(output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppConfig.load();
		OperationRegistration.registerAll();
		// The dialogs and the window are built on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Modal: refusing or closing it ends the program.
				LicenseDialog license = new LicenseDialog();
				WindowPositioner.centerOnScreen(license);
				license.setVisible(true);

				MainWindow window = MainWindow.getInstance();
				// Help listeners are added only when the help set loads.
				if (HelpManager.initHelp(NorviNorApp.class.getClassLoader(), "com/norvinor/resources/help/Help.hs")) {
					window.addHelpListener();
				}
				window.refresh();
				Dimension screen = WindowPositioner.getScreenSize2();
				// Integer 4/5 of the screen: 1920x1080 gives 1536x864.
				window.setSize(screen.width * 4 / 5, screen.height * 4 / 5);
				WindowPositioner.centerOnScreen(window);
				window.setVisible(true);
			}
		});
	}
}
