/*
 * Drives a Canvas with no window on screen. newCanvas builds a frame and viewer without running
 * their constructors and fills in only the two fields the canvas is given. Each test then installs
 * layers and chooses the active one before any figure is drawn or added. Gestures go through drag
 * or a handle's tool: the canvas picks the figure under the press, and that figure's MouseTool
 * receives press, release and click events made by event.
 */
package com.norvinor.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.Test;

/** Drawing, selecting, moving and deleting figures on the layers of a project canvas. */
public class CanvasTest {

	/** A canvas over a viewer of a frame whose preferences are all off (no automove, no handles). */
	static Canvas newCanvas() throws Exception {
		// Unsafe.allocateInstance creates objects without calling any constructor, so
		// ProjectFrame, ViewerPreferences and ImageViewer start with every field null, zero or
		// false, apart from the two filled in below.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
		ProjectFrame frame = (ProjectFrame) unsafe.allocateInstance(ProjectFrame.class);
		set(frame, "projectPreferences", unsafe.allocateInstance(ViewerPreferences.class));
		ImageViewer viewer = (ImageViewer) unsafe.allocateInstance(ImageViewer.class);
		set(viewer, "document", frame);
		return new Canvas(viewer);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class's own fields, so a field declared in a
		// superclass ends in NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Press, drag and release as the viewer does it. */
	static void drag(Canvas canvas, int x0, int y0, int x1, int y1) {
		// The canvas chooses the figure that takes the gesture; the first test relies on this
		// drawing a figure after putObject with a figure and selecting after putObject(null).
		Figure figure = canvas.pickFigure(event(x0, y0));
		// Both arguments are null here; the tool gets its positions only from the events passed to
		// it afterwards.
		MouseTool tool = figure.startDrag(null, null);
		tool.onPress(event(x0, y0));
		tool.onRelease(event(x1, y1));
		tool.onClick(event(x1, y1));
	}

	static MouseEvent event(int x, int y) {
		// Every event is a MOUSE_PRESSED at time 0 with button 1, one click and no popup,
		// whichever tool callback receives it.
		return new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, x, y, 1, false);
	}

	@Test
	public void drawSelectMoveAndDelete() throws Exception {
		Canvas canvas = newCanvas();
		GraphicLayer shapes = new GraphicLayer(canvas, MeasureType.MEASURE2D.getCode());
		GraphicLayer selections = new GraphicLayer(canvas);
		DragLayer dragLayer = new DragLayer(canvas);
		// Orders 9 and 10 rank above the shapes layer's, and the assertion below shows that
		// setLayers puts shapes first even though it comes second in the list.
		selections.setOrder(9);
		dragLayer.setOrder(10);
		canvas.setLayers(Arrays.asList(dragLayer, shapes, selections));
		assertSame(shapes, canvas.getLayers()[0]);
		canvas.setActiveLayer(MeasureType.MEASURE2D.getCode());

		// two rectangles drawn from the armed figure
		canvas.putObject(new RectangleFigure(1f, Color.red, false));
		// Each drag with the armed rectangle adds one new figure to the active shapes layer, which
		// is why two drags give two children.
		drag(canvas, 10, 10, 40, 30);
		drag(canvas, 60, 60, 80, 90);
		assertEquals(2, shapes.getChildren().size());
		Figure first = (Figure) shapes.getChildren().get(0);
		// The drag ran from (10,10) to (40,30); the bounds start one pixel in, at (11,11), and
		// 11+29=40 and 11+19=30 put the far corner at the release point.
		assertEquals(new Rectangle(11, 11, 29, 19), first.getBounds2());

		// select by point
		assertSame(first, canvas.findFigureAt(new Point(20, 20)));
		canvas.select(first);
		assertEquals(Arrays.asList(first), canvas.getSelected());

		// select by rectangle: the rubber band selects what it covers and goes away
		canvas.putObject(null);
		// The band from (50,50) to (100,100) covers the second rectangle, which spans (60,60) to
		// (80,90), but not the first, so the selection becomes the second alone.
		drag(canvas, 50, 50, 100, 100);
		assertEquals(Arrays.asList(shapes.getChildren().get(1)), canvas.getSelected());
		assertTrue(selections.getChildren().isEmpty());
		assertTrue(!first.isVisible());

		// move and delete the selection
		Figure second = (Figure) shapes.getChildren().get(1);
		Rectangle before = second.getBounds2();
		// The selection moves by exactly (5,-3), so the expected bounds are the old ones
		// translated by the same amounts.
		canvas.moveSelection(5, -3);
		before.translate(5, -3);
		assertEquals(before, second.getBounds2());
		canvas.deleteSelected();
		// Deleting removes only the selected figure from its layer and empties the selection.
		assertEquals(Arrays.asList(first), shapes.getChildren());
		assertTrue(canvas.getSelected().isEmpty());
	}

	/** Two profile areas drawn from one armed box each turn about their own center. */
	@Test
	public void rotatedProfileAreasKeepTheirOwnCenters() throws Exception {
		Canvas canvas = newCanvas();
		GraphicLayer shapes = new GraphicLayer(canvas, MeasureType.MEASURE2D.getCode());
		canvas.setLayers(Arrays.asList(new DragLayer(canvas), shapes));
		canvas.setActiveLayer(MeasureType.MEASURE2D.getCode());
		// A single armed box serves both drags below, each producing a separate RotatableBox.
		canvas.putObject(new RotatableBox("Profile area 1"));
		drag(canvas, 10, 10, 40, 30);
		drag(canvas, 100, 100, 130, 120);
		RotatableBox first = (RotatableBox) shapes.getChildren().get(0);
		RotatableBox second = (RotatableBox) shapes.getChildren().get(1);
		first.setAngle(Math.PI / 2);
		// These bounds are taken before the second box turns, so the final assertion fails if
		// turning the second box, or resetting the first to its own rectangle, shifts the first
		// one's centre.
		Rectangle turned = first.getShape().getBounds();
		second.setAngle(Math.PI / 2);
		first.setRect(first.getRectangle());
		assertEquals(turned, first.getShape().getBounds());
	}

	@Test
	public void resizeBySelectedFigureCornerHandle() throws Exception {
		Canvas canvas = newCanvas();
		GraphicLayer shapes = new GraphicLayer(canvas, MeasureType.MEASURE2D.getCode());
		canvas.setLayers(Arrays.asList(new DragLayer(canvas), shapes));
		canvas.setActiveLayer(MeasureType.MEASURE2D.getCode());
		set(shapes.getConfig(), "storedHandleSize", 6);
		RectangleFigure rect = new RectangleFigure(1f, Color.red, false);
		shapes.add(rect);
		rect.setRect(new Rectangle(10, 10, 20, 20));
		canvas.select(rect);
		// the outer half of the bottom right handle, outside the rectangle
		MouseTool tool = ((Figure) canvas.findFigureAt(new Point(31, 31))).startDrag(null, event(31, 31));
		tool.onPress(event(31, 31));
		tool.onRelease(event(41, 36));
		// The press at (31,31) and release at (41,36) move the corner by (10,5): width 20+10=30
		// and height 20+5=25, with the origin fixed at (10,10).
		assertEquals(new Rectangle(10, 10, 30, 25), rect.getBounds2());
	}
}
