/*
 * Opens generated PNG images as project frames and drives saving, reopening, image import and
 * export, the image list, viewport controls and project preferences as the user interface does,
 * then checks files and frame state. The main window is sized and shown once, and every frame is
 * removed after each test. Calls that open a modal file chooser or error dialog are queued with
 * later and answered with choose or a button click. saveAndReopen pairs a Save As with reopening
 * the written file.
 */
package com.norvinor.mainlib;

import static com.norvinor.mainlib.MainWindowJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norvinor.drawing.RectangleFigure;
import com.norvinor.mainlib.config.ProjectSettingsView;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.MeasureParams;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of a project frame, driven as its menus and buttons drive them (run under Xvfb). */
public class ProjectFrameTest {

	@BeforeClass
	public static void init() throws Exception {
		start();
		edt(() -> {
			MainWindow.getInstance().setSize(1000, 800);
			MainWindow.getInstance().setVisible(true);
		});
	}

	@After
	public void close() throws Exception {
		edt(() -> {
			for (ProjectFrame f : MainWindow.getWindowManager().getFrames())
				MainWindow.getWindowManager().removeFrame(f);
		});
	}

	@Test
	public void savedProjectReopensWithImagesDrawingAndCalibration() throws Exception {
		File first = png("p.png", 512, 512), second = png("q.png", 512, 512);
		ProjectFrame frame = open(first.getPath());
		edt(() -> {
			// The second image joins the project as a layer. The red rectangle, calibration mode 1
			// and resolution 300 are the state that must survive the save.
			new MatchingCoordinatesDialog(frame).load(second);
			frame.getDrawing().getObjectModel().getMeasure2dLayer().add(new RectangleFigure(3f, Color.red, false));
			frame.getCalibration().setMode(1);
			frame.getCalibration().setResolution(300);
		});
		ProjectFrame reopened = saveAndReopen(frame, "p.jmv");
		// The main image and the layer are compared pixel by pixel with the generated files, and
		// the layer must keep its file name.
		assertSamePixels(ImageIO.read(first), buffered(reopened.getImage()));
		List<ImageEntry> layers = reopened.getDocumentRef().getLayers();
		assertEquals("q.png", layers.get(0).getName());
		assertSamePixels(ImageIO.read(second), buffered(layers.get(0).getImage()));
		// The rectangle is read back from the layer with the 2D measure code and recognised by its
		// red paint.
		List drawings = reopened.getDrawing().getObjectModel().getLayer(MeasureType.MEASURE2D.getCode()).getChildren();
		assertEquals(Color.red, ((RectangleFigure) drawings.get(0)).getPaint());
		assertEquals(300, reopened.getCalibration().getResolution());
	}

	@Test
	public void saveOfNewProjectAsksForFileAndKeepsTheImage() throws Exception {
		File png = png("k.png", 512, 512), jmv = new File(dir, "k.jmv");
		ProjectFrame frame = open(png.getPath());
		// saveProject waits on the file chooser for a new project, so it runs through later while
		// choose supplies the file. It returns true once the file is written.
		FutureTask<Boolean> save = later(frame::saveProject);
		choose(jmv);
		assertTrue(save.get(20, TimeUnit.SECONDS));
		assertTrue(jmv.exists());
		assertSamePixels(ImageIO.read(png), buffered(frame.getImage()));
	}

	@Test
	public void imageOfOtherSizeIsRefused() throws Exception {
		ProjectFrame frame = open(png("r.png", 200, 100).getPath());
		// The sizes differ, 200 × 100 against 100 × 100, so load shows an Import Image error. It
		// blocks until OK is pressed, then returns false and adds no layer.
		FutureTask<Boolean> load = later(() -> new MatchingCoordinatesDialog(frame).load(png("o.png", 100, 100)));
		Window error = waitFor(w -> w instanceof JDialog && "Import Image".equals(((JDialog) w).getTitle()));
		edt(() -> find((Container) error, JButton.class, b -> "OK".equals(b.getText())).doClick());
		assertFalse(load.get(20, TimeUnit.SECONDS));
		assertTrue(frame.getDocumentRef().getLayers().isEmpty());
	}

	@Test
	public void multiViewSurvivesSaveAndReopen() throws Exception {
		ProjectFrame frame = open(png("v.png", 512, 512).getPath());
		// createViews is not accessible, so it is called by reflection on the event thread, with
		// its checked exceptions wrapped to leave the lambda.
		Method create = MultiViewPanel.class.getDeclaredMethod("createViews", int.class);
		create.setAccessible(true);
		edt(() -> {
			try {
				create.invoke(frame.getMultiViewPanel(), 2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ProjectFrame reopened = saveAndReopen(frame, "v.jmv");
		assertEquals(2, reopened.getMultiViewPanel().getViewCount());
		// The second view's label value, 2, must be restored along with the view count.
		assertEquals(2, reopened.getMultiViewPanel().getViewStates()[1].getLabelValue());
	}

	@Test
	public void exportedPngHoldsTheImage() throws Exception {
		File png = png("e.png", 300, 200), out = new File(dir, "e-out.png");
		ProjectFrame frame = open(png.getPath());
		later(() -> {
			MainWindow.getInstance().exportImage(frame.getCanvas(), 1);
			return null;
		});
		choose(out);
		// Polls every 50 ms, at most 200 times (about 10 seconds), until the file exists and the
		// main window no longer reports an export running, because the file can appear before the
		// export ends.
		for (int i = 0; i < 200 && (!out.exists() || MainWindow.getInstance().isExporting()); i++)
			Thread.sleep(50);
		assertSamePixels(ImageIO.read(png), ImageIO.read(out));
	}

	@Test
	public void matchingCoordinatesImageJoinsTheImageList() throws Exception {
		ProjectFrame frame = open(png("m.png", 200, 100).getPath());
		later(() -> {
			frame.showMatchingCoordinates();
			return null;
		});
		// The chooser opened by showMatchingCoordinates receives the second image, which is then
		// expected as the last entry of the image list.
		choose(png("n.png", 200, 100));
		later(() -> {
			frame.showImageList();
			return null;
		});
		Window editor = waitFor(w -> w instanceof ImageListEditor);
		edt(() -> {
			ListModel images = find((Container) editor, JList.class, l -> true).getModel();
			assertEquals("n.png", images.getElementAt(images.getSize() - 1).toString());
			editor.dispose();
		});
	}

	@Test
	public void imageListSavesTheSelectedImage() throws Exception {
		File second = png("s2.png", 200, 100), out = new File(dir, "s2.tif");
		ProjectFrame frame = open(png("s1.png", 200, 100).getPath());
		edt(() -> new MatchingCoordinatesDialog(frame).load(second));
		later(() -> {
			frame.showImageList();
			return null;
		});
		Window editor = waitFor(w -> w instanceof ImageListEditor);
		later(() -> {
			JList images = find((Container) editor, JList.class, l -> true);
			// Selecting the last entry picks the image just loaded as a layer, and Save then
			// writes it to the .tif file chosen next.
			images.setSelectedIndex(images.getModel().getSize() - 1);
			find((Container) editor, JButton.class, b -> "Save".equals(b.getText())).doClick();
			return null;
		});
		choose(out);
		edt(editor::dispose);
		assertSamePixels(ImageIO.read(second), ImageIO.read(out));
	}

	@Test
	public void editPathTakesAColourImage() throws Exception {
		File layer = png("c2.png", 200, 100), other = png("c3.png", 200, 100);
		ProjectFrame frame = open(png("c1.png", 200, 100).getPath());
		edt(() -> new MatchingCoordinatesDialog(frame).load(layer));
		ImageEntry entry = frame.getDocumentRef().getLayers().get(0);
		later(() -> {
			// The dialog is shown through later because showing it blocks; its text field then
			// receives another image's path.
			SwingUtils.showCentered(new ImagePathDialog(frame.getDocumentRef(), entry, false));
			return null;
		});
		Window dialog = waitFor(w -> w instanceof ImagePathDialog);
		edt(() -> {
			find((Container) dialog, JTextField.class, t -> true).setText(other.getPath());
			find((Container) dialog, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// After OK, the entry takes the file name of the new path.
		assertEquals("c3.png", entry.getName());
	}

	@Test
	public void calibrationModeIsLeftAfterDifferentCoordinates() throws Exception {
		ProjectFrame frame = open(png("d.png", 200, 100).getPath());
		edt(() -> {
			frame.setMode(MeasureType.CALIBRATION);
			frame.showDifferentCoordinates();
			frame.closeDifferentCoordinates();
			// setMode returns true when the mode change is taken. Opening and closing the
			// different-coordinates view while calibrating must not keep the frame from leaving
			// calibration.
			assertTrue(frame.setMode(MeasureType.MEASURE1D));
		});
	}

	@Test
	public void bestFitChangesTheScale() throws Exception {
		// At 3000 pixels wide the image exceeds the canvas inside a 1000-pixel main window, so the
		// fitted scale differs from the opening one.
		ProjectFrame frame = open(png("f.png", 3000, 2000).getPath());
		float before = frame.getCanvas().getViewport().getScale();
		edt(() -> find(frame.getDisplayPanel(), JButton.class, b -> "Resize to best fit".equals(b.getToolTipText())).doClick());
		float after = frame.getCanvas().getViewport().getScale();
		assertNotEquals(before, after, 1e-6);
		// After fitting, 3000 pixels at the new scale take no more than the canvas width, with 1
		// pixel allowed for rounding.
		assertTrue(3000 * after <= frame.getCanvas().getWidth() + 1);
	}

	@Test
	public void panDragMovesTheImageWithTheMouseWhenZoomed() throws Exception {
		ProjectFrame frame = open(png("p.png", 400, 300).getPath());
		edt(() -> {
			ImageViewer viewer = frame.getCanvas();
			// Edit mode is turned off so that a drag pans the view instead of drawing.
			viewer.setEditMode(false);
			// The view starts at offset 100, 100 and scale 2, so the drag below brings the x
			// offset from 100 to 100 − 50 = 50.
			viewer.getViewport().setViewport(100, 100, 2);
			viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON1));
			viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_DRAGGED, 0, 0, 150, 50, 1, false, MouseEvent.BUTTON1));
			// 100 screen pixels at scale 2 are 50 image pixels
			assertEquals(50, viewer.getViewport().getOffsetX(), 1e-6);
		});
	}

	@Test
	public void clickOnAGroupInProjectPreferencesSetsItsVisibleMeasures() throws Exception {
		ProjectFrame frame = open(png("v.png", 100, 100).getPath());
		// The first basic parameter's state is read beforehand, because the click on the group is
		// expected to set every basic parameter to its opposite.
		boolean basicShown = frame.getProjectPreferences().getMeasure2dSelectMeasures()[MeasureParams.BASIC_PARAMS[0]];
		edt(() -> frame.showSettings(MeasureType.MEASURE2D.getLabel()));
		Window view = waitFor(w -> w instanceof ProjectSettingsView);
		edt(() -> {
			CheckTree tree = find((Container) view, CheckTree.class, t -> t.isShowing());
			int row = 0;
			// Walks the visible rows to the one labelled Basic. getPathForRow returns null past
			// the last row, so a missing group ends in an exception.
			while (!"Basic".equals(tree.getPathForRow(row).getLastPathComponent().toString()))
				row++;
			Rectangle r = tree.getRowBounds(row);
			// The tree is sent only a release event, 4 pixels into the row and at its vertical
			// middle, which it takes as a click on the group. OK then stores the change in the
			// project preferences.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 4, r.y + r.height / 2, 1, false));
			find((Container) view, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// Every index in BASIC_PARAMS must now hold the opposite of the value read before the
		// click.
		for (int index : MeasureParams.BASIC_PARAMS)
			assertEquals(!basicShown, frame.getProjectPreferences().getMeasure2dSelectMeasures()[index]);
	}

	/** Saves the project under the name, closes it and opens the saved file. */
	static ProjectFrame saveAndReopen(ProjectFrame frame, String name) throws Exception {
		// saveProjectAs waits on its chooser, so it runs through later, and get waits up to 20
		// seconds for the write before the frame is removed and the file opened.
		File jmv = new File(dir, name);
		FutureTask<Object> save = later(() -> {
			frame.saveProjectAs();
			return null;
		});
		choose(jmv);
		save.get(20, TimeUnit.SECONDS);
		edt(() -> MainWindow.getWindowManager().removeFrame(frame));
		return open(jmv.getPath());
	}
}
