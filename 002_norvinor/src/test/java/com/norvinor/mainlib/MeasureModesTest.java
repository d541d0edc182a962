/*
 * Drives a project frame's measure modes through their own panels, toolbar and canvas, then reads
 * the results back from the frame's calibration, data tables and exported files. The class setup
 * shows the main window once for all tests, and after each test every open project frame is
 * removed, so each test starts from a freshly opened image. Components are looked up by type and
 * text with find, and changes to Swing state go through edt. The helpers below serve the table
 * checks (row), buttons that may open modal windows (click) and mouse drawing with a toolbar tool
 * (draw).
 */
package com.norvinor.mainlib;

import static com.norvinor.mainlib.MainWindowJobsTest.*;
import static org.junit.Assert.assertEquals;

import com.norvinor.drawing.NoteFigure;
import com.norvinor.drawing.RectangleFigure;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.Unit;
import com.norvinor.mainlib.tools.Wrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The measuring modes of a project frame, driven as their panels and the toolbar drive them (run under Xvfb). */
public class MeasureModesTest {

	@BeforeClass
	public static void init() throws Exception {
		start();
		edt(() -> MainWindow.getInstance().setVisible(true));
	}

	@AfterClass
	public static void hide() throws Exception {
		edt(() -> MainWindow.getInstance().setVisible(false));
	}

	@After
	public void close() throws Exception {
		// Frames are removed on the event thread after each test, so no frame and none of its
		// state reaches the next test.
		edt(() -> {
			for (ProjectFrame f : MainWindow.getWindowManager().getFrames())
				MainWindow.getWindowManager().removeFrame(f);
		});
	}

	@Test
	public void lineOfKnownLengthCalibratesTheMeasures() throws Exception {
		ProjectFrame frame = open(png("cal.png", 300, 200).getPath());
		edt(() -> frame.setMode(MeasureType.MEASURE1D));
		edt(() -> {
			frame.setMode(MeasureType.CALIBRATION);
			Container panel = frame.getCurrentView();
			// Choosing the distance option makes the panel calibrate from a known length. The
			// value 10.0 goes into the formatted field that is not a spinner's editor, because a
			// JSpinner's editor also holds a JFormattedTextField.
			find(panel, JRadioButton.class, b -> b.getText().startsWith("Enter a distance")).doClick();
			find(panel, JFormattedTextField.class, f -> !(f.getParent() instanceof JSpinner.DefaultEditor)).setValue(10.0);
			// The items of this combo are Wrapper objects, so the millimetre entry is found by
			// comparing each wrapped value with Unit.MILLIMETER rather than by selecting the unit
			// itself.
			JComboBox distanceUnit = find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof Wrapper);
			for (int i = 0; i < distanceUnit.getItemCount(); i++)
				if (((Wrapper) distanceUnit.getItemAt(i)).getValue() == Unit.MILLIMETER)
					distanceUnit.setSelectedIndex(i);
			find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof Unit).setSelectedItem(Unit.MILLIMETER);
		});
		// A 100-pixel horizontal line, from x 20 to 120, is given the known length of 10 mm, so
		// the scaled value is 10 / 100 = 0.1 mm per pixel.
		draw(frame, "segment.png", 20, 20, 120, 20);
		assertEquals(0.1, frame.getCalibration().getScaledValue(), 1e-9);

		edt(() -> frame.setMode(MeasureType.MEASURE1D));
		// With that calibration this 50-pixel line measures 50 × 0.1 = 5, which the table shows in
		// the program's decimal format.
		draw(frame, "segment.png", 20, 50, 70, 50);
		assertEquals(NumberFormats.formatDecimal(5), row(find(frame.getCurrentView(), JTable.class, t -> true), "Length"));
	}

	@Test
	public void exportedCalibrationLoadsBack() throws Exception {
		ProjectFrame frame = open(png("dpi.png", 300, 200).getPath());
		edt(() -> frame.setMode(MeasureType.CALIBRATION));
		Container panel = frame.getCurrentView();
		edt(() -> {
			find(panel, JRadioButton.class, b -> b.getText().startsWith("Image acquisition")).doClick();
			// The acquisition option calibrates from the image resolution, set to 300 in the first
			// spinner found in the panel.
			find(panel, JSpinner.class, s -> true).setValue(300);
		});
		// The scale is kept so that the reloaded calibration can be compared with it exactly, at a
		// tolerance of 0.
		double scale = frame.getCalibration().getScale();
		File cal = new File(dir, "dpi.cal");
		// Export and Load may open a file dialog, so they go through click, which does not wait
		// for the click to finish. choose then answers the dialog with the file.
		click(panel, "Export");
		choose(cal);
		// Switching to no calibration gives mode 0, which shows that the later mode 1 and
		// resolution 300 come from the loaded file.
		edt(() -> find(panel, JRadioButton.class, b -> b.getText().startsWith("No calibration")).doClick());
		assertEquals(0, frame.getCalibration().getMode());
		click(panel, "Load");
		choose(cal);
		// The empty task gives work that the load queued on the event thread a turn to run before
		// the calibration is read.
		edt(() -> { });
		assertEquals(1, frame.getCalibration().getMode());
		assertEquals(300, frame.getCalibration().getResolution());
		assertEquals(scale, frame.getCalibration().getScale(), 0);
	}

	@Test
	public void rectangleAreaAndPerimeterInThe2dTable() throws Exception {
		ProjectFrame frame = open(png("r.png", 300, 200).getPath());
		edt(() -> {
			frame.setMode(MeasureType.MEASURE2D);
			RectangleFigure rect = new RectangleFigure(1f, Color.red, false);
			rect.setRect(new Rectangle(10, 10, 50, 30));
			frame.getDrawing().getObjectModel().getMeasure2dLayer().add(rect);
			// The rectangle is added to the 2D layer directly and then selected, so the table
			// shows its values without any drawing.
			DrawingToolPanel.selectGraphic(rect, frame);
		});
		edt(() -> { });
		JTable table = find(frame.getCurrentView(), JTable.class, t -> true);
		// A 50 × 30 rectangle has area 50 × 30 = 1500 and perimeter 2 × (50 + 30) = 160, compared
		// as the table's formatted text.
		assertEquals(NumberFormats.formatDecimal(1500), row(table, "Area"));
		assertEquals(NumberFormats.formatDecimal(160), row(table, "Perimeter"));
	}

	@Test
	public void notesTextAndMeasuresInTheNotesTable() throws Exception {
		ProjectFrame frame = open(png("n.png", 300, 200).getPath());
		edt(() -> {
			frame.setMode(MeasureType.NOTE);
			NoteFigure note = new NoteFigure(2f, Color.yellow);
			note.setBounds(new Rectangle(100, 100, 40, 30));
			frame.getDrawing().getObjectModel().getNoteLayer().add(note);
			frame.getDrawing().getObjectModel().select(note);
		});
		click(frame.getCurrentView(), "Edit");
		// Edit is clicked without blocking, and the note editor is then waited for as a dialog
		// whose title starts with Note.
		Container dialog = (Container) waitFor(w -> w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Note"));
		edt(() -> {
			// The name field is taken as the first text field that is not a formatted field.
			find(dialog, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText("Grain");
			find(dialog, JTextArea.class, f -> true).setText("quartz");
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		edt(() -> { });
		JTable table = find(frame.getCurrentView(), JTable.class, t -> true);
		assertEquals("Grain", row(table, "Name"));
		assertEquals("quartz", row(table, "Comment"));
		// Unlike area and perimeter, the box width is held in the table as a number, so it is
		// compared with 40.0, the width of the note's bounds.
		assertEquals(40.0, row(table, "Box X width"));
	}

	@Test
	public void dataTableExportedAsCsvHoldsItsRows() throws Exception {
		ProjectFrame frame = open(png("d.png", 300, 200).getPath());
		edt(() -> frame.setMode(MeasureType.MEASURE1D));
		// The first segment is horizontal and 60 pixels long; the second is vertical and 100
		// pixels long.
		draw(frame, "segment.png", 20, 150, 80, 150);
		draw(frame, "segment.png", 20, 20, 20, 120);
		edt(() -> frame.showDataViewer());
		File csv = new File(dir, "d.csv");
		click(frame.getPopup(), "Export Data");
		choose(csv);
		edt(() -> frame.closePopup());
		List<String> lines = Files.readAllLines(csv.toPath());
		// The file holds three lines, with the segments' rows second and third in drawing order
		// and fields split by semicolons. Each row gives both end points, then 60 or 100 twice,
		// then 0 for the horizontal segment and 90 for the vertical one.
		assertEquals(3, lines.size());
		assertEquals("20.0;150.0;80.0;150.0;60.0;60.0;0.0", lines.get(1));
		assertEquals("20.0;20.0;20.0;120.0;100.0;100.0;90.0", lines.get(2));
	}

	@Test
	public void descriptionPropertyWithEmptyNameIsRefused() throws Exception {
		ProjectFrame frame = open(png("g.png", 300, 200).getPath());
		edt(() -> frame.setMode(MeasureType.G_DESCRIPTION));
		click(frame.getCurrentView(), "Description Editor");
		Container editor = (Container) waitFor(w -> w instanceof DescriptionEditorDialog);
		// A blank name is entered first and then Site; only Site is kept, so the list ends with
		// one entry.
		for (String name : new String[] { " ", "Site" }) {
			click(editor, "Add");
			// Each Add opens its own Add Property dialog, which is waited for before it is filled.
			Container ask = (Container) waitFor(w -> w instanceof JDialog && "Add Property".equals(((JDialog) w).getTitle()));
			edt(() -> {
				find(ask, JTextField.class, f -> true).setText(name);
				find(ask, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
			});
		}
		edt(() -> ((Window) editor).dispose());
		assertEquals(1, frame.getGDescriptions().size());
		assertEquals("Site", ((NamedValue) frame.getGDescriptions().get(0)).getName());
	}

	/** The value of the parameter row of a two-column table. */
	static Object row(JTable table, String name) {
		// Scans column 0 for the parameter name and returns column 1 of the first match, or null
		// when no row has that name.
		for (int r = 0; r < table.getRowCount(); r++)
			if (name.equals(table.getValueAt(r, 0)))
				return table.getValueAt(r, 1);
		return null;
	}

	/** Clicks the button later on the event thread, as a click that may open a modal window. */
	static void click(Container c, String text) throws Exception {
		FutureTask<Object> task = later(() -> {
			find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick();
			return null;
		});
		// A click that opens a modal window does not finish while that window shows, so the method
		// waits 300 ms and returns either way. When the task is done, get rethrows any exception
		// the click raised.
		Thread.sleep(300);
		if (task.isDone())
			task.get(1, TimeUnit.SECONDS);
	}

	/** Picks the toolbar tool of the icon and drags it over the image, at scale 1. */
	static void draw(ProjectFrame frame, String icon, int x1, int y1, int x2, int y2) throws Exception {
		Component c = frame.getCanvas();
		edt(() -> {
			// The tool is matched by the file name that ends its icon description, such as
			// segment.png.
			find(frame.getToolBar(), JToggleButton.class,
					b -> ((ImageIcon) b.getIcon()).getDescription().endsWith("/" + icon)).doClick();
			// Offset 0, 0 at scale 1 makes canvas coordinates equal image coordinates, so the drag
			// points are image pixels.
			frame.getCanvas().getViewport().setViewport(0, 0, 1);
			// Press, drag and release are dispatched straight to the canvas. The release carries
			// no button-down mask and ends the drag at the second point.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 0, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
		});
		// The empty task gives work that the mouse events queued on the event thread a turn to run
		// before the caller checks the result.
		edt(() -> { });
	}
}
