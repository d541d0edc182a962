package com.norvinor.mainlib;

import static com.norvinor.mainlib.MainWindowJobsTest.*;
import static org.junit.Assert.assertEquals;

import com.norvinor.mainlib.tools.Unit;
import com.norvinor.mainlib.tools.Wrapper;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The measuring modes of a project frame, driven as their panels and the toolbar drive them (run under Xvfb). */
public class MeasureModesTest {

	@BeforeClass
	public static void init() throws Exception {
		start();
	}

	@After
	public void close() throws Exception {
		edt(() -> {
			for (ProjectFrame f : MainWindow.getWindowManager().getFrames())
				MainWindow.getWindowManager().removeFrame(f);
		});
	}

	@Test
	public void lineOfKnownLengthCalibratesTheMeasures() throws Exception {
		ProjectFrame frame = open(png("cal.png", 300, 200).getPath());
		edt(() -> {
			frame.setMode(MeasureType.CALIBRATION);
			CalibrationPanel panel = (CalibrationPanel) frame.getCurrentView();
			find(panel, JRadioButton.class, b -> b.getText().startsWith("Enter a distance")).doClick();
			find(panel, JFormattedTextField.class, f -> !(f.getParent() instanceof JSpinner.DefaultEditor)).setValue(10.0);
			JComboBox distanceUnit = find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof Wrapper);
			for (int i = 0; i < distanceUnit.getItemCount(); i++)
				if (((Wrapper) distanceUnit.getItemAt(i)).getValue() == Unit.MILLIMETER)
					distanceUnit.setSelectedIndex(i);
			find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof Unit).setSelectedItem(Unit.MILLIMETER);
		});
		draw(frame, "segment.png", 20, 20, 120, 20);
		assertEquals(0.1, frame.getCalibration().getScaledValue(), 1e-9);

		edt(() -> frame.setMode(MeasureType.MEASURE1D));
		draw(frame, "segment.png", 20, 50, 70, 50);
		JTable table = find(frame.getCurrentView(), JTable.class, t -> true);
		assertEquals("Length", table.getValueAt(4, 0));
		assertEquals("5", table.getValueAt(4, 1));
	}

	/** Picks the toolbar tool of the icon and drags it over the image, at scale 1. */
	static void draw(ProjectFrame frame, String icon, int x1, int y1, int x2, int y2) throws Exception {
		Component c = frame.getCanvas();
		edt(() -> {
			find(frame.getToolBar(), JToggleButton.class,
					b -> ((ImageIcon) b.getIcon()).getDescription().endsWith("/" + icon)).doClick();
			frame.getCanvas().getViewport().setViewport(0, 0, 1);
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 0, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
		});
		edt(() -> { });
	}
}
