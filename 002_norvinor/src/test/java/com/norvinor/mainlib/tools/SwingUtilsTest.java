package com.norvinor.mainlib.tools;

import static org.junit.Assert.assertEquals;

import com.norvinor.mainlib.MainWindow;

import java.awt.Rectangle;

import javax.swing.JDialog;

import org.junit.Test;

public class SwingUtilsTest {
	@Test
	public void aDialogIsShownCentredOnTheMainWindow() {
		MainWindow owner = MainWindow.getInstance();
		owner.setBounds(40, 30, 800, 600);
		owner.setVisible(true);
		JDialog dialog = new JDialog(owner, "Test");
		dialog.setSize(200, 100);

		SwingUtils.showDialog(dialog);

		Rectangle o = owner.getBounds();
		Rectangle d = dialog.getBounds();
		assertEquals(o.getCenterX(), d.getCenterX(), 1);
		assertEquals(o.getCenterY(), d.getCenterY(), 1);
		dialog.dispose();
		owner.setVisible(false);
	}
}
