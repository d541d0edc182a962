/*
 * Drives the running application's GUI end to end: each test paints white shapes on black into a
 * PNG, opens it in a new frame and starts an Objects-mode extraction method or an image-factory
 * operation. It then sets private panels reached by reflection, clicks buttons found by their
 * captions and polls until objects, segments or an output image appear. The static dir and frame
 * are shared by the tests and helpers. Frame is replaced by each open, and the @After method
 * disposes the extraction dialogs and removes every frame. Every touch of Swing goes through edt
 * or later, which block until the event thread has run the work.
 */
package com.norvinor.segmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.RectangleFigure;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.operator.OperationRegistration;
import com.norvinor.operator.factory.ChannelOp;
import com.norvinor.operator.factory.ImageFactoryOp;
import com.norvinor.operator.factory.ImageFactoryView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Objects mode's extraction methods, run on images made of bright shapes on black (under Xvfb). */
public class ObjectExtractionTest {

	/**
	 * Temporary folder used as user.home and as the place where each test image is written;
	 * created once for the whole class.
	 */
	static File dir;
	/**
	 * The frame opened most recently; objects and the tests read the canvas and layers from it.
	 */
	static ProjectFrame frame;
	/**
	 * The single class given to every frame that startMethod opens.
	 */
	static ClassLabel grain = new ClassLabel("grain", Color.red);

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("seg").toFile();
		System.setProperty("user.home", dir.getPath());
		// The application folder under the new home exists before AppConfig.load reads it.
		new File(dir, ".norvinor").mkdir();
		AppConfig.load();
		OperationRegistration.registerAll();
		edt(() -> MainWindow.getInstance().refresh());
	}

	@After
	public void close() throws Exception {
		edt(() -> {
			// Only the two extraction dialog types are disposed here; tests that open other
			// windows dispose them themselves.
			for (Window w : Window.getWindows())
				if (w instanceof ObjectTreeDialog || w instanceof WandSegmentationDialog)
					w.dispose();
			for (ProjectFrame f : MainWindow.getWindowManager().getFrames())
				MainWindow.getWindowManager().removeFrame(f);
		});
	}

	@Test
	public void thresholdGivesThreeSquaresOfTheirAreas() throws Exception {
		Window dialog = startMethod(image(g -> {
			g.fillRect(10, 10, 10, 10);
			g.fillRect(40, 10, 20, 20);
			g.fillRect(10, 50, 30, 30);
		}), 0);
		// 128 to 255 takes the white (255) shapes and leaves the black (0) background.
		process(dialog, "objectMaker", 128, 255);
		List<DrawnObject> objects = objects(3);
		int[] areas = new int[3];
		for (int i = 0; i < 3; i++)
			areas[i] = objects.get(i).getPixelArea();
		// Sorted because the order of objects in the layer is not fixed; 10 x 10, 20 x 20 and 30 x
		// 30 give 100, 400 and 900.
		Arrays.sort(areas);
		assertEquals("[100, 400, 900]", Arrays.toString(areas));
	}

	@Test
	public void emptyThresholdRangeGivesNoObjects() throws Exception {
		// 100 to 120 holds neither black 0 nor white 255, so nothing qualifies.
		process(startMethod(image(g -> g.fillRect(10, 10, 20, 20)), 0), "objectMaker", 100, 120);
		// objects(0) stops polling at once because any size is at least 0, so this pause gives a
		// late job time to add objects before the count is checked.
		Thread.sleep(1000);
		objects(0);
	}

	@Test
	public void borderFilterRemovesTheObjectOnTheBorder() throws Exception {
		Window dialog = startMethod(image(g -> {
			// This square starts at x 0 and so touches the left border; the 20 x 20 one stays
			// inside.
			g.fillRect(0, 40, 10, 10);
			g.fillRect(40, 40, 20, 20);
		}), 0);
		// The border filter must be set before process clicks Process, or the border square would
		// be kept too.
		edt(() -> button((BorderFilterPanel) field(field(dialog, "objectMaker"), "borderPanel"), "All borders").doClick());
		process(dialog, "objectMaker", 128, 255);
		assertEquals(400, objects(1).get(0).getPixelArea());
	}

	@Test
	public void summaryShowsTheSettingsWhenItsPageIsShownAgain() throws Exception {
		Window dialog = startMethod(image(g -> {}), 0);
		Object config = field(dialog, "objectMaker");
		IconTree tree = (IconTree) field(dialog, "tree");
		// Tree row 2 is shown first so that its panel is active while its values are set; going
		// back to row 0 must rebuild the summary from them.
		edt(() -> tree.setSelectionRow(2));
		edt(() -> {
			((SurfaceFilterPanel) field(config, "surfacePanel")).setValues(1234, 5678);
			tree.setSelectionRow(0);
		});
		assertTrue(((javax.swing.JTextPane) field(config, "summaryPane")).getText().contains("1234"));
	}

	@Test
	public void backgroundAddShowsItsPagesAndAddsTheRegion() throws Exception {
		// A 25 x 100 white strip in a 100 x 100 image is 2500 of 10000 pixels, the 25 percent
		// checked below.
		frame = open(image(g -> g.fillRect(0, 0, 25, 100)));
		edt(() -> {
			frame.setMode(MeasureType.BACKGROUND);
			button((Container) frame.getCurrentView(), "Add").doClick();
		});
		Window dialog = null;
		// If several ProcessDialogs are showing, the last one in the window list wins.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof ProcessDialog)
				dialog = w;
		assertEquals(3, ((IconTree) field(dialog, "tree")).getRowCount());
		Object editor = field(dialog, "editor");
		ThresholdPanel2 threshold = (ThresholdPanel2) field(editor, "thresholdPanel");
		// An effectively final copy, so the lambda can use it.
		Window shown = dialog;
		edt(() -> {
			((NameColorPanel) field(editor, "nameColorPanel")).setValues("white", Color.red);
			threshold.applySettings(Color.red, false, new double[] { 128, 128, 128 }, new double[] { 255, 255, 255 });
			button(shown, "Process and Add").doClick();
		});
		// Polls for up to 100 x 50 ms, about 5 s, for the background job to add its segment.
		for (int i = 0; i < 100 && frame.getSegments().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(25.0, frame.getSegments().get(0).getPercent(), 0.01);
	}

	@Test
	public void wandPicksOneSquare() throws Exception {
		Window dialog = startMethod(image(g -> {
			g.fillRect(10, 10, 20, 20);
			g.fillRect(50, 50, 20, 20);
		}), 2);
		edt(() -> ((AbstractButton) field(dialog, "wandButton")).doClick());
		edt(() -> {
			ImageViewer viewer = frame.getCanvas();
			// (55, 55) lies inside the second square, which spans 50 to 70 on both axes.
			Point p = viewer.toImagePoint(new Point(55, 55));
			viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
		// Waits for the wand's selection to show on the overlay before it is added.
		for (int i = 0; i < 100 && frame.getDrawing().getObjectModel().getOverlay().countObjects() == 0; i++)
			Thread.sleep(50);
		edt(() -> button(dialog, "Add Selection").doClick());
		assertEquals(400, objects(1).get(0).getPixelArea());
	}

	@Test
	public void drawingConvertsToObjectOfItsArea() throws Exception {
		Window dialog = startMethod(image(g -> {}), 1);
		edt(() -> {
			RectangleFigure drawing = new RectangleFigure(1f, Color.red, false);
			frame.getDrawing().getObjectModel().getMeasure2dLayer().add(drawing);
			// The 20 x 30 rectangle becomes an object of 600 pixels when Process converts the
			// drawings.
			drawing.setRect(new Rectangle(10, 10, 20, 30));
			button(dialog, "Process").doClick();
		});
		assertEquals(600, objects(1).get(0).getPixelArea());
	}

	@Test
	public void separationCutsTwoTouchingDiscs() throws Exception {
		Window dialog = startMethod(image(g -> {
			// Discs 40 wide at x 10 and 46 span 10 to 50 and 46 to 86, so they overlap by 4 pixels
			// and threshold as one blob.
			g.fillOval(10, 10, 40, 40);
			g.fillOval(46, 10, 40, 40);
		}), 3);
		process(dialog, "grainMaker", 128, 255);
		List<DrawnObject> objects = objects(2);
		// After the cut, the two boxes must not overlap along x.
		assertTrue(objects.get(0).getBoundingBox().getMaxX() < objects.get(1).getBoundingBox().getMinX()
				|| objects.get(1).getBoundingBox().getMaxX() < objects.get(0).getBoundingBox().getMinX());
	}

	@Test
	public void watershedSeparatesTwoTouchingDiscs() throws Exception {
		// One bit per pixel, the layout that the ultimate eroded points option, marked only
		// binary, expects.
		BufferedImage discs = new BufferedImage(100, 60, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = discs.getGraphics();
		g.setColor(Color.white);
		g.fillOval(10, 10, 40, 40);
		g.fillOval(46, 10, 40, 40);
		File png = new File(dir, "discs.png");
		ImageIO.write(discs, "png", png);
		frame = open(png);
		edt(() -> {
			frame.setMode(MeasureType.IMAGEFACTORY);
			ImageFactoryView view = (ImageFactoryView) frame.getCurrentView();
			// Segmentation > Watershed, with the ultimate eroded points as markers
			((ImageFactoryOp) ((JComboBox) field(view, "operationCombo")).getSelectedItem()).getJComboBoxOpList().setSelectedIndex(4);
			WatershedPanel panel = (WatershedPanel) view.getDialog();
			button(panel, "Ultimate eroded points (only binary)").doClick();
			button(panel, "Start Watershed").doClick();
		});
		WatershedPanel panel = (WatershedPanel) ((ImageFactoryView) frame.getCurrentView()).getDialog();
		// Polls until the watershed result exists, for up to about 5 s.
		for (int i = 0; i < 100 && panel.produceImage() == null; i++)
			Thread.sleep(50);
		java.awt.image.Raster r = panel.produceImage().getData();
		// the line of separation crosses where the discs touch
		assertEquals(0, r.getSample(48, 30, 0));
		// 30 and 66 are the centres of the two discs (10 + 20 and 46 + 20), both away from the
		// cut.
		assertEquals(255, r.getSample(30, 30, 0));
		assertEquals(255, r.getSample(66, 30, 0));
	}

	@Test
	public void channelMergingGivesAnImageForTheDefaultChoices() throws Exception {
		frame = open(image(g -> g.fillRect(10, 10, 50, 50)));
		JComboBox ops = (JComboBox) later(() -> {
			frame.setMode(MeasureType.IMAGEFACTORY);
			return field(frame.getCurrentView(), "operationCombo");
		});
		edt(() -> {
			// The loop does not stop at a match, so the last ChannelOp in the list ends up
			// selected.
			for (int i = 0; i < ops.getItemCount(); i++)
				if (ops.getItemAt(i) instanceof ChannelOp)
					ops.setSelectedIndex(i);
		});
		// Channels > Merging opens its modal dialog
		SwingUtilities.invokeLater(() -> ((ImageFactoryOp) ops.getSelectedItem()).getJComboBoxOpList().setSelectedIndex(2));
		ChannelModificationPanel panel = null;
		// The sleep sits in the update clause, so each pass waits 50 ms, up to about 5 s in all.
		for (int i = 0; i < 100 && panel == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof ChannelModificationPanel && w.isShowing())
					panel = (ChannelModificationPanel) w;
		assertEquals(3, panel.produceImage().getSampleModel().getNumBands());
		ChannelModificationPanel shown = panel;
		edt(() -> shown.dispose());
	}

	@Test
	public void artificialBackgroundFitsTheGreyRamp() throws Exception {
		frame = open(image(g -> {
			for (int x = 0; x < 100; x++) {
				// Column x gets grey 2x, so the ramp runs from 0 at x 0 to 198 at x 99.
				g.setColor(new Color(2 * x, 2 * x, 2 * x));
				g.drawLine(x, 0, x, 99);
			}
		}));
		ArtificialBackgroundDialog dialog = (ArtificialBackgroundDialog) later(() -> {
			frame.setMode(MeasureType.IMAGEFACTORY);
			ImageFactoryView view = (ImageFactoryView) frame.getCurrentView();
			// Segmentation > Artificial Background
			((ImageFactoryOp) ((JComboBox) field(view, "operationCombo")).getSelectedItem()).getJComboBoxOpList().setSelectedIndex(5);
			return view.getDialog();
		});
		int[][] points = { { 10, 10 }, { 80, 15 }, { 20, 70 }, { 70, 85 }, { 45, 40 }, { 30, 50 }, { 60, 25 } };
		for (int[] xy : points)
			edt(() -> {
				button(dialog, "Add Point").doClick();
				ImageViewer viewer = frame.getCanvas();
				Point p = viewer.toImagePoint(new Point(xy[0], xy[1]));
				viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
				viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			});
		java.awt.image.Raster r = dialog.produceImage().getData();
		assertEquals(0, r.getSample(0, 50, 0));
		// The edges must reproduce the ramp exactly: 0 at x 0 and 2 * 99 = 198 at x 99.
		assertEquals(198, r.getSample(99, 50, 0));
		edt(() -> dialog.dispose());
	}

	/* Helpers */

	interface Painter {
		void paint(Graphics g);
	}

	/** Thresholds the grey levels or colours from low to high and starts the dialog's job. */
	static void process(Window dialog, String panel, int low, int high) throws Exception {
		// Reaches the named panel of the dialog and then its threshold panel by reflection; the
		// same low and high apply to all three channels.
		ThresholdPanel2 threshold = (ThresholdPanel2) field(field(dialog, panel), "thresholdPanel");
		edt(() -> {
			threshold.applySettings(Color.red, false, new double[] { low, low, low }, new double[] { high, high, high });
			button(dialog, "Process").doClick();
		});
	}

	/** A 100 x 100 image of white shapes on black. */
	static File image(Painter painter) throws Exception {
		// A new BufferedImage is all zeros, so the background is black and only painted areas are
		// white.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		painter.paint(g);
		// A unique temporary name, so images written by different tests in the shared folder never
		// overwrite each other.
		File png = File.createTempFile("img", ".png", dir);
		ImageIO.write(image, "png", png);
		return png;
	}

	/** Opens the image, goes to the Objects mode with one class, starts the method of the list. */
	static Window startMethod(File png, int method) throws Exception {
		frame = open(png);
		edt(() -> {
			frame.setSecondaryMarkers(new ArrayList<ClassLabel>(Arrays.asList(grain)));
			frame.setMode(MeasureType.OBJECTEXTRACT);
			ClassificationTabs tabs = (ClassificationTabs) frame.getCurrentView();
			// Selects the method by its index in the first JList found in the tabs.
			find(tabs, JList.class, l -> true).setSelectedIndex(method);
			button(tabs, "Start").doClick();
		});
		// Returns the first showing extraction dialog, polling every 50 ms for up to about 5 s,
		// and fails if none appears.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof ObjectTreeDialog || w instanceof WandSegmentationDialog))
					return w;
		throw new AssertionError("no dialog");
	}

	static ProjectFrame open(File png) throws Exception {
		edt(() -> MainWindow.getProjectManager().openFile(png.getPath()));
		List<ProjectFrame> frames = MainWindow.getWindowManager().getFrames();
		return frames.get(frames.size() - 1);
	}

	/** Waits for the object layer to hold the count of objects. */
	static List<DrawnObject> objects(int count) throws Exception {
		List list = null;
		// Stops as soon as the layer holds at least count objects, and gives up after about 5 s.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			list = frame.getDrawing().getObjectModel().getObjectLayer().getChildren();
			if (list.size() >= count)
				break;
		}
		// Waits a further 200 ms and reads again, so that objects added after the count was first
		// reached make the exact check below fail.
		Thread.sleep(200);
		list = frame.getDrawing().getObjectModel().getObjectLayer().getChildren();
		assertEquals(count, list.size());
		return list;
	}

	static AbstractButton button(Container c, String text) {
		// Matches the caption exactly, case included.
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Depth-first and in component order; a child is tested before its own children are searched,
	 * and null means no match anywhere.
	 */
	static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static Object field(Object owner, String name) {
		// Looks in the runtime class first and then in each superclass, so a field declared lower
		// down hides one with the same name higher up.
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the job on the event thread and hands back its result; an exception thrown by the job
	 * comes out of get wrapped in an ExecutionException.
	 */
	static Object later(java.util.concurrent.Callable<Object> job) throws Exception {
		java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
