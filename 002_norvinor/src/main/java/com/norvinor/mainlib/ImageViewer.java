/*
 * Shows one image of a project in a Swing component and draws the project's figures, a crosshair
 * and an optional ruler on top of it. Mouse and key input go through one of two listener sets: an
 * edit set that selects and drags figures through the shared selection and the active tool, or a
 * pan set that scrolls the viewport. Both sets share the shift state, the active tool and the
 * viewport offset. Mouse positions are turned into image pixel coordinates in place before tools
 * see them, and can be reported in the status bar. New images pass through the document and may be
 * retiled first, and the previous image is shown again if that fails.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.Crosshair;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.MouseTool;
import com.norvinor.drawing.ObjectPopupMenu;
import com.norvinor.drawing.Figure3;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.measure.Calibration;
import com.norvinor.point.PointSampler;
import com.norvinor.segmentation.PixelPreviewPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.media.jai.util.ImagingException;
import javax.swing.event.MouseInputAdapter;

public final class ImageViewer extends ImageCanvas {
	private ProjectFrame document = null;
	private SelectMouseListener clickListener;
	private MoveMouseListener motionListener;
	private PanMouseListener dragListener;
	private ArrowKeyListener arrowKeyListener;
	private EditKeyListener selectionKeyListener;

	/**
	 * Set and cleared by both key listener sets and cleared when focus is lost; selection clicks
	 * use it to add to or remove from the selection.
	 */
	private boolean shiftDown;
	/**
	 * When false, paintComponent skips the image but still paints figures, crosshair and ruler.
	 */
	private boolean repaintEnabled;

	/**
	 * Gets a pixel region under the mouse as a live preview on each move, then a final one on the
	 * next release, after which it is set back to null.
	 */
	private PixelPreviewPanel overlay;
	/**
	 * Set from outside through setSelection; most edit input and paintHandles read it, so it must
	 * be set before that input arrives.
	 */
	private Canvas selection;
	/**
	 * Tool that receives the press, drag and release events of the current gesture; null when no
	 * drag or tool action is in progress.
	 */
	private MouseTool activeTool;
	private ObjectPopupMenu popupMenu;
	/**
	 * Crosshair shapes centred on the origin: index 0 is a circle, and indices 1 to 4 are ticks
	 * that leave a gap of 5 around the centre.
	 */
	private Shape handles[];
	/**
	 * Pixel where the crosshair is drawn in mode 3.
	 */
	private Point cursorPoint;
	
	/**
	 * Crosshair mode: 0 draws none, 1 draws one at the view centre, 2 at the grid's point, 3 at
	 * cursorPoint; it also picks the colour pair in updateColors.
	 */
	private int mode;
	/**
	 * Only stored and returned here.
	 */
	private int multiViewMode;
	private Color primaryColor;
	private Color secondaryColor;
	private ImageHolder imageHolder;


	/**
	 * The image holder must exist before the viewport is fitted to its image, and the viewport
	 * bounds are set to the image rectangle that makeSelectionRect tests against. The component
	 * starts in edit mode, offset zero, with black and white crosshair colours until updateColors
	 * runs.
	 */
	public ImageViewer(ProjectFrame document, ImageEntry entry) {
		super(null);
		this.clickListener = new SelectMouseListener();
		this.motionListener = new MoveMouseListener();
		this.dragListener = new PanMouseListener();
		this.arrowKeyListener = new ArrowKeyListener();
		this.selectionKeyListener = new EditKeyListener();
		this.shiftDown = false;
		this.repaintEnabled = true;
		this.overlay = null;
		this.cursorPoint = null;
		this.mode = 0;		
		this.primaryColor = Color.BLACK;
		this.secondaryColor = Color.WHITE;

		this.document = document;
		this.popupMenu = new ObjectPopupMenu(this);
		this.popupMenu.setInvoker(this);

		this.setOpaque(false);
		this.imageHolder = new ImageHolder(entry);
		this.getViewport().fitToImage(imageHolder.getImage());
		// Lets image holder changes repaint this viewer.
		this.imageHolder.addListener(new RepaintListener());
		this.setOffset(0.0D, 0.0D);
		this.setEditMode(true);
		// A resize makes the canvas panel of the document lay itself out again.
		this.addComponentListener(new ComponentAdapter() {
			public final void componentResized(ComponentEvent event)
			{ ImageViewer.this.document.getCanvasPanel().updateLayout(); }
			public final void componentHidden(ComponentEvent event)
			{ }
		});
		final Rectangle rectangle =
			new Rectangle(0, 0, imageHolder.getImage().getWidth(),imageHolder.getImage().getHeight());
		this.getViewport().setBounds(rectangle);
		this.setPreferredSize(rectangle.getSize());

		handles = new Shape[] {
			new Ellipse2D.Double(-27, -27, 54, 54),
			new Line2D.Double(-40, 0, -5, 0),
			new Line2D.Double(5, 0, 40, 0),
			new Line2D.Double(0, -40, 0, -5),
			new Line2D.Double(0, 5, 0, 40)
		};
		// Clears the shift state so that a shift release missed while unfocused does not leave it
		// stuck.
		this.addFocusListener(new FocusAdapter() {
			public final void focusLost(FocusEvent event)
			{ ImageViewer.this.shiftDown = false; }
		});
	}


	/**
	 * Drops the references to the document, listeners, selection, tool and menu before the
	 * inherited finalizer runs.
	 */
	protected final void finalize() throws Throwable
	{
		document = null;
		clickListener = null;
		motionListener = null;
		selection = null;
		activeTool = null;
		popupMenu = null;
		super.finalize();
	}


	public final PlanarImage getImage()
	{ return imageHolder.getImage(); }

	
	/**
	 * A code outside the range from nearest to second bicubic, such as a negative one, falls back
	 * to nearest-neighbour interpolation.
	 */
	public final void setInterpolation(int mode)
	{
		if ((mode < Interpolation.INTERP_NEAREST) || (mode > Interpolation.INTERP_BICUBIC_2))
			mode = Interpolation.INTERP_NEAREST;
		imageHolder.setInterpolation(Interpolation.getInstance(mode));
	}

	
	/**
	 * Does nothing when the only mouse listener is already the one for the wanted mode, so
	 * repeated calls keep the current state. Otherwise it removes every mouse, motion and key
	 * listener, including any added elsewhere. It then installs the edit set, which finishes any
	 * edit on the selection first, or the pan set, which clears the drag start so that a drag with
	 * no prior press does not jump.
	 */
	public final void setEditMode(boolean editable)
	{
		MouseListener list[] = getMouseListeners();
		if ((list == null) || (list.length != 1) 
			|| (!(editable && (list[0] == clickListener)) 
				&& !(!editable && (list[0] == dragListener)))) {
			
			requestFocus();

			MouseMotionListener motionListeners[] = getMouseMotionListeners();
			KeyListener keyListener[] = getKeyListeners();
			
			int i;
			for (i = 0; i < list.length; ++i)
				removeMouseListener(list[i]);
			for (i = 0; i < motionListeners.length; ++i)
				removeMouseMotionListener(motionListeners[i]);
			for (i = 0; i < keyListener.length; ++i)
				removeKeyListener(keyListener[i]);
			if (editable) {
				if (selection != null)
					selection.finishEdit();
				addKeyListener(selectionKeyListener);
				addMouseListener(clickListener);
				addMouseMotionListener(motionListener);
			}
			else {
				dragListener.clearDragStart();
				setCursor(Canvas.panCursor);
				addKeyListener(arrowKeyListener);
				addMouseListener(dragListener);
				addMouseMotionListener(dragListener);
			}
		}
	}


	
	/**
	 * Sets the size and position of this image viewer.
	 */
	public final void setBounds(int x, int y, int width, int height)
	{ super.setBounds(x, y, width, height); }

	
	public final synchronized void detach()
	{ super.detach(); }

	
	/**
	 * Brings the specified model coordinates to the center of the canvas. The point
	 * is not highlighted.
	 */
	public final void centerOn(double x, double y)
	{
		final double scale  = getViewport().getScale();
		getViewport().setOffset(x - (getWidth() - 1) / (scale * 2.0),
			y - (getHeight() - 1) / (scale * 2.0));
	}

	
	public final void setOffset(double offsetX, double offsetY)
	{ getViewport().setOffset(offsetX, offsetY); }
		
	
	public final void scrollBy(double dx, double dy)
	{ getViewport().setOffset(getViewport().getOffsetX() + dx, getViewport().getOffsetY() + dy); }
	

	/**
	 * Rounds towards negative infinity, so an offset of -0.5 gives -1 and not 0.
	 */
	public final int getViewX()
	{ return (int)Math.floor(getViewport().getOffsetX()); }

	
	public final int getViewY()
	{ return (int)Math.floor(getViewport().getOffsetY()); }

	

	/*
	 * -------------------------------------------------------------------
	 *  Painting
	 * -------------------------------------------------------------------
	 */

	public final synchronized void paintComponent(Graphics g)
	{
		if ((g instanceof Graphics2D)) {
			final Graphics2D g2D   = (Graphics2D)g;
			final ImageViewer _t = this;
			
			final Stroke _svStroke = g2D.getStroke();
			final Paint  _svPaint  = g2D.getPaint();
			
			g2D.setBackground(_t.document.getProjectPreferences().getBackColor());			
			// Get the viewing settings
			final double scale  = _t.getViewport().getScale();
			final double offX   = _t.getViewport().getOffsetX() * scale;
			final double offY   = _t.getViewport().getOffsetY() * scale;
			
			g2D.translate(-offX, -offY);
			
			// Paint the image
			if (_t.repaintEnabled)
				_t.imageHolder.paintImage(g2D, scale);
			// Paint the overlay objects
			g2D.scale(scale, scale);
			_t.paintModel(g2D);
			g2D.scale(1.0 / scale, 1.0 / scale);
			// Paint the crosshair
			
			final double sx = _t.getViewport().getOffsetX() * scale + (_t.getWidth() - 1) * 0.5;
			final double sy = _t.getViewport().getOffsetY() * scale + (_t.getHeight() - 1) * 0.5;
			
			if ((_t.mode > 0) && (_t.mode <= 3)) {
				if (_t.mode == 1)
					_t.paintHandles(g2D, sx, sy);
				else if (_t.mode == 2) {
					final PointSampler grid = _t.document.getGrid();
					final Point xy;
					if ((grid != null) 
						&& ((xy = grid.getPoint()) != null))
						_t.paintHandles(g2D, scale * (xy.x + 0.5), scale * (xy.y + 0.5));
				}
				else if ((_t.mode == 3)
					&& (_t.cursorPoint != null))
					_t.paintHandles(g2D, scale * (_t.cursorPoint.x + 0.5), scale * (_t.cursorPoint.y + 0.5));
			}
			// Paint the ruler
			if (_t.document.getDisplayPanel().isScaleChecked()) {
				// Undoes the image translation so the ruler is drawn in fixed component
				// coordinates, 5 pixels above the bottom edge.
				final double ox = _t.getViewport().getOffsetX() * _t.getViewport().getScale();
				final double oy = _t.getViewport().getOffsetY() * _t.getViewport().getScale();
				
				g2D.translate(ox, oy);
				_t.document.getCalibration().drawRuler(g2D, (_t.getHeight() - 5.0D), _t.getViewport().getScale());
				g2D.translate(-ox, -oy);
			}
			
			g2D.translate(offX, offY);
			g2D.setPaint(_svPaint);
			g2D.setStroke(_svStroke);
		}
	}


	/**
	 * Figures are painted only while drawings are enabled on the display panel; the caller has
	 * already scaled the graphics to model units.
	 */
	public final void paintModel(Graphics2D g)
	{
		if (document.getDisplayPanel().isDrawingsChecked())
			getLayerModel().paintLayers(g);
	}
	

	/**
	 * Draws each tick twice, first as a solid 3-pixel line in the primary colour and then as a
	 * 1-pixel dashed line in the secondary colour, so it stays visible on any background. Modes 2
	 * and 3 add the inner ticks and the dashed circle the same way. The translation is undone, and
	 * antialiasing is left set to the selection's off value.
	 */
	public final void paintHandles(Graphics2D g, double xCenter, double yCenter)
	{
		final float dashFactor[] = { 5.0f };
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, selection.antialiasOn);
		g.translate(xCenter, yCenter);
				
		g.setStroke(new BasicStroke(3.0f));
		g.setPaint(primaryColor);
		for (int i = 1; i < handles.length; ++i)
			g.draw(handles[i]);
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, 
			BasicStroke.JOIN_MITER, 5.0f, dashFactor, 0.0f));									
		g.setPaint(secondaryColor);
		for (int i = 1; i < handles.length; ++i) 
			g.draw(handles[i]);

		if ((mode == 2)
			|| (mode == 3)) {
			g.setPaint(primaryColor);
			g.setStroke(new BasicStroke(1.0f));	
			for (int i = 0; i < Crosshair.innerTicks.length; ++i) 
				g.draw(Crosshair.innerTicks[i]);
			
			g.setStroke(new BasicStroke(5.0f));					
			g.draw(handles[0]);
			g.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_MITER, 5.0f, dashFactor, 0.0f));
			g.setPaint(secondaryColor);	
			g.draw(handles[0]);
		}			
		g.translate(-xCenter, -yCenter);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, selection.antialiasOff);					
	}	


	/**
	 * translateEvent changes the given event in place, so callers that use the event afterwards
	 * see pixel coordinates.
	 */
	public final void handleMouseMove(MouseEvent event)
	{
		MouseEvent event1 = translateEvent(event, true);
		showPixelInfo(event1.getPoint(), imageHolder, document.getCalibration().createMeasurement(
			false, document.getProjectPreferences().isCalUpYAxis(), imageHolder.getImage().getHeight()));
		if (overlay != null)
			overlay.setRegion(makeSelectionRect(event1.getPoint()), false);
	}
	
	/**
	 * Writes nothing unless the status bar shows pixel info. Inside the image it writes the
	 * calibrated position, with scaled values and the unit in parentheses when the spacing is not
	 * 1. It then writes the grey value, or RGB plus IHS values each scaled to 0..255.
	 */
	public static void showPixelInfo(Point xy, ImageHolder imageHolder, Calibration calibration)
	{
		if (MainWindow.getInstance().getStatusBar().isPixelInfoShown()) {
			final StringBuffer buffer = new StringBuffer();
			if ((xy.x < 0) || (xy.y < 0) || (xy.x >= imageHolder.getImage().getWidth()) || (xy.y >= imageHolder.getImage().getHeight())) {
				buffer.append("Outside image");
			}
			else {
				try {
					buffer.append("Position : ");
					// Room for at least three bands and for every band of the image; single-band
					// images fill only the first entry.
					final int[] pixel = new int[Math.max(3, imageHolder.getImage().getSampleModel().getNumBands())];
					imageHolder.getRaster().getPixel(xy.x, xy.y, pixel);
					String xScaled = "";
					String yScaled = "";
					if (calibration.getSpacing() != 1.0D) {
						final String unit = " " + calibration.getUnit() + ")";
						xScaled = " (" + NumberFormats.formatDecimal(calibration.scaleX(xy.x)) + unit;
						yScaled = " (" + NumberFormats.formatDecimal(calibration.scaleY(xy.y)) + unit;
					}
					buffer.append("X = " + calibration.calibrateX(xy.x) + xScaled + ", Y = " + calibration.calibrateY(xy.y) + yScaled);
					buffer.append("      Intensity : ");
					if (imageHolder.getImage().getSampleModel().getNumBands() == 1) {
						buffer.append("Luminosity = " + pixel[0]);
					}
					else {
						buffer.append("R = " + pixel[0] + ", G = " + pixel[1] + ", B = " + pixel[2]);
						final IHSColorSpace colorSpace = IHSColorSpace.getInstance();
						final float red = pixel[0] / 255.0F;
						final float green = pixel[1] / 255.0F;
						final float blue = pixel[2] / 255.0F;
						final float ihs[] = colorSpace.fromRGB(new float[] { red, green, blue });
						// Intensity and saturation are multiplied by 255 and truncated, so 0.5
						// becomes 127.
						pixel[0] = (int)(ihs[0] * 255F);
						// The hue is divided by 2π and then scaled by 255, so a full turn maps
						// onto 0..255.
						pixel[1] = (int)((ihs[1] / 6.2831853071795862D) * 255D);
						pixel[2] = (int)(ihs[2] * 255F);
						buffer.append(" (I = " + pixel[0] + ", H = " + pixel[1] + ", S = " + pixel[2] + ")");
					}
				}
				catch (ArrayIndexOutOfBoundsException e) {
					;
				}
			}
			MainWindow.getInstance().getStatusBar().setStatus(buffer.toString());
		}
	}
	
	
	/**
	 * Builds a square of side 2 * pixelSize + 1 centred on the pixel. Pixel size 2 at (10, 10)
	 * gives x 8..12 and y 8..12. It returns null unless the square lies wholly inside the image
	 * bounds.
	 */
	private Rectangle makeSelectionRect(Point xy)
	{
		final int sz = overlay.getPixelSize();
		final int d  = sz + sz + 1;
		final Rectangle rectangle =
			new Rectangle(xy.x - sz, xy.y - sz, d, d);					
		if (getViewport().getBounds().contains(rectangle))
			return rectangle;
		return null;
	}
	
	
	/**
	 * Changes the given event in place to the pixel under the device point, rounded down. With
	 * finish set and drawings shown, the selection also maps it. Calling this twice on one event
	 * converts it twice.
	 */
	public final MouseEvent translateEvent(MouseEvent event, boolean finish)
	{
		final Point point = event.getPoint();
		final int x = (int)Math.floor(deviceToModelX(point.x));
		final int y = (int)Math.floor(deviceToModelY(point.y));
		
		event.translatePoint(x - point.x, y - point.y);
		if (finish) {			
			if (document.getDisplayPanel().isDrawingsChecked())
				selection.mapEvent(event, this);
		}
		return event;
	}
	
	
	/**
	 * Changes the given point in place by converting its coordinates with modelToDevice and
	 * rounding down, and returns the same object.
	 */
	public final Point toImagePoint(Point xy)
	{		
		xy.x = (int)Math.floor(modelToDeviceX(xy.x));
		xy.y = (int)Math.floor(modelToDeviceY(xy.y));
		return xy;
	}


	public final void setSource(ImageEntry source)
	{ imageHolder.setSource(source); }


    /**
     * Passes the specified image to the document, displays the document image
     * and refreshes the dependent panels. Does nothing for a null image.
     * 
     * @param image the new image to be displayed
     */
	public final void setImage(PlanarImage image)
	{
		if (image == null)
			return;
		// Displays the document's current layer image after storing the new one, so what is shown
		// follows the document.
		document.getDocumentRef().setCurrentImage(image);
		imageHolder.setImage(document.getDocumentRef().getCurrentLayer().getImage());
		document.getLensPanel().refresh();
		document.getMultiViewPanel().refresh();
	}

    	
    /**
     * Retiles the image if its tiles are larger than 512 pixels and displays it.
     * On error the previous image is displayed again and an error is reported.
     * 
     * @param image the image to display
     * @param job the thread running the job, possibly null
     * @param text a string to show the user when reporting an error, possibly null
     * 
     * @return the displayed image, or null on error
     */
    public final PlanarImage processImage(PlanarImage image, JmvThread job, String text) 
	{
    	// A null image gives null and shows nothing new.
    	if (image == null)
    		return null;
		final PlanarImage oldImage = imageHolder.getImage();
    	try {
			// Retiles when either tile side exceeds 512; tileImage returns null on error and
			// setImage ignores null, so the old image stays.
			if ((image.getTileWidth() > 512)
				|| (image.getTileHeight() > 512))
				image = tileImage(image, job, text);	
			setImage(image);
		}
		catch (ImagingException e) {
			// When the cause's message is "OFF", nothing is reported and the old image is not set
			// again; either way the result is null.
			if (!"OFF".equals(e.getCause().getMessage())) {
				MainWindow.reportOutOfMemory();
				if (job != null)
					job.setErrorMessage(job.getStartMessage() + " out of memory error");
				setImage(oldImage);
			}
			image = null;
		}		
		catch (Exception exception) {
			MainWindow.reportError(null);
			setImage(oldImage);
			image = null;
		}
		return image;
	}
	
	
    /**
     * Recomputes the image as an untiled operation and computes all its tiles.
     * Out of memory conditions are reported, other errors are reported with the
     * given text when no thread is given, else a RuntimeException is thrown.
     * 
     * @param image the image to tile
     * @param thread the thread running the job, possibly null
     * @param text a string to show the user when reporting an error, possibly null
     * 
     * @return the tiled image, possibly null on error
     */
	public static PlanarImage tileImage(PlanarImage image, JmvThread thread, String text)
	{
		try {
			// Marks the image with the untiled-operation property before it is passed to
			// ColorImages.untile.
			image.setProperty("untiled operation", true);
			image = ColorImages.untile(image);
			// Computes every tile here, so memory errors show up inside this try and not later
			// while painting.
			image.getTiles();
			return image;
		}
		catch (ImagingException imagingException) {
			// Out of memory is reported unless the cause's message is "OFF"; with a thread, its
			// error message gets an out-of-memory suffix.
			if (!imagingException.getCause().getMessage().equals("OFF")) {
				MainWindow.reportOutOfMemory();
				if (thread != null)
					thread.setErrorMessage(thread.getStartMessage() + " out of memory error");
			}
		}
		catch (Exception e) {
			// Without a thread the error is reported with the given text; with one, a
			// RuntimeException goes up to the caller.
			if (thread == null) {
				MainWindow.reportError(text);
			}
			else {
				throw new RuntimeException("Unknown error");
			}
		}
		return null;
	}


	public final ProjectFrame getDocument()
	{ return document; }

	public final void setSelection(Canvas selection)
	{ this.selection = selection; }

	public final Canvas getSelection()
	{ return selection; }

	public final boolean isShiftDown()
	{ return shiftDown; }

	public final boolean isRepaintEnabled()
	{ return repaintEnabled; }

	public final int getMode()
	{ return mode; }

	public final int getMultiViewMode()
	{ return multiViewMode; }

	public final void setMultiViewMode(int mode)
	{ multiViewMode = mode; }

	
	/**
	 * Repaints only on a real change.
	 */
	public final void setRepaintEnabled(boolean enabled)
	{
		if (enabled != this.repaintEnabled) {
			repaintEnabled = enabled;
			repaint();
		}
	}

	
	public final void setOverlay(PixelPreviewPanel panel)
	{ overlay = panel; }

	
	/**
	 * Colours are reloaded only when the mode changes, so setting the same mode again costs
	 * nothing.
	 */
	public final void setMode(int mode)
	{
		final int oldMode = this.mode;
		this.mode = mode;
		if (oldMode != mode) 
			updateColors();
	}

	
	/**
	 * Always repaints, so clearing the point removes the mode 3 crosshair; pixel info is shown
	 * only for a non-null point.
	 */
	public final void setCursorPoint(Point point)
	{
		cursorPoint = point;
		repaint();
		if (cursorPoint != null) 
			showPixelInfo(cursorPoint, imageHolder, 
				document.getCalibration().createMeasurement(false, 
					document.getProjectPreferences().isCalUpYAxis(),
					imageHolder.getImage().getHeight()));
	}
	
	
    /**
     * Reloads the user settings for the colors used to paint the crosshair.
     */
	public final void updateColors()
	{
		// Mode 1 uses the pointer colour pair; every other mode, including 0, uses the point
		// pointer pair.
		if (mode == 1) {
			primaryColor = document.getProjectPreferences().getPointerColor1();
			secondaryColor = document.getProjectPreferences().getPointerColor2();
		}
		else {
			primaryColor = document.getProjectPreferences().getPointPointerColor1();
			secondaryColor = document.getProjectPreferences().getPointPointerColor2();
		}	
		repaint();
		// The multi-view panel is repainted as well so that its crosshairs use the new colours.
		document.getMultiViewPanel().repaintAll();
	}

	
	
	/**
	 * Repaints the viewer when the image holder changes.
	 */
	private final class RepaintListener implements Refreshable {
		private ImageViewer container = null;
		
		
		public RepaintListener() {	
			container = ImageViewer.this;
		}										
		
		
	    public final void refresh()
		{ container.repaint(); }
	}

	
	/**
	 * Handles dragging the current image with the mouse.
	 */
	private final class PanMouseListener extends MouseInputAdapter {
		private Point dragStart;
		private ImageViewer container = null;
		
		private double startX;
		private double startY;
		
		public PanMouseListener() {
			container = ImageViewer.this;
		}
		
		
		/**
		 * Stores the press point and the viewport offset at that moment; later drags are measured
		 * from these and not added up step by step.
		 */
		public final void mousePressed(MouseEvent event)
		{
			container.requestFocus();
			dragStart = event.getPoint();
			startX = container.getViewport().getOffsetX();
			startY = container.getViewport().getOffsetY();			
		}
		
		
		public final void mouseDragged(MouseEvent event)
		{
			// Moves the offset against the drag so the image follows the mouse. At scale 2,
			// dragging 40 pixels right lowers the offset by 20 model units.
			if (dragStart != null) { 
				double dx = event.getX() - dragStart.getX();
				double dy = event.getY() - dragStart.getY(); 
				final double scale = container.getViewport().getScale();
				container.getViewport().setOffset(startX - dx / scale, startY - dy / scale);
			}
		}
				
		
		public final void clearDragStart()
		{ dragStart = null; }
	}
	
	
	/**
	 * Key handling for edit mode.
	 */
	private final class EditKeyListener implements KeyListener {
		private ImageViewer container = null;
		
		
		public EditKeyListener() {
        	container = ImageViewer.this;
		}
		

		public final void keyPressed(KeyEvent event)
		{
			// Arrow keys move the selection by one unit per press. H starts a pan through the tool
			// bar, and its release is handled by both listener sets.
			if (event.getKeyCode() == KeyEvent.VK_DELETE)
				container.selection.deleteSelected();
			else if (event.getKeyCode() == KeyEvent.VK_SHIFT)
				container.shiftDown = true;
			else if (event.getKeyCode() == KeyEvent.VK_H)
				container.document.getToolBar().beginPan();
			else if (event.getKeyCode() == KeyEvent.VK_LEFT)
				container.selection.moveSelection(-1, 0);
			else if (event.getKeyCode() == KeyEvent.VK_UP)
				container.selection.moveSelection(0, -1);
			else if (event.getKeyCode() == KeyEvent.VK_RIGHT)
				container.selection.moveSelection(1, 0);
			else if (event.getKeyCode() == KeyEvent.VK_DOWN)
				container.selection.moveSelection(0, 1);
			else if (event.isControlDown() && (event.getKeyCode() == KeyEvent.VK_A)) { // Ctrl+A
				final List allFigures = container.selection.getAllFigures();
				container.selection.setSelection(allFigures);
			}
		}
		
		
		public final void keyReleased(KeyEvent event)
		{ 
			if (event.getKeyCode() == KeyEvent.VK_SHIFT)
				container.shiftDown = false;
			else if (event.getKeyCode() == KeyEvent.VK_H)
				container.document.getToolBar().endPan();
		}		

		
		public final void keyTyped(KeyEvent event)
		{ }
	}
	
	
	/**
	 * Key handling for pan mode: arrows scroll by 10 model units per press.
	 */
	private final class ArrowKeyListener implements KeyListener {
		private ImageViewer container = null;


		public ArrowKeyListener() {
			container = ImageViewer.this;
		}
		

		public final void keyPressed(KeyEvent event)
		{
			// 16 is the value of KeyEvent.VK_SHIFT.
			if (event.getKeyCode() == 16)
				container.shiftDown = true;
			else if (event.getKeyCode() == KeyEvent.VK_LEFT)
				container.scrollBy(-10.0, 0.0);
			else if (event.getKeyCode() == KeyEvent.VK_UP)
				container.scrollBy(0.0, -10.0);
			else if (event.getKeyCode() == KeyEvent.VK_RIGHT)
				container.scrollBy(10.0, 0.0);
			else if (event.getKeyCode() == KeyEvent.VK_DOWN)
				container.scrollBy(0.0, 10.0);
		}
	
		
		public final void keyReleased(KeyEvent event)
		{ 
			if (event.getKeyCode() == KeyEvent.VK_SHIFT)
				container.shiftDown = false;
			else if (event.getKeyCode() == KeyEvent.VK_H)
				container.document.getToolBar().endPan();
		}		
		
		
		public final void keyTyped(KeyEvent event)
		{ }
	}
	
	
	/**
	 * Handles selecting shapes and setting potential action source. 
	 *
	 */
	private final class SelectMouseListener extends MouseAdapter {
		private ImageViewer container = null;
		

		public SelectMouseListener() {
			container = ImageViewer.this;
		}
				

		/**
		 * A popup trigger opens the menu. Otherwise, with drawings shown, the press goes in order
		 * to the active tool, to group dragging, to a hit figure or region, then to pickFigure.
		 * Whatever tool results gets onPress, and no tool clears the selection.
		 */
		public final void mousePressed(MouseEvent event)
		{
			if (event.isPopupTrigger()) {
				container.popupMenu.updateState();
				container.popupMenu.show(event.getComponent(), event.getX(), event.getY());
			}
			else if (container.document.getDisplayPanel().isDrawingsChecked()) {
				container.requestFocus();
				event = container.translateEvent(event, false);
				// Only the main button goes on; this check comes after the translation, so other
				// buttons still have their event changed.
				if( ( event.getModifiers() & MouseEvent.BUTTON1_MASK ) == 0 ) 
					return;						
				// Handle tool action
				if (container.activeTool != null) {
					// A tool that ends on this click is cleared; the press goes no further either
					// way.
					if (container.activeTool.onClick(event))
						container.activeTool = null;
					return;
				}
				container.activeTool = null;	
				// Handle selection action
				if (container.selection.getActiveFigure() == null) {
					final List shapes = container.selection.getFigures();
					final int nShapes = shapes.size();
					// In group mode without shift, drag all figures together
					if (container.selection.isGroupMode() && !container.shiftDown) {
						if (nShapes == 1)
							container.activeTool = ((Figure)shapes.get(0)).startDrag(null, event);
						else if (nShapes > 1)
							container.activeTool = container.new CompositeMouseListener(shapes, event);
					}
					else {
						Figure2 drawable = container.selection.findFigureAt(event.getPoint());
												
						final List selected = 
							new ArrayList(container.selection.getSelected());
						// A shift click on empty space leaves the selection as it is.
						if ((drawable == null) && container.shiftDown)
							return;
						// Select the shape
						if (drawable instanceof Figure) {
							final Figure d = (Figure)drawable;
							// Pressing on a member of a multi-selection drags the whole selection;
							// with shift the member is first removed from the selection.
							if ((selected.size() > 1) 
								&& selected.contains(d)) {
								if (container.shiftDown) {
									selected.remove(d);
									container.selection.setSelection(selected);
								}
								// If the shape is in a group, drag the entire group
								container.activeTool = container.new CompositeMouseListener(
									container.selection.getFigures(), event);
							}
							else if (!container.shiftDown) {
								container.selection.setSelection(null);
								container.activeTool = d.startDrag(null, event);
								container.selection.select(d);
							}
							else {
								// A shift click on a figure not yet selected adds it and, when
								// that makes a multi-selection, drags the group. The selection is
								// cleared and set again, and a figure that is already selected is
								// dropped from it.
								container.selection.setSelection(null);
								if (!selected.contains(d)) {
									selected.add(d);
									container.selection.setSelection(selected);
	
									// If the shapes is in a group, drag the entire group
									if (selected.size() > 1)
										container.activeTool = container.new CompositeMouseListener(
											container.selection.getFigures(), event);
								}
							}
						}
						// Select a region object hit by the mouse
						else if (drawable instanceof Figure3) {
							final Figure3 d = (Figure3)drawable;
							// A region counts as hit only if the point is inside its area and its
							// item is checked on the display panel. Shift toggles it in the
							// selection; a plain click selects it alone. Neither case starts a
							// drag.
							if (d.getArea().contains(event.getPoint()) && 
								container.document.getDisplayPanel().isItemChecked(d.getLayer().getLayerIndex(), d.getIndex())) {
								if (container.shiftDown) {
									container.selection.setSelection(null);
									if ((selected.size() > 1) && selected.contains(d))
										selected.remove(d);
									else
										selected.add(d);
									container.selection.setSelection(selected);
								}
								else {
									container.selection.setSelection(null);
									container.selection.select(d);
								}
								return;
							}
						}
					}
				}
				if (container.activeTool == null) {
					// Fallback when nothing above made a tool: the picked figure starts a drag
					// with no parent and no event, and is selected unless shift is held.
					final Figure s = container.selection.pickFigure(event);
					if (s != null) {							
						container.activeTool = s.startDrag(null, null);
						if ((container.activeTool != null) && !container.shiftDown)
							container.selection.select(s);
					}
				}
				// Initiate drag either on a single item or the entire selection
				if (container.activeTool != null)
					container.activeTool.onPress(event);
				else
					container.selection.select((Figure2) null);
			}
		}


		public final void mouseReleased(MouseEvent event)
		{
			// Checked on release as well, since on some platforms the popup trigger comes with the
			// release and not the press.
			if (event.isPopupTrigger()) {
				container.popupMenu.updateState();
				container.popupMenu.show(event.getComponent(), event.getX(), event.getY());
				return;
			}
			// Sends the final region to the overlay, switches the tool bar's drag mode off and
			// drops the overlay, so each overlay serves one gesture.
			if (container.overlay != null) {
				event = container.translateEvent(event, false);
				container.overlay.setRegion(container.makeSelectionRect(event.getPoint()), true);
				container.document.getToolBar().setDragMode(false);
				container.overlay = null;
			}
			if (container.document.getDisplayPanel().isDrawingsChecked()) {
				if (container.activeTool != null) {
					// The tool ends when onClick returns true; a single selected figure then gets
					// a selection-changed event.
					if (container.activeTool.onClick(container.translateEvent(event, true))) {
	
						int selCount = 	(container.selection.getSelected() != null) ? container.selection.getSelected().size() : 0;
						if (selCount == 1)
							container.selection.fireSelectionChanged();	
						container.activeTool = null;
					}
				}
				// A double click refreshes the selected figure when exactly one is selected.
				if (event.getClickCount() == 2) {
					final int selCount = 
						(container.selection.getSelected() != null) ?
							container.selection.getSelected().size() : 0;				
					if (selCount == 1) 
						((Figure2)container.selection.getSelected().get(0)).refresh();
				}
			}
		}
	}


	/**
	 * Forwards mouse moves, and drags with the main mouse button, to the active tool.
	 */
	private final class MoveMouseListener extends MouseMotionAdapter {
		private ImageViewer container = null;
		

		public MoveMouseListener() {
			container = ImageViewer.this;
		}
		
		
		/**
		 * Drags with the main button go to the tool's onRelease in pixel coordinates, without the
		 * selection mapping.
		 */
		public final void mouseDragged(MouseEvent event)
		{
			if (((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) && (container.activeTool != null) 
				&& container.document.getDisplayPanel().isDrawingsChecked())
				container.activeTool.onRelease(container.translateEvent(event, false));
		}
		
		
		public final void mouseMoved(MouseEvent event)
		{
			// handleMouseMove has already changed the event in place, so the tool below gets pixel
			// coordinates mapped by the selection.
			container.handleMouseMove(event);
			if ((container.activeTool != null) && container.document.getDisplayPanel().isDrawingsChecked()) {
				switch(event.getID()) {
					case MouseEvent.MOUSE_MOVED : 
						container.activeTool.onRelease(event);
						break;								
					case MouseEvent.MOUSE_DRAGGED : 
						container.activeTool.onRelease(event);
						break;
					default: break;
				} 
			}
		}
	}
	
	
	/**
	 * Enables dragging several shapes as an atomic unit.
	 */
	private final class CompositeMouseListener implements MouseTool {
		/**
		 * Drag tools of the member figures; figures whose startDrag returns null are left out.
		 */
		private List handlers;
		
		
		CompositeMouseListener(List shapes, MouseEvent event) {
			final int nShapes = shapes.size();
			handlers = new ArrayList(nShapes);
			for (int i = 0; i < nShapes; ++i) {
				MouseTool handler;
				// Passes itself as the parent, so each figure knows it moves as part of the group.
				if ((handler = ((Figure)shapes.get(i)).startDrag(this, event)) != null)
					handlers.add(handler);
			}
		}

		
		public final void onPress(MouseEvent event)
		{
			final int nHandlers = handlers.size();
			for (int i = 0; i < nHandlers; ++i)
				((MouseTool)handlers.get(i)).onPress(event);
		}
		
		
		public final void onRelease(MouseEvent event)
		{
			final int nHandlers = handlers.size();
			for (int i = 0; i < nHandlers; ++i)
				((MouseTool)handlers.get(i)).onRelease(event);
		}
		
		
		/**
		 * Forwards the click to every member and ignores their results; always returning true ends
		 * the group drag after one call.
		 */
		public final boolean onClick(MouseEvent event)
		{
			final int nHandlers = handlers.size();
			for (int i = 0; i < nHandlers; ++i)
				((MouseTool)handlers.get(i)).onClick(event);
			return true;
		}
	}
}
