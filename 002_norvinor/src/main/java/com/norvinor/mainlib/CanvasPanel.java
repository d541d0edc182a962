package com.norvinor.mainlib;

import com.norvinor.mainlib.config.ViewerPreferences;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;

/**
 * Thumbnail of the image shown in the corner of the ImageViewer. It marks the part of the image
 * the viewer shows; a click or a drag moves the viewer there, and its popup hides it or moves the
 * view to the origin or the centre of the image.
 */
public final class CanvasPanel extends JPanel {
	private ProjectFrame frame;
	private ThumbnailPopupMenu popupMenu;
	private PlanarImage source;
	private BufferedImage thumbnail;
	/**
	 * Thumbnail pixels per image pixel; never above 1, so small images are not enlarged.
	 */
	private double factor = 1;
	private boolean dragging = false;

	public CanvasPanel(ProjectFrame frame) {
		this.frame = frame;
		popupMenu = new ThumbnailPopupMenu(frame.getCanvas());
		popupMenu.setInvoker(this);
		MouseAdapter mouse = new MouseAdapter() {
			public final void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				} else {
					dragging = true;
					// A press also moves the view, so a click without a drag centres the viewer on
					// that point.
					mouseDragged(e);
				}
			}

			public final void mouseReleased(MouseEvent e) {
				// Popup triggers come on press on some platforms and on release on others, so both
				// handlers check.
				dragging = false;
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			public final void mouseDragged(MouseEvent e) {
				if (dragging) {
					int b = getBorderWidth();
					// Removes the border, then divides by factor to get image coordinates: border
					// 2, factor 0.25 and x 102 give 400.
					CanvasPanel.this.frame.getCanvas().centerOn((e.getX() - b) / factor, (e.getY() - b) / factor);
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		updateLayout();
	}

	/** True while a drag on the thumbnail moves the viewer. */
	public final boolean isAutoFit() {
		return dragging;
	}

	/** Shows the part of the image the viewer shows now. */
	public final void fitToView() {
		repaint();
	}

	public final void refreshView() {
		fitToView();
	}

	/** Takes the thumbnail preferences again. */
	public final void refresh() {
		// Clearing source makes the next paint rebuild the scaled image.
		source = null;
		updateLayout();
	}

	/** Sizes the thumbnail so that its longer side is at most the preferred thumbnail size. */
	public final void updateLayout() {
		PlanarImage img = frame.getCanvas().getImage();
		int b = getBorderWidth();
		// Example: thumbnail width 200 and a 4000 x 3000 image give factor 0.05; a 100 x 80 image
		// keeps factor 1.
		factor = Math.min(1, (double) frame.getProjectPreferences().getThumbWidth() / Math.max(img.getWidth(), img.getHeight()));
		// Rounded up so the last partial pixel still fits: 4000 x 0.05 gives 200, plus the border
		// on both sides.
		setPreferredSize(new Dimension((int) Math.ceil(img.getWidth() * factor) + 2 * b,
				(int) Math.ceil(img.getHeight() * factor) + 2 * b));
		revalidate();
		repaint();
	}

	public final void moveToOrigin() {
		frame.getCanvas().setOffset(0.0, 0.0);
	}

	public final void moveToCenter() {
		PlanarImage img = frame.getCanvas().getImage();
		frame.getCanvas().centerOn(img.getWidth() / 2.0, img.getHeight() / 2.0);
	}

	private int getBorderWidth() {
		return frame.getProjectPreferences().getThumbLineWidth();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		ImageViewer viewer = frame.getCanvas();
		ViewerPreferences prefs = frame.getProjectPreferences();
		int b = getBorderWidth();
		// the scaled image is made again only when the viewer shows another image or the size changed
		if (source != viewer.getImage() || thumbnail == null || thumbnail.getWidth() != Math.max(1, getWidth() - 2 * b)) {
			source = viewer.getImage();
			// The floor of 1 keeps BufferedImage from throwing while the panel has no size yet.
			thumbnail = new BufferedImage(Math.max(1, getWidth() - 2 * b), Math.max(1, getHeight() - 2 * b),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D tg = thumbnail.createGraphics();
			tg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			tg.drawRenderedImage(source, AffineTransform.getScaleInstance(factor, factor));
			tg.dispose();
		}
		g2.setColor(prefs.getThumbLineColor());
		// The border is this fill showing around the thumbnail, b pixels wide.
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.drawImage(thumbnail, b, b, null);
		// the part of the image in the viewer
		ViewState2 vs = viewer.getViewport();
		g2.setStroke(new BasicStroke(1f));
		// Viewer size divided by scale is the image area in view; times factor gives thumbnail
		// pixels.
		g2.drawRect(b + (int) (vs.getOffsetX() * factor), b + (int) (vs.getOffsetY() * factor),
				(int) (viewer.getWidth() / vs.getScale() * factor), (int) (viewer.getHeight() / vs.getScale() * factor));
	}
}
