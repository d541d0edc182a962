package com.norvinor.mainlib;

import static com.norvinor.mainlib.MainWindowJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norvinor.drawing.Layer;
import com.norvinor.drawing.RectangleFigure;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JList;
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
		ProjectFrame frame = open(png("p.png", 512, 512).getPath());
		File second = png("q.png", 512, 512);
		edt(() -> {
			new MatchingCoordinatesDialog(frame).load(second);
			Layer layer = frame.getDrawing().getObjectModel().getLayer(MeasureType.MEASURE2D.getCode());
			((com.norvinor.drawing.AbstractOverlayLayer) layer).add(new RectangleFigure(3f, Color.red, false));
			frame.getCalibration().setMode(1);
			frame.getCalibration().setResolution(300);
		});
		ProjectFrame reopened = saveAndReopen(frame, "p.jmv");
		List<ImageEntry> layers = reopened.getDocumentRef().getLayers();
		assertEquals("q.png", layers.get(0).getName());
		assertSamePixels(ImageIO.read(second), buffered(layers.get(0).getImage()));
		List drawings = reopened.getDrawing().getObjectModel().getLayer(MeasureType.MEASURE2D.getCode()).getChildren();
		assertEquals(Color.red, ((RectangleFigure) drawings.get(0)).getPaint());
		assertEquals(300, reopened.getCalibration().getResolution());
	}

	@Test
	public void multiViewSurvivesSaveAndReopen() throws Exception {
		ProjectFrame frame = open(png("v.png", 512, 512).getPath());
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
		for (int i = 0; i < 100 && !out.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(500);
		assertSamePixels(ImageIO.read(png), ImageIO.read(out));
	}

	@Test
	public void matchingCoordinatesImageJoinsTheImageList() throws Exception {
		ProjectFrame frame = open(png("m.png", 200, 100).getPath());
		later(() -> {
			frame.showMatchingCoordinates();
			return null;
		});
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
	public void bestFitChangesTheScale() throws Exception {
		ProjectFrame frame = open(png("f.png", 3000, 2000).getPath());
		float before = frame.getCanvas().getViewport().getScale();
		edt(() -> find(frame.getDisplayPanel(), JButton.class, b -> "Resize to best fit".equals(b.getToolTipText())).doClick());
		float after = frame.getCanvas().getViewport().getScale();
		assertNotEquals(before, after, 1e-6);
		assertTrue(3000 * after <= frame.getCanvas().getWidth() + 1);
	}

	/** Saves the project under the name, closes it and opens the saved file. */
	static ProjectFrame saveAndReopen(ProjectFrame frame, String name) throws Exception {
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
