package com.norvinor.mainlib.tools;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens links with the desktop's browser, or its mail program for mailto: links.
 */
public final class BrowserUtil {

	/** A link that cannot be opened is only reported on the console. */
	public static void openLink(String url) {
		try {
			// A malformed link or a desktop without browse or mail support throws, and the catch
			// below takes both.
			URI uri = new URI(url);
			// The prefix test is case-sensitive, so "MAILTO:" links go to the browser.
			if (url.startsWith("mailto:")) {
				Desktop.getDesktop().mail(uri);
			} else {
				Desktop.getDesktop().browse(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
