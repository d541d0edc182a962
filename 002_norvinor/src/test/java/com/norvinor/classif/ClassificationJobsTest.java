/*
 * GUI tests that open one 100x100 image, black on the left half and white on the right, as a
 * project. They then drive object classification and point counting on it. All tests share that
 * single frame. objectsMode and pointMode clear the object layer or the point classes and switch
 * the frame's mode, and square adds objects through RegionAnalyzer. Jobs that open modal dialogs
 * start through later, and the test thread polls the open windows and answers those dialogs.
 */
package com.norvinor.classif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivelio.UltraChart;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.drawing.PointMarker;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.MappingPlotDialog;
import com.norvinor.measure.RegionAnalyzer;
import com.norvinor.operator.OperationRegistration;
import com.norvinor.point.PointClassEditor;
import com.norvinor.point.PointSampler;
import com.norvinor.segmentation.RegionShape;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Classification and point counting on a project opened from a half-black image (run under Xvfb). */
public class ClassificationJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Root of the temporary folder, also used as user.home, where the image and the class file are
	 * written.
	 */
	static File dir;
	/**
	 * Shared by every test; the helpers reset the object layer or point classes before use, so
	 * state can still carry over between tests.
	 */
	static ProjectFrame frame;

	@BeforeClass
	public static void open() throws Exception {
		dir = tmp.getRoot();
		// Set before AppConfig.load, so anything resolved from user.home points into the temporary
		// folder.
		System.setProperty("user.home", dir.getPath());
		AppConfig.load();
		// The operations are registered before any project is opened.
		OperationRegistration.registerAll();
		// black on the left half, white on the right one
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.white);
		// The image starts all black; this fills x 50..99, so samples are 0 for x below 50 and 255
		// from 50 on.
		g.fillRect(50, 0, 50, 100);
		File png = new File(dir, "half.png");
		ImageIO.write(image, "png", png);
		// invokeAndWait returns only after openFile finished on the event thread, so the new frame
		// is already in the window list below.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow.getInstance();
			MainWindow.getProjectManager().openFile(png.getPath());
		});
		List<ProjectFrame> frames = MainWindow.getWindowManager().getFrames();
		// The newest frame is taken as the last one in the list.
		frame = frames.get(frames.size() - 1);
	}

	@Test
	public void supervisedClassifiersSplitObjectsBySize() throws Exception {
		ClassLabel small = new ClassLabel("small", Color.red), big = new ClassLabel("big", Color.blue);
		ClassLabel other = new ClassLabel("other", Color.gray);
		ClassificationTabs tabs = objectsMode(small, big, other);
		// These two training objects have sides 3 and 20, so areas 9 and 400.
		square(2, 2, 3, small);
		square(40, 40, 20, big);
		DrawnObject[] objects = { square(10, 2, 4, other), square(2, 10, 2, other), square(60, 5, 18, other),
				square(5, 70, 24, other) };
		// By area, 16 and 4 lie nearer 9 than 400, while 324 and 576 lie nearer 400, which gives
		// this small, small, big, big split.
		int[] expected = { small.getId(), small.getId(), big.getId(), big.getId() };
		Hashtable<Integer, ClassLabel> learning = new Hashtable<Integer, ClassLabel>();
		learning.put(small.getId(), small);
		learning.put(big.getId(), big);
		// 0: nearest distance, 1: k nearest neighbours
		for (int method = 0; method < 2; method++) {
			ClassificationDialog dialog = new ClassificationDialog(tabs);
			// Classification uses the single score Area, at index 6, and an empty second list.
			dialog.setObjectLists(new ArrayList<ClassScore>(Arrays.asList(new ClassScore("Area", 6))),
					new ArrayList<ClassScore>());
			// Only small and big are in the learning table; the objects labelled other are the
			// ones that get classified.
			dialog.classifyAdded(learning, new ArrayList<Integer>(Arrays.asList(method)));
			for (int i = 0; i < objects.length; i++) {
				assertEquals(expected[i], objects[i].getMark());
			}
			// Reset between the two methods so the second run does not start from the first run's
			// marks.
			dialog.resetClassification();
		}
	}

	@Test
	public void parameterRangeMarksOnlyTheObjectsInside() throws Exception {
		ClassLabel any = new ClassLabel("any", Color.gray), mid = new ClassLabel("mid", Color.green);
		ClassificationTabs tabs = objectsMode(any, mid);
		DrawnObject[] objects = { square(2, 2, 3, any), square(20, 20, 10, any), square(50, 50, 30, any) };
		ParameterRangeDialog dialog = new ParameterRangeDialog(tabs);
		// The class selected here is the one given to objects inside the range.
		frame.getSecondaryMarkerCombo().setSelectedItem(mid);
		((javax.swing.JComboBox) field(dialog, "paramCombo")).setSelectedIndex(6); // area
		((JFormattedTextField) field(dialog, "minField")).setValue(50.0);
		((JFormattedTextField) field(dialog, "maxField")).setValue(200.0);
		// For the range 50 to 200, areas 9, 100 and 900 mean only the middle square, side 10,
		// should take mid.
		dialog.applyRange();
		dialog.dispose();
		assertEquals(any.getId(), objects[0].getIndex());
		assertEquals(mid.getId(), objects[1].getIndex());
		assertEquals(any.getId(), objects[2].getIndex());
	}

	@Test
	public void mergingClassesMovesTheirObjects() throws Exception {
		ClassLabel a = new ClassLabel("a", Color.red), b = new ClassLabel("b", Color.blue), c = new ClassLabel("c", Color.green);
		ClassificationTabs tabs = objectsMode(a, b, c);
		DrawnObject oa = square(2, 2, 5, a), ob = square(20, 20, 5, b), oc = square(40, 40, 5, c);
		ClassEditorDialog editor = new ClassEditorDialog(tabs);
		((JList) field(editor, "classList")).setSelectedIndices(new int[] { 0, 1 });
		// Indices 0 and 1 are a and b, in the order objectsMode set them, and both are merged into
		// c.
		editor.mergeSelectedInto(c);
		assertEquals(Arrays.asList(c), frame.getSecondaryMarkers());
		for (DrawnObject o : new DrawnObject[] { oa, ob, oc }) {
			assertEquals(c.getId(), o.getIndex());
			assertEquals(Color.green, o.getPaint());
		}
	}

	@Test
	public void mapOfAllObjectsHasOneRowPerObject() throws Exception {
		ClassLabel a = new ClassLabel("a", Color.red);
		ClassificationTabs tabs = objectsMode(a);
		square(2, 2, 5, a);
		square(20, 20, 5, a);
		square(40, 40, 5, a);
		MappingPlotDialog map = new MappingPlotDialog("Map all Objects", tabs);
		map.dispose();
		// The chart's data model must hold one row per object in the layer, here 3.
		assertEquals(3, ((TableModel) ((UltraChart) field(map, "chartPanel")).getTitleOptions().getData()).getRowCount());
	}

	@Test
	public void gridOnHalfBlackImageCountsHalfInEachClass() throws Exception {
		ClassLabel black = new ClassLabel("black", Color.black), white = new ClassLabel("white", Color.white);
		black.setNote("B");
		white.setNote("W");
		PointCountPanel panel = pointMode(black, white);
		PointSampler grid = new PointSampler(2, 0);
		grid.setShape(new RegionShape("image", new Rectangle(0, 0, 100, 100), 0));
		frame.setGrid(grid);
		assertNull(grid.findNextPoint());
		// 100 positions, each counted with the key of the class under it
		for (int i = 0; i < 100; i++) {
			Point p = grid.getPoint();
			// The sample under the point picks the key: 0 on the black half gives B, anything else
			// gives W.
			String key = frame.getImage().getData().getSample(p.x, p.y, 0) == 0 ? "B" : "W";
			// Fires the key-release action bound to the class note on the event thread, as
			// pressing that key would.
			SwingUtilities.invokeAndWait(() -> panel.getPanel().getActionMap().get("KeyActionReleased" + key).actionPerformed(null));
		}
		Hashtable<Integer, int[]> counts = PointCountPanel.countByClass(frame, null);
		// Each class expects about half of the 100 points, within 5 either way.
		assertEquals(50, counts.get(black.getId())[0], 5);
		assertEquals(50, counts.get(white.getId())[0], 5);
	}

	@Test
	public void manualClickPlacesAPointThatIsDrawnAndDeletedWithItsClass() throws Exception {
		ClassLabel grain = new ClassLabel("grain", Color.red);
		// A new grid replaces the one an earlier test left on the shared frame.
		frame.setGrid(new PointSampler(0, 0));
		PointCountPanel panel = pointMode(grain);
		javax.swing.JComboBox manual = (javax.swing.JComboBox) field(field(panel, "manualPanel"), "combo");
		TiledObjectLayer points = frame.getDrawing().getObjectModel().getPointLayer();
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			points.removeAll();
			manual.setSelectedIndex(1);
			frame.getCanvas().getViewport().setViewport(0, 0, 1);
			frame.getCanvas().dispatchEvent(new MouseEvent(frame.getCanvas(), MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON1_DOWN_MASK, 30, 40, 1, false, MouseEvent.BUTTON1));
			// Painting the point layer into a blank image lets the test see which colours were
			// drawn.
			points.paint(image.createGraphics());
		});
		assertEquals(1, points.countObjects());
		int painted = 0;
		// The blank image is 0 everywhere, so the OR of all pixels keeps every colour bit any
		// drawn pixel set; it must equal the class's pure red.
		for (int rgb : image.getRGB(0, 0, 100, 100, null, 0, 100))
			painted |= rgb;
		assertEquals(0xff0000, painted & 0xffffff);
		// Deleting by class must remove the single point just placed.
		points.removeObjectsOfClass(grain);
		assertEquals(0, points.countObjects());
	}

	@Test
	public void classFileSavedAndLoadedGivesTheSameClasses() throws Exception {
		ClassLabel sand = new ClassLabel("sand", Color.yellow), clay = new ClassLabel("clay", Color.red);
		sand.setNote("S");
		PointClassEditor editor = new PointClassEditor(pointMode(sand, clay));
		MeasureFileTask task = new MeasureFileTask(frame, editor, MeasureType.POINTCOUNT.getCode());
		File file = new File(dir, "classes.pcl");
		// saveFile runs later on the event thread and waits in its file chooser, which choose
		// answers from this thread.
		FutureTask<Boolean> save = later(task::saveFile);
		choose(file);
		assertTrue(save.get(20, TimeUnit.SECONDS));
		// Classes are cleared so that only the loaded file can supply what is checked next.
		frame.getPointClasses().clear();
		FutureTask<Boolean> load = later(task::openFile);
		choose(file);
		assertTrue(load.get(20, TimeUnit.SECONDS));
		List<ClassLabel> loaded = frame.getPointClasses();
		assertEquals(2, loaded.size());
		for (int i = 0; i < 2; i++) {
			ClassLabel saved = i == 0 ? sand : clay;
			// Each field must survive the round trip, including the note set only on sand.
			assertEquals(saved.getId(), loaded.get(i).getId());
			assertEquals(saved.getName(), loaded.get(i).getName());
			assertEquals(saved.getColor(), loaded.get(i).getColor());
			assertEquals(saved.getNote(), loaded.get(i).getNote());
		}
	}

	@Test
	public void replacingTheClassOfAPointUpdatesThePercentages() throws Exception {
		ClassLabel a = new ClassLabel("a", Color.red), b = new ClassLabel("b", Color.green);
		frame.setGrid(new PointSampler(0, 0));
		PointCountPanel panel = pointMode(a, b);
		PointMarker marker = new PointMarker(a.getColor(), new Point(10, 10), a.getId(), 1);
		SwingUtilities.invokeAndWait(() -> {
			MainWindow.getFrame().setVisible(true);
			frame.getDrawing().getObjectModel().getPointLayer().addPoint(marker, new Point(10, 10));
		});
		// refresh runs later on the event thread; the loop below answers the ReplaceClassDialog it
		// waits on.
		FutureTask<Void> replace = later(() -> { marker.refresh(); return null; });
		// Polls up to 200 times at 50 ms, about 10 seconds, picking class b and pressing OK in any
		// showing ReplaceClassDialog.
		for (int i = 0; i < 200 && !replace.isDone(); i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof ReplaceClassDialog && w.isShowing())
					SwingUtilities.invokeAndWait(() -> {
						try {
							((javax.swing.JComboBox) field(w, "classCombo")).setSelectedItem(b);
							((javax.swing.JButton) field(w, "okButton")).doClick();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					});
		// Once the dialog is answered, refresh must finish within a second, or get throws and the
		// test fails.
		replace.get(1, TimeUnit.SECONDS);
		// Reads the count label of the second class row, b, which should now hold the only point.
		String shown = ((javax.swing.JLabel) field(((List) field(panel, "points")).get(1), "countLabel")).getText();
		// Points are cleared before the assertion, so a failure does not leave them for later
		// tests.
		frame.getDrawing().getObjectModel().getPointLayer().removeAll();
		assertEquals("100%", shown);
	}

	/* Helpers */

	static ClassificationTabs objectsMode(ClassLabel... classes) throws Exception {
		// Cleared first, so each test sees only the objects it adds.
		frame.getDrawing().getObjectModel().getObjectLayer().removeAll();
		SwingUtilities.invokeAndWait(() -> {
			frame.setSecondaryMarkers(new ArrayList<ClassLabel>(Arrays.asList(classes)));
			// Markers are set before the mode on the event thread; the cast below expects a
			// ClassificationTabs view once OBJECTEXTRACT is set.
			frame.setMode(MeasureType.OBJECTEXTRACT);
		});
		return (ClassificationTabs) frame.getCurrentView();
	}

	static PointCountPanel pointMode(ClassLabel... classes) throws Exception {
		frame.getPointClasses().clear();
		frame.getPointClasses().addAll(Arrays.asList(classes));
		SwingUtilities.invokeAndWait(() -> frame.setMode(MeasureType.POINTCOUNT));
		return (PointCountPanel) frame.getCurrentView();
	}

	/** A square object of the class, put in the object layer. */
	static DrawnObject square(int x, int y, int side, ClassLabel label) {
		// RegionAnalyzer builds an object of the class from the rectangle, and initObject runs
		// before insertObject.
		DrawnObject object = new RegionAnalyzer(new Rectangle(x, y, side, side)).createObject(label);
		ObjectExtractLayer layer = frame.getDrawing().getObjectModel().getObjectLayer();
		layer.initObject(object);
		layer.insertObject(object);
		return object;
	}

	/**
	 * Reads a field by name, even a private one, starting at the runtime class and walking up
	 * through its superclasses. A subclass field therefore hides one of the same name above it. If
	 * no class declares the name, getSuperclass ends at null and getDeclaredField then throws
	 * NullPointerException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	static <T> FutureTask<T> later(java.util.concurrent.Callable<T> job) {
		FutureTask<T> task = new FutureTask<T>(job);
		// Queued without waiting, because the job may block in a modal dialog that the test thread
		// must answer; get on the task returns its result or rethrows its exception.
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Picks the file in the next file chooser shown and approves it. */
	static void choose(File file) throws Exception {
		// Polls every 50 ms up to 200 times, about 10 seconds, before failing.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so a hidden chooser left from earlier is
				// skipped.
				JFileChooser chooser = w.isShowing() ? chooser(w) : null;
				if (chooser != null) {
					SwingUtilities.invokeAndWait(() -> {
						chooser.setSelectedFile(file);
						// Approving closes the chooser with the chosen file as if the user had
						// accepted it.
						chooser.approveSelection();
					});
					return;
				}
			}
		}
		throw new AssertionError("no file chooser");
	}

	/**
	 * Depth-first search that returns the first JFileChooser in component order, or null.
	 */
	static JFileChooser chooser(Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JFileChooser) {
				return (JFileChooser) child;
			}
			JFileChooser found = child instanceof Container ? chooser((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
