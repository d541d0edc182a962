/*
 * Shows an image centered on screen in an AWT Window, with a one-line message strip above it.
 * Construction builds, sizes and centers the window but does not show it. show, setMessage and the
 * style setters act on it until close disposes it and clears both references. After that, each of
 * these methods returns without doing anything.
 */
package com.norvinor.mainlib.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class SplashWindow {
	private Window window;
	private JLabel messageLabel;

	public SplashWindow(final Frame parent, final URL imageURL) {
		ImageIcon imageIcon = new ImageIcon(imageURL);
		// A single space instead of empty text gives the label a line of height, so pack reserves
		// room for messages set later.
		messageLabel = new JLabel(" ");
		messageLabel.setOpaque(true);
		messageLabel.setBackground(Color.white);
		messageLabel.setForeground(new Color(0, 0, 96));
		messageLabel.setBorder(new EmptyBorder(1, 4, 1, 4));
		JLabel label = new JLabel(imageIcon);
		JPanel content = new JPanel(new BorderLayout());
		content.add(label, BorderLayout.CENTER);
		content.add(messageLabel, BorderLayout.NORTH);
		content.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(Color.black), BorderFactory
				.createEmptyBorder(2, 2, 2, 2)));
		window = new Window(parent);
		window.add(content, BorderLayout.CENTER);
		// Packing first gives the window its final size, which the centering below depends on.
		window.pack();
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int width = window.getWidth();
		int height = window.getHeight();
		// For example, a 1920x1080 screen and a 400x300 window place the top-left corner at (760,
		// 390).
		window.setLocation((screenWidth - width) / 2,
				(screenHeight - height) / 2);
	}

	public final void show() {
		if (isDisposed()) {
			return;
		}
		window.setVisible(true);
	}

	/**
	 * Clearing window makes isDisposed true, so a second close, or any later call, returns early.
	 */
	public final void close() {
		if (isDisposed()) {
			return;
		}
		window.setVisible(false);
		window.dispose();
		window = null;
		messageLabel = null;
	}

	public final void setMessageFont(final Font messageFont) {
		if (!isDisposed()) {
			messageLabel.setFont(messageFont);
		}
	}

	public final void setForegroundColor(Color foregroundColor) {
		if (isDisposed()) {
			return;
		}
		// The color goes to both the window and the label, so text drawn on the window and the
		// message text match.
		window.setForeground(foregroundColor);
		messageLabel.setForeground(foregroundColor);
	}

	public final void setBackgroundColor(Color bgColor) {
		if (isDisposed()) {
			return;
		}
		window.setBackground(bgColor);
		messageLabel.setBackground(bgColor);
	}

	public final void setMessage(final String message) {
		if (isDisposed()) {
			return;
		}
		messageLabel.setText(message);
	}

	/**
	 * Only window is checked; close clears both fields together, so messageLabel is non-null
	 * whenever this returns false.
	 */
	private boolean isDisposed() {
		if (window == null) {
			return true;
		}
		return false;
	}
}
