/*
 * GUI tests that drive the main window's jobs. They cover opening images and projects, saving and
 * reopening, rejecting a bad project, converting to tiled TIFF, changing the look and feel and
 * cancelling exit. Setup points user.home at a fresh temporary directory, loads the configuration,
 * registers the operations and creates the main window on the event thread. After each test every
 * project frame is removed. Jobs that open modal dialogs start through later, and the test thread
 * waits for the dialog with waitFor or choose and answers it through edt.
 */
package com.norvinor.mainlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.config.PreferencesDialog;
import com.norvinor.mainlib.tools.FileMenuItem;
import com.norvinor.operator.OperationRegistration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's jobs, driven as its menus drive them (run under Xvfb). */
public class MainWindowJobsTest {

	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		// A fresh directory gives the configuration and the written files their own home for this
		// run.
		dir = Files.createTempDirectory("shell").toFile();
		System.setProperty("user.home", dir.getPath());
		AppConfig.load();
		OperationRegistration.registerAll();
		edt(() -> MainWindow.getInstance().refresh());
	}

	@After
	public void closeFrames() throws Exception {
		// Removing every frame after each test keeps counts such as the one in the exit test
		// independent of earlier tests.
		edt(() -> {
			for (ProjectFrame f : MainWindow.getWindowManager().getFrames())
				MainWindow.getWindowManager().removeFrame(f);
		});
	}

	@Test
	public void imageOpensAsProjectFrame() throws Exception {
		File png = png("a.png", 600, 400);
		ProjectFrame frame = open(png.getPath());
		assertEquals("a.png", frame.getTitle());
		assertTrue(SwingUtilities.isDescendingFrom(frame, MainWindow.getInstance().getDesktop()));
		// The frame's image must match the written PNG pixel for pixel.
		assertSamePixels(ImageIO.read(png), buffered(frame.getImage()));
	}

	@Test
	public void savedProjectReopensFromReopenMenu() throws Exception {
		File png = png("b.png", 300, 200), jmv = new File(dir, "b.jmv");
		ProjectFrame frame = open(png.getPath());
		// saveProjectAs waits in a file chooser, so it runs later while choose answers it from
		// this thread.
		FutureTask<Object> save = later(() -> { frame.saveProjectAs(); return null; });
		choose(jmv);
		save.get(20, TimeUnit.SECONDS);
		assertTrue(jmv.exists());
		closeFrames();
		AppConfig.load(); // the recent list as the next start reads it
		edt(() -> {
			// edt returns only after the matching item's click handlers ran on the event thread.
			for (Object item : AppConfig.getReopenItems())
				if (((FileMenuItem) item).getFilePath().equals(jmv.getPath()))
					((FileMenuItem) item).doClick();
		});
		// After closeFrames this is the only frame, at index 0.
		ProjectFrame reopened = MainWindow.getWindowManager().getFrames().get(0);
		assertEquals("b.jmv", reopened.getTitle());
		assertSamePixels(ImageIO.read(png), buffered(reopened.getImage()));
	}

	@Test
	public void notAProjectShowsMessageAndOpensNothing() throws Exception {
		File jmv = new File(dir, "notes.jmv");
		// A text file that carries the project extension but holds no project.
		Files.writeString(jmv.toPath(), "notes");
		FutureTask<Object> open = later(() -> { MainWindow.getProjectManager().openFile(jmv.getPath()); return null; });
		// The error dialog is recognised by its title.
		Window message = waitFor(w -> w instanceof JDialog && "Load Project".equals(((JDialog) w).getTitle()));
		// Any button closes it; find returns the first one in component order.
		edt(() -> find((Container) message, AbstractButton.class, b -> true).doClick());
		open.get(20, TimeUnit.SECONDS); // throws if openFile threw on the event thread
		assertTrue(MainWindow.getWindowManager().getFrames().isEmpty());
	}

	@Test
	public void convertGivesTiledTiffWithSamePixels() throws Exception {
		File png = png("c.png", 700, 600), tif = new File(dir, "c.tif");
		ImageConvertChooser converter = new ImageConvertChooser(MainWindow.getInstance(), null);
		FutureTask<Boolean> opened = later(converter::openFile);
		choose(png);
		assertTrue(opened.get(20, TimeUnit.SECONDS));
		FutureTask<Boolean> saved = later(converter::saveFileAs);
		choose(tif);
		assertTrue(saved.get(20, TimeUnit.SECONDS));
		// Reads the file back with an ImageIO TIFF reader. With 512-pixel tiles, the 700x600 image
		// spans two tiles across and two down.
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(tif));
		assertTrue(reader.isImageTiled(0));
		assertEquals(512, reader.getTileWidth(0));
		assertSamePixels(ImageIO.read(png), reader.read(0));
	}

	@Test
	public void preferencesChangeLookAndFeelAndKeepIt() throws Exception {
		// The PreferencesDialog is then looked up by type among the showing windows.
		edt(() -> MainWindow.getProjectManager().applyLookAndFeel());
		JDialog dialog = (JDialog) waitFor(w -> w instanceof PreferencesDialog);
		edt(() -> {
			// The first combo box in the dialog is taken as the look-and-feel choice.
			find(dialog, JComboBox.class, c -> true).setSelectedItem("Nimbus");
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertFalse(dialog.isShowing());
		// Saving and then reloading checks that the choice persists under the UILookFeel property.
		AppConfig.save();
		AppConfig.load();
		assertEquals("Nimbus", AppConfig.getProperty("UILookFeel"));
	}

	@Test
	public void exitWithChangedProjectAsksFirst() throws Exception {
		ProjectFrame frame = open(png("d.png", 200, 200).getPath());
		// Adding a layer changes the project, so exit is expected to ask about saving.
		edt(() -> frame.getDocumentRef().addLayer(new ImageEntry(frame.getImage(), "copy", false)));
		FutureTask<Boolean> exit = later(() -> MainWindow.getInstance().exitApplication());
		Window ask = waitFor(w -> w instanceof JDialog && "Save Project".equals(((JDialog) w).getTitle()));
		edt(() -> find((Container) ask, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
		// Cancel must make exitApplication return false and leave the one frame open.
		assertFalse(exit.get(20, TimeUnit.SECONDS));
		assertEquals(1, MainWindow.getWindowManager().getFrames().size());
	}

	/* Helpers */

	static ProjectFrame open(String path) throws Exception {
		edt(() -> MainWindow.getProjectManager().openFile(path));
		// The newly opened frame is taken as the last one in the list.
		List<ProjectFrame> frames = MainWindow.getWindowManager().getFrames();
		return frames.get(frames.size() - 1);
	}

	static File png(String name, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		// Gives each pixel a varied pattern: red 7x mod 256, green 3y mod 256, blue (x+y) mod 256.
		// At (40,100) that is red 24, green 44, blue 140, so a misplaced pixel changes the
		// compared values.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, (x * 7 % 256) << 16 | (y * 3 % 256) << 8 | (x + y) % 256);
		File file = new File(dir, name);
		ImageIO.write(image, "png", file);
		return file;
	}

	static BufferedImage buffered(PlanarImage image) {
		// Copies the image data into a raster. The translated child moves its origin to 0,0
		// because a BufferedImage needs a raster that starts there, so images with a nonzero
		// minimum also work.
		WritableRaster raster = image.getData().createCompatibleWritableRaster();
		raster.setRect(image.getData());
		return new BufferedImage(image.getColorModel(), raster.createWritableTranslatedChild(0, 0), false, null);
	}

	static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
		int w = expected.getWidth(), h = expected.getHeight();
		assertEquals(w, actual.getWidth());
		assertEquals(h, actual.getHeight());
		// Compares packed ARGB values, so only the colours must agree, not the colour model or
		// sample layout.
		assertArrayEquals(expected.getRGB(0, 0, w, h, null, 0, w), actual.getRGB(0, 0, w, h, null, 0, w));
	}

	/** Picks the file in the next file chooser shown and approves it. */
	static void choose(File file) throws Exception {
		Window w = waitFor(x -> x instanceof Container && find((Container) x, JFileChooser.class, c -> true) != null);
		edt(() -> {
			JFileChooser chooser = find((Container) w, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			// Both single and multiple selection are set, so the chooser gets the file in either
			// selection mode.
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
		});
	}

	/**
	 * Polls 200 times at 50 ms, about 10 seconds; the window list is searched again for the return
	 * value.
	 */
	static Window waitFor(Predicate<Window> test) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			if (showing(test) != null)
				return showing(test);
		throw new AssertionError("window not shown");
	}

	/**
	 * Only showing windows count, and the first match in getWindows order wins.
	 */
	static Window showing(Predicate<Window> test) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && test.test(w))
				return w;
		return null;
	}

	/**
	 * Depth-first, checking each child before its own children; returns the first match, or null.
	 */
	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static <T> FutureTask<T> later(Callable<T> job) {
		FutureTask<T> task = new FutureTask<T>(job);
		// Queued without waiting, since the job may block in a modal dialog that the test thread
		// must answer.
		SwingUtilities.invokeLater(task);
		return task;
	}

	static void edt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread; an exception thrown there comes back wrapped
		// in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}
}
