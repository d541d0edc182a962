/*
 * Collects control-point pairs and warps a loaded image onto the project's main image. A click in
 * TargetView sets `pending` in the loaded image's pixels; the next left click on the project
 * viewer, caught by `viewerListener`, completes the pair in main-image coordinates and adds it to
 * `pairs`. The list, the panel's markers and `rectify` all read `pairs`. Loading a new image
 * clears the points. The Close button and the window's close box both go through the frame's
 * `closeDifferentCoordinates`, and `dispose` takes the listener back off the canvas.
 */
package com.norvinor.mainlib;

import Jama.Matrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Imports an image of other coordinates: control points are clicked on that image, each followed
 * by the same place on the main image, and the image is warped onto the main image by the affine
 * transform that fits them best. The result is kept as a "warp" operation of the project.
 */
public final class RectifyDialog extends JDialog {
	private ProjectFrame frame;
	/**
	 * The image to rectify, null until one is loaded.
	 */
	private PlanarImage target;
	/**
	 * Set once a warped image built on `target` has been added to the project; `unloadTarget` then
	 * leaves its file stream open, since that image still has `target` as its source.
	 */
	private boolean rectified;
	/**
	 * A point clicked on `target`, in its pixels, waiting for its match on the main image; null
	 * when none is waiting.
	 */
	private Point2D pending;
	/**
	 * Each element is a `Point2D[2]`: index 0 on `target`, index 1 on the main image.
	 */
	private DefaultListModel pairs = new DefaultListModel();
	private TargetView targetView = new TargetView();
	private JLabel status = new JLabel("Load the image to rectify");
	private JButton rectifyButton = new JButton("Rectify");
	private MouseAdapter viewerListener = new MouseAdapter() {
		public final void mousePressed(MouseEvent e) {
			// A click on the viewer with no point waiting, or with another button, leaves the
			// pairs alone.
			if (pending != null && e.getButton() == MouseEvent.BUTTON1) {
				// screen coordinates: the viewer's listeners change the event's own point
				ImageViewer viewer = frame.getCanvas();
				Point origin = viewer.getLocationOnScreen();
				// Subtracting the viewer's screen origin gives a position relative to the viewer,
				// which `deviceToModelX`/`Y` turn into image coordinates.
				Point2D onMain = new Point2D.Double(viewer.deviceToModelX(e.getXOnScreen() - origin.x),
						viewer.deviceToModelY(e.getYOnScreen() - origin.y));
				pairs.addElement(new Point2D[] { pending, onMain });
				pending = null;
				refreshState();
			}
		}
	};

	public RectifyDialog(ProjectFrame frame) {
		super(MainWindow.getInstance(), "Import Image - Different Coordinates", false);
		this.frame = frame;
		JButton loadButton = new JButton("Load Image...");
		loadButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				loadTarget();
			}
		});
		JButton removeButton = new JButton("Remove Points");
		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				removePoints();
			}
		});
		rectifyButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				rectify();
			}
		});
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				RectifyDialog.this.frame.closeDifferentCoordinates();
			}
		});
		JList pairList = new JList(pairs);
		pairList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				Point2D[] p = (Point2D[]) v;
				return super.getListCellRendererComponent(l, (i + 1) + ": (" + (int) p[0].getX() + ", " + (int) p[0].getY()
						+ ") -> (" + (int) p[1].getX() + ", " + (int) p[1].getY() + ")", i, s, f);
			}
		});
		JScrollPane listScroll = new JScrollPane(pairList);
		listScroll.setPreferredSize(new Dimension(200, 300));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(loadButton);
		buttons.add(removeButton);
		buttons.add(rectifyButton);
		buttons.add(closeButton);
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(targetView, BorderLayout.CENTER);
		getContentPane().add(listScroll, BorderLayout.EAST);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The listener stays on the canvas for the dialog's whole life; `dispose` removes it.
		frame.getCanvas().addMouseListener(viewerListener);
		// clicks on the viewer pick points and draw nothing
		frame.getToolBar().setDragMode(true);
		refreshState();
		pack();
	}

	@Override
	protected final void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// The close box goes the same way as the Close button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			frame.closeDifferentCoordinates();
		}
	}

	@Override
	public final void dispose() {
		frame.getCanvas().removeMouseListener(viewerListener);
		super.dispose();
	}

	/** True for an image made by this dialog. */
	public static boolean isWarpImage(PlanarImage image) {
		return image instanceof RenderedOp && ((RenderedOp) image).getOperationName().equalsIgnoreCase("warp");
	}

	/** Hints that lay the warped image over the main image of the given size, in 512 x 512 tiles. */
	public static RenderingHints createRenderingHints(RenderedOp op, int width, int height) {
		// The layout gives the warped image the bounds 0, 0, width, height of the main image,
		// whatever the loaded image's size, with a tile grid starting at 0, 0.
		return new RenderingHints(JAI.KEY_IMAGE_LAYOUT, new ImageLayout(0, 0, width, height, 0, 0, 512, 512, null, null));
	}

	private void loadTarget() {
		JFileChooser chooser = new JFileChooser();
		FileChooserUtil.configureImageChooser(chooser);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			// The previous image is unloaded first, and `removePoints` then drops pairs that
			// belonged to it; if reading fails, `target` stays null.
			unloadTarget();
			target = ColorImages.loadImage(chooser.getSelectedFile().getPath());
			removePoints();
		}
	}

	public final void unloadTarget() {
		if (target != null) {
			if (!rectified) {
				ImageSourceCombos.closeFileStream(target);
			}
			rectified = false;
			target = null;
		}
		pending = null;
		refreshState();
	}

	public final void removePoints() {
		pairs.clear();
		pending = null;
		refreshState();
	}

	private void refreshState() {
		status.setText(target == null ? "Load the image to rectify"
				: pending == null ? "Click a control point on this image" : "Click the same point on the main image");
		// Three pairs is the least that can fix the three unknowns of each coordinate's fit.
		rectifyButton.setEnabled(target != null && pairs.size() >= 3);
		targetView.repaint();
	}

	/** Warps the image onto the main image by the least-squares affine fit of the points. */
	private void rectify() {
		int n = pairs.size();
		// Each row is (x, y, 1) of a main-image point. Jama's `solve` on a non-square matrix
		// returns the least-squares solution, so `cx` gives target x ≈ cx0·x + cx1·y + cx2.
		// Example: if every target point is its main point moved by (5, -3), then cx = (1, 0, 5)
		// and cy = (0, 1, -3).
		Matrix a = new Matrix(n, 3);
		Matrix bx = new Matrix(n, 1);
		Matrix by = new Matrix(n, 1);
		for (int i = 0; i < n; i++) {
			Point2D[] p = (Point2D[]) pairs.get(i);
			a.set(i, 0, p[1].getX());
			a.set(i, 1, p[1].getY());
			a.set(i, 2, 1);
			bx.set(i, 0, p[0].getX());
			by.set(i, 0, p[0].getY());
		}
		Matrix cx = a.solve(bx);
		Matrix cy = a.solve(by);
		// from the main image to the image to rectify
		AffineTransform toTarget = new AffineTransform(cx.get(0, 0), cy.get(0, 0), cx.get(1, 0), cy.get(1, 0),
				cx.get(2, 0), cy.get(2, 0));
		// The busy state is cleared in `finally` even when creating the image throws.
		MainWindow.getInstance().setBusy(true);
		try {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(target);
			pb.add(toTarget);
			ImageProject project = frame.getDocumentRef();
			PlanarImage warped = JAI.create("warp", pb,
					createRenderingHints(null, project.getWidth(), project.getHeight()));
			// The new image is named after the loaded file when it can be found, otherwise
			// "image".
			File file = ImageSourceCombos.findSourceFile(target);
			frame.getViewerPanel().addImageItem(warped, "rectified " + (file == null ? "image" : file.getName()));
			rectified = true;
		} finally {
			MainWindow.getInstance().setBusy(false);
		}
	}

	/** The image to rectify, fitted in the panel; a click marks a control point on it. */
	private final class TargetView extends JPanel {
		TargetView() {
			setPreferredSize(new Dimension(320, 300));
			setBackground(Color.darkGray);
			addMouseListener(new MouseAdapter() {
				public final void mousePressed(MouseEvent e) {
					if (target != null) {
						double s = scale();
						// Dividing by the fit scale turns a panel pixel into an image pixel. With
						// a 640 × 600 image in a 320 × 300 panel, s = 0.5, so a click at (100, 50)
						// marks (200, 100). A new click replaces a waiting point.
						pending = new Point2D.Double(e.getX() / s, e.getY() / s);
						refreshState();
					}
				}
			});
		}

		private double scale() {
			// The smaller ratio keeps the whole image visible with its proportions, anchored at
			// the top left.
			return Math.min((double) getWidth() / target.getWidth(), (double) getHeight() / target.getHeight());
		}

		@Override
		protected final void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (target == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			double s = scale();
			g2.drawRenderedImage(target, AffineTransform.getScaleInstance(s, s));
			g2.setColor(Color.red);
			for (int i = 0; i < pairs.size(); i++) {
				Point2D p = ((Point2D[]) pairs.get(i))[0];
				// Stored points are in image pixels, so they are scaled back to the panel; the
				// numbers match the entries of the list.
				int x = (int) (p.getX() * s), y = (int) (p.getY() * s);
				g2.drawLine(x - 4, y, x + 4, y);
				g2.drawLine(x, y - 4, x, y + 4);
				g2.drawString(String.valueOf(i + 1), x + 5, y - 5);
			}
			if (pending != null) {
				// The waiting point is drawn as a yellow ring, unlike the red crosses of completed
				// pairs.
				g2.setColor(Color.yellow);
				g2.drawOval((int) (pending.getX() * s) - 4, (int) (pending.getY() * s) - 4, 8, 8);
			}
		}
	}
}
