/*
 * Writes a real plug-in jar into the application's plug-in folder under a temporary home
 * directory, then loads the configuration and registers the operations. It then opens a small
 * image in the main window, picks the plug-in from the plug-in operation's combo box and checks
 * that each sample of the output is inverted. All Swing work runs on the event thread through
 * invokeAndWait, which blocks the test until that work is done.
 */
package com.norvinor.operator.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.operator.OperationRegistration;
import com.norvinor.operator.factory.ImageFactoryView;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A plug-in jar in the plug-in folder shows in the factory's plug-in list and runs from it. */
public class PluginsOpTest {

	/** The plug-in: the negative of the first source. */
	public static class NegatePluginOp extends ImageFactorySimplePluginOp {
		public String getPluginName() { return "Negate"; }
		public String getPluginDescription() { return "Negative image"; }
		public void initialize() { }
		/**
		 * The second source is ignored; JAI's Not operator inverts every bit of each sample, so an
		 * 8-bit value v becomes 255 - v.
		 */
		public PlanarImage process(PlanarImage source1, PlanarImage source2) {
			return JAI.create("Not", new ParameterBlock().addSource(source1));
		}
	}

	@Test
	public void pluginJarIsListedAndRun() throws Exception {
		File home = Files.createTempDirectory("plugins").toFile();
		// Set before AppConfig is used, so any path it builds from user.home lands in the fresh
		// temporary folder and not in a real home.
		System.setProperty("user.home", home.getPath());
		File folder = new File(AppConfig.getAppDirectory(), "plugins");
		folder.mkdirs();
		// For this nested class the name contains $, giving the same path the compiled class file
		// has on the test classpath, so the resource lookup below finds it.
		String entry = NegatePluginOp.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "negate.jar")));
				InputStream in = getClass().getResourceAsStream("/" + entry)) {
			jar.putNextEntry(new JarEntry(entry));
			jar.write(in.readAllBytes());
		}
		// The jar is written before the configuration loads and the operations register, so the
		// plug-in already exists when they run.
		AppConfig.load();
		OperationRegistration.registerAll();

		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR);
		// One pixel is set to red 0x20, green 0x40, blue 0x80; all others stay black.
		image.setRGB(1, 1, 0x204080);
		File png = new File(home, "p.png");
		ImageIO.write(image, "png", png);
		SwingUtilities.invokeAndWait(() -> {
			MainWindow.getInstance().refresh();
			MainWindow.getProjectManager().openFile(png.getPath());
		});
		List<ProjectFrame> frames = MainWindow.getWindowManager().getFrames();
		// The last frame in the list is taken to be the one just opened.
		ProjectFrame frame = frames.get(frames.size() - 1);

		// A one-slot array, because the lambda cannot assign a local variable.
		PlanarImage[] out = new PlanarImage[1];
		SwingUtilities.invokeAndWait(() -> {
			PluginsOp op = new PluginsOp(new ImageFactoryView(frame));
			// Index 1 must be the plug-in, and the assertion confirms that by the name from
			// getPluginName.
			op.getJComboBoxOpList().setSelectedIndex(1);
			assertEquals("Negate", op.getJComboBoxOpList().getSelectedItem().toString());
			out[0] = op.process(frame.getImage(), null);
			MainWindow.getWindowManager().removeFrame(frame);
		});
		// 255 - 0x20 = 0xdf, 255 - 0x40 = 0xbf, 255 - 0x80 = 0x7f: the pixel reads back as red,
		// green, blue, each inverted.
		assertArrayEquals(new int[] { 0xdf, 0xbf, 0x7f }, out[0].getData().getPixel(1, 1, (int[]) null));
	}
}
