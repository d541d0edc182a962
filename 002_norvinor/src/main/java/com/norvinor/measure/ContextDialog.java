package com.norvinor.measure;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.ContextDescriptor;
import com.norvinor.segmentation.ContextListPanel;
import com.norvinor.segmentation.Segment;
import com.norvinor.segmentation.SegmentationPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * A Dialog to configure the {@link DrawnObject} context computation.
 */
public final class ContextDialog extends JDialog {
	/**
	 * Index in this array is the progression code passed on to the computation: 0 counts each hit
	 * once, 1 and 2 weight hits by the mask value.
	 */
	private static String[] progressionOptions =
		new String[] {"No", "Arithmetic ascending", "Arithmetic descending"};

	private JPanel panel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private GridBagLayout mainLayout = new GridBagLayout();
	private JPanel centerPanel = new JPanel();
	private GridBagLayout centerLayout = new GridBagLayout();
	private JComboBox progressionCombo = new JComboBox();
	private JLabel progressionLabel = new JLabel();
	private JSpinner borderWidthSpinner = new JSpinner();
	private JLabel borderWidthLabel = new JLabel();
	private JLabel backgroundLabel = new JLabel();
	private JComboBox backgroundCombo = new JComboBox();
	private ContextListPanel segmenter;
	private String name;

	/**
	 * Builds the components without a segmenter.
	 */
	private ContextDialog() {
		try {
			initComponents();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a modal dialog to configure the {@link DrawnObject} context
	 * computation.
	 *
	 * @param segmenter The panel whose frame provides the segments and the
	 *   objects.
	 * @param name The name of the context descriptor
	 */
	public ContextDialog(ContextListPanel segmenter, String name) {
			super(MainWindow.getInstance(), "Compute Context", true);

			this.segmenter = segmenter;
			this.name = name;
			// The background combo is taken from the frame's context and replaces the field's own
			// combo, so its selection reflects the frame's segments.
			backgroundCombo = segmenter.getContext().getSegmentCombo();
			ComboBoxUtils.fill(progressionCombo, progressionOptions);

			try {
				initComponents();
				pack();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void initComponents() {
		// Closing by the window frame does nothing; only OK and Cancel dispose the dialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		panel.setLayout(mainLayout);
		okButton.setText("OK");
		okButton.addActionListener(
new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(
new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		centerPanel.setLayout(centerLayout);
		progressionLabel.setText("Progression :");
		// Border width defaults to 5 pixels and is limited to 1 to 20 in steps of 1.
		SwingUtils.setupSpinner(borderWidthSpinner, 5, 1, 20, 1);
		borderWidthLabel.setText("Border width (in pixel) :");
		backgroundLabel.setText("Background :");
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.add(cancelButton,
				new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(40, 15, 15, 30), 0, 0));
		panel.add(okButton,
				new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(40, 30, 15, 20), 0, 0));
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(backgroundLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(25, 25, 0, 0), 0, 0));
		centerPanel.add(backgroundCombo,
				new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(25, 2, 0, 25), 0, 0));
		centerPanel.add(borderWidthLabel,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
		centerPanel.add(borderWidthSpinner,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		centerPanel.add(progressionLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
		centerPanel.add(progressionCombo,
				new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 2, 0, 25), 0, 0));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable {
		segmenter = null;
		name = null;

		super.finalize();
	}

	/**
	 * Runs the context computation off the event thread and reads the dialog's controls once at
	 * start.
	 */
	private final class ComputeThread extends JmvThread {
		private ContextDialog dialog;

		public ComputeThread() {
			super("Computing context descriptor...", true, true);

			dialog = ContextDialog.this;
		}

		/**
		 * Computes the context descriptor of the selected background segment.
		 */
		@Override
		public final void doProcessing() {
			Segment segment = (Segment) dialog.backgroundCombo.getSelectedItem();
			int width = ((Integer) dialog.borderWidthSpinner.getValue()).intValue();
			int progression = dialog.progressionCombo.getSelectedIndex();
			// A null image means the viewer holds no image for the segment, and nothing is added.
			PlanarImage image = loadImage(segment, dialog.segmenter.getContext());

			if (image != null) {
				// The current descriptor count of measure set 1 is the index the new context value
				// will take in each object's values.
				int length = dialog.segmenter.getContext().getDrawing().getObjectModel().getObjectLayer()
						.getDescriptorPanel().getItem(1).size();
				final ContextDescriptor descriptor = new ContextDescriptor(dialog.name, segment, width, progression);

				// The descriptor is added before computing so the value index matches; if the
				// computation is stopped it is removed again with its values.
				dialog.segmenter.getContext().getDrawing().getObjectModel().getObjectLayer()
					.getDescriptorPanel().getItem(1).addItem(descriptor);

				if (ContextDialog.computeContext(image, null,
						dialog.segmenter.getContext(), width, progression,
						length, this)) {
					dialog.segmenter.refresh();
				} else {
					dialog.segmenter.getContext().getDrawing().getObjectModel().getObjectLayer()
							.getDescriptorPanel().getItem(1).removeItem(descriptor);
					dialog.segmenter.deleteContexts(new int[] {length});
				}
				// The thresholded image is released whether the computation finished or was
				// stopped.
				image.dispose();
			}
		}
	}

	final void onOk() {
		// The computation starts only with a segment selected and at least one object in the
		// layer; the dialog closes in every case.
		if (backgroundCombo.getSelectedItem() != null &&
				backgroundCombo.getSelectedItem() instanceof Segment &&
			segmenter.getContext().getDrawing().getObjectModel().getObjectLayer().countObjects() > 0) {
			new ComputeThread().start();
		}

		dispose();
	}

	final void onCancel() {
		dispose();
	}

	/**
	 * Loads the segmented channel's content.
	 * @param segment Selector for the channel selection operation.
	 * @param frame The frame owning this image.
	 * @return The image of the selected channel or <code>null</code> if the image
	 *   does not contain the required channel.
	 */
	public static PlanarImage loadImage(Segment segment,
			ProjectFrame frame) {
		ImageEntry holder;
		PlanarImage image;

		if ((holder = frame.getViewerPanel().findItem(segment)) == null) {
			return null;
		} else {
			image = SegmentationPanel.applyColorThreshold(holder.getImage(),
					segment.getXPoints(), segment.getYPoints(),
					segment.isInverted());
		}

		return image;
	}

	/**
	 * Discard unlisted {@link DrawnObject}s.
	 * @param list The list of {@link DrawnObject}s to keep all the contained
	 *   elements of, or <code>null</code> to keep everything.
	 * @param data The list which content is to be filtered.
	 * @return The input data, filtered.
	 */
	private static ArrayList keepListed(ArrayList<DrawnObject> list, ArrayList data) {
		// Walks backwards so removing an element does not shift the ones still to be checked. The
		// passed list is changed in place.
		if (list != null) {
			for (int i = data.size() - 1; i >= 0; i--) {
				if (!list.contains(data.get(i))) {
					data.remove(i);
				}
			}

			return data;
		} else {
			return data;
		}
	}

	/**
	 * Derive the context of the selected components, based on a channel.
	 * @param image The image of the binary channel.
	 * @param list The list of {@link DrawnObject}s to compute the context of,
	 *   <code>null</code> to consider all the objects.
	 * @param frame The frame owning the image.
	 * @param borderWidth The width of the border, in pixels.
	 * @param progression The type of the accumulation progression.
	 * @param index The index of the context value in the objects' measure
	 *   values.
	 * @param thread The thread doing the computation.
	 * @return <code>false</code> if the computation was stopped, <code>true</code>
	 *   otherwise.
	 */
	public synchronized static boolean computeContext(PlanarImage image,
			ArrayList<DrawnObject> list, ProjectFrame frame, int borderWidth,
			int progression, int index, JmvThread thread) {
		// These are one past the last tile index, as the min tile index plus the tile count.
		int maxX = image.getMinTileX() + image.getNumXTiles();
		int maxY = image.getMinTileY() + image.getNumYTiles();
		int firstTileX = image.getMinTileX();
		int firstTileY = image.getMinTileY();
		ObjectExtractLayer layer = frame.getDrawing().getObjectModel().getObjectLayer();
		ArrayList objects;
		// Border objects start with every kept object, and those found near a tile edge are added
		// again, so one object can be listed several times.
		ArrayList allobjects = keepListed(list, new ArrayList(layer.getObjects()));

		// collect the objects whose context crosses a tile border
		for (int y = firstTileY; y < maxY; y++) {
			for (int x = firstTileX; x < maxX; x++) {
				Point point;
				Rectangle rect;
				DrawnObject obj;
				int w, h, deltaX, deltaY;

				objects = keepListed(list, new ArrayList(
						layer.getTile(x - firstTileX, y - firstTileY)));
				// The last tile in each direction may be partial; its width and height are cut to
				// the image edge.
				point = new Point(image.tileXToX(x), image.tileYToY(y));
				w = image.getTileWidth();
				if (x == maxX - 1) {
					w = image.getWidth() - point.x;
				}

				h = image.getTileHeight();
				if (y == maxY - 1) {
					h = image.getHeight() - point.y;
				}

				for (int i = 0; i < objects.size(); i++) {
					obj = (DrawnObject) objects.get(i);
					rect = obj.getBounds2();
					deltaX = rect.x - point.x;
					deltaY = rect.y - point.y;
					// An object whose bounds plus the border come within the border width of the
					// tile edge, or past it, cannot be measured inside one tile and has its
					// counters summed over tiles.
					if (deltaY - borderWidth < 0 ||
							deltaX - borderWidth < 0 ||
							deltaY + rect.height + borderWidth >= h ||
							deltaX + rect.width + borderWidth >= w) {
						if (!allobjects.contains(obj)) {
							allobjects.add(obj);
						}
					}
				}
			}
		}

		int total = SwingUtils.countTiles(image, null);
		int count = 0;

		for (int y = firstTileY; y < maxY; y++) {
			for (int x = firstTileX; x < maxX; x++) {
				objects =
					keepListed(list, new ArrayList(
							layer.getTile(x - image.getMinTileX(), y - image.getMinTileY())));
				accumulateTile(image, x, y,
						shiftAndFilter(allobjects, new Rectangle(image.tileXToX(x), image.tileYToY(y),
								image.getTileWidth(), image.getTileHeight()),
								borderWidth), objects, borderWidth, progression, index);
				// Progress reaches 95 % over the tiles; the last 5 % is the ratio pass below.
				thread.getStatusBar().setProgress(count * 95 / total);
				count++;
				if (thread.checkStoppedThread()) {
					return false;
				}
			}
		}

		DrawnObject obj;
		ArrayList vector;

		// turn the accumulated counters of the border objects into ratios
		for (int i = 0; i < allobjects.size(); i++) {
			obj = (DrawnObject) allobjects.get(i);
			vector = obj.getOutline().getProfile(1);
			int[] bins = null;
			try {
				bins = (int[]) vector.remove(index);
			} catch (Exception e) {
			}
			if (bins != null && bins[1] != 0) {
				vector.add(index, new Double((double) bins[0] / bins[1]));
			} else {
				vector.add(index, new Double(0.0));
			}
		}

		thread.getStatusBar().setProgress(100);
		return true;
	}

	/**
	 * The tile-based implementation of context computation. The pixel/shape
	 * intersection counter is accumulated in this method for each of the
	 * <code>DrawnObject</code>s provided.
	 *
	 * @param image The image of the channel to be accumulated.
	 * @param tileX The horizontal index of the tile to consider.
	 * @param tileY The vertical index of the tile to consider.
	 * @param bgObjects The objects whose context crosses a tile border; their
	 *   counters are accumulated over the tiles.
	 * @param fgObjects The objects of the tile; those whose context lies
	 *   within the tile get their context value directly.
	 * @param borderWidth The width of the context border in pixel.
	 * @param progression Defines the computation of the context.
	 * @param index The index of the context value in the objects' measure
	 *   values.
	 */
	private static void accumulateTile(PlanarImage image, int tileX, int tileY,
			List bgObjects, ArrayList fgObjects, int borderWidth,
			int progression, int index) {
		// Tile origin in image coordinates; object bounds are made relative to it.
		Point point = new Point(image.tileXToX(tileX), image.tileYToY(tileY));
		DrawnObject obj;
		byte[] bindata;
		int incr, lineStride, bandOffset, dataType, width, height, deltaX, deltaY,
			startX, startY, maxX, maxY, overlap, count;

		// The tile rectangle is clipped to the image bounds so a partial last tile is read only
		// where it has data.
		Rectangle rect = image.getTileRect(tileX, tileY).intersection(
				image.getBounds());
		RasterFormatTag tag = new RasterFormatTag(image.getSampleModel(),
			RasterAccessor.findCompatibleTag(null, image.getSampleModel()));
		RasterAccessor src = new RasterAccessor(image.getTile(tileX, tileY), rect,
				tag, image.getColorModel());
		dataType = src.getDataType();
		width = src.getWidth();
		height = src.getHeight();
		bandOffset = src.getBandOffsets()[0];
		incr = src.getPixelStride();
		lineStride = src.getScanlineStride();

		// Only byte data is read; other sample types throw.
		switch (dataType) {
			case DataBuffer.TYPE_BYTE :
				bindata = src.getByteDataArray(0);

				for (int i = 0; i < fgObjects.size(); i++) {
					obj = (DrawnObject) fgObjects.get(i);
					overlap = 0;
					count = 0;

					byte[][] mask = obj.getOutline().toMatrix(borderWidth);

					if (mask != null) {
						Rectangle bounds = obj.getBounds2();

						startX = bounds.x - point.x - borderWidth;
						startY = bounds.y - point.y - borderWidth;

						// A foreground object whose mask does not fit wholly in the tile is
						// skipped here and gets no value appended.
						if (startY < 0 || startX < 0 ||
							bounds.height + startY + 2 * borderWidth >= height ||
							bounds.width + startX + 2 * borderWidth >= width) {
							continue;
						}

						for (int y = 0; y < mask.length; y++) {
							for (int x = 0; x < mask[0].length; x++) {
								byte value = mask[y][x];

								// Mask values above 2 mark context pixels; value - 2 is the
								// distance step, used as the weight when ascending, and
								// borderWidth - value + 3 when descending.
								if (value > 2) {
									count++;
									// Any non-zero sample in the first band counts as a hit on the
									// channel.
									if ((bindata[bandOffset + (y + startY) * lineStride
											+ (x + startX) * incr] & (0xFF)) != 0) {
										// weight the hit according to the progression type
										switch (progression) {
											case 0:
												overlap++;
												break;
											case 1:
												overlap += value - 2;
												break;
											case 2:
												overlap += borderWidth - value + 3;
												break;
											default:
												break;
										}
									}
								}
							}
						}
					}

					// With no counted pixel this appends NaN, as 0.0 / 0 in double.
					obj.getOutline().getProfile(1).add(
							new Double((double) overlap / count));
				}

				for (int i = 0; i < bgObjects.size(); i++) {
					obj = (DrawnObject) bgObjects.get(i);
					overlap = 0;
					count = 0;

					byte[][] mask = obj.getOutline().toMatrix(borderWidth);

					if (mask != null) {
						Rectangle bounds = obj.getBounds2();

						deltaX = 0;
						deltaY = 0;
						maxX = mask[0].length;
						maxY = mask.length;
						startX = bounds.x - point.x - borderWidth;
						startY = bounds.y - point.y - borderWidth;

						// clip the mask to the tile
						if (startX < 0) {
							deltaX = -startX;
						}

						if (startX + maxX > width) {
							maxX = width - startX;
						}

						if (startY < 0) {
							deltaY = -startY;
						}

						if (startY + maxY > height) {
							maxY = height - startY;
						}

						for (int y = deltaY; y < maxY; y++) {
							for (int x = deltaX; x < maxX; x++) {
								byte value = mask[y][x];

								if (value > 2) {
									count++;
									if ((bindata[bandOffset + (y + startY) * lineStride
											+ (x + startX) * incr] & (0xFF)) != 0) {
										switch (progression) {
											case 0:
												overlap++;
												break;
											case 1:
												overlap += value - 2;
												break;
											case 2:
												overlap += borderWidth - value + 3;
												break;
											default:
												break;
										}
									}
								}
							}
						}
					}

					ArrayList vector = obj.getOutline().getProfile(1);
					// The first tile touching an object appends a new hits-and-pixels pair, and
					// later tiles add to it; this relies on the slot at index being the last added
					// value.
					if (vector.size() > index) {
						((int[]) vector.get(index))[0] += overlap;
						((int[]) vector.get(index))[1] += count;
					} else {
						vector.add(new int[] {overlap, count});
					}
				}
			break;

			default :
				throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}
	}

	/**
	 * Filter the list of objects.
	 * @param list The list of <code>DrawnObject</code>s to filter.
	 * @param bounds Bounds of the tile to retrieve objects intersecting.
	 * @param borderWidth The width of the context border.
	 */
	private static List shiftAndFilter(List list, Rectangle bounds,
			int borderWidth) {
		ArrayList vector = new ArrayList();
		Figure2 temp;

		for (int i = list.size() - 1; i >= 0; i--) {
			temp = (Figure2) list.get(i);
			Rectangle rect = temp.getBounds2();

			// Bounds are moved up and left by the border and grow by two border widths, so they
			// cover the context area on every side.
			rect.x -= borderWidth;
			rect.y -= borderWidth;
			rect.width += 2 * borderWidth;
			rect.height += 2 * borderWidth;

			if (rect.intersects(bounds)) {
				vector.add(temp);
			}
		}

		return vector;
	}
}
