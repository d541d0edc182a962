/*
 * Lets the user choose an area, a mode and a source, then computes a one-dimensional profile on a
 * worker thread and hands it to the owning ProfileListPanel through addProfile. The Add button
 * starts a ProfileThread. It reads the mode and region combos and calls profileBands,
 * granulometry, profileSegmented or profileClassified. Each of these copies the area, swaps its
 * width and height when the orientation index is 1, and turns or transposes the raster with
 * rotateForProfile. It then reduces the raster to one value per row, mostly through
 * computeProjection. The image, region and source combos are taken from the drawing context, so
 * their selection is shared with the rest of the window, and the mode combo decides which source
 * widget showSourceFor puts on the form.
 */
package com.norvinor.mainlib;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.RotatableBox;
import com.norvinor.drawing.RotatedLabel;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.JmvThreadProgress;
import com.norvinor.mainlib.tools.ShapeMoments;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;
import com.norvinor.segmentation.SegmentationPanel;
import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * The dialog used to define and compute profile from figures, segments, color
 * bands and to search granulometric features.
 * 
 * @see com.norvinor.mainlib.ProfileListPanel
 */
public final class ProfileDialog extends JDialog {
	/**
	 * Receives finished profiles and close requests, and provides the drawing context. Only the
	 * public constructor sets it, so every method that uses it needs that constructor.
	 */
	private ProfileListPanel controller;
	
	/**
	 * The order matters, because the selected index is the profile mode used by showSourceFor and
	 * by ProfileThread: 0 gives band profiles, 1 granulometry, 2 a segment profile and 3 a
	 * classified-object profile.
	 */
	private static String[] labels = new String[] {"Color", "Grain size",
		"Background", "Object"};
	
	/**
	 * Taken from the viewer panel rather than created here. sourceListener is added to it in the
	 * constructor and removed in dispose.
	 */
	private JComboBox imageCombo;
	private JComboBox channelCombo = new JComboBox();
	/**
	 * Stays null until mode 2 or 3 is shown, then holds the segment combo or the secondary marker
	 * combo from the drawing context.
	 */
	private JComboBox sourceCombo;
	/**
	 * Its selected index is also the orientation value passed to the profile methods, and indexes
	 * 0 and 1 are rebuilt over the whole frame by currentRegion.
	 */
	private JComboBox regionCombo;
	private JComboBox modeCombo = new JComboBox();
	
	private JPanel formPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JButton closeButton = new JButton();
	private JButton addButton = new JButton();
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private GridBagLayout formLayout = new GridBagLayout();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JLabel areaLabel = new JLabel();
	private JLabel sourceLabel = new JLabel();
	private Component spacer = Box.createHorizontalStrut(8);
	private JLabel modeLabel = new JLabel();
	private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	private JLabel channelLabel = new JLabel();
	
	/**
	 * Reacts only to SELECTED, so the DESELECTED event fired for the previous item does not
	 * trigger a second channel refresh.
	 */
	private ItemListener sourceListener = new ItemListener() {
		public final void itemStateChanged(final ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED)
				refreshChannels();
		}
	};
	
	/**
	 * The superclass runs first, so the default dispose-on-close handling happens before the
	 * controller is told.
	 */
	@Override
	protected final void processWindowEvent(final WindowEvent e) {
		super.processWindowEvent(e);
		
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
			controller.closeEditor();
	}
	
	@Override
	protected final void finalize() throws Throwable {
		controller = null;
		imageCombo = null;
		channelCombo = null;
		regionCombo = null;
		
		super.finalize();
	}
	
	public final void close() {
		controller.closeEditor();
	}
	
	/**
	 * imageCombo belongs to the viewer panel and outlives this dialog, so the listener must be
	 * removed here or it would keep calling refreshChannels on a disposed dialog.
	 */
	@Override
	public final void dispose() {
		imageCombo.removeItemListener(sourceListener);
		super.dispose();
	}
	
	/**
	 * Each click starts a new thread, and that thread reads the combos only when it runs, not when
	 * it is created.
	 */
	public final void startProfile() {
		new ProfileThread().start();
	}
	
	/**
	 * All source widgets are removed first, so switching modes never leaves two components in grid
	 * cell (2,2). Removing a component that is not in the panel does nothing. The label text for
	 * modes 2 and 3 comes from the mode item, for example "Background :". The channel row is shown
	 * only for mode 0.
	 */
	private void showSourceFor(final int profileMode) {
		if(sourceCombo != null)
			formPanel.remove(sourceCombo);
		formPanel.remove(imageCombo);
		
		formPanel.remove(channelCombo);
		channelLabel.setVisible(false);
		
		// Background and Object modes take their source from a dedicated combo
		if(profileMode >= 2) {
			sourceLabel.setText(modeCombo.getSelectedItem().toString() + " :");
			if(profileMode == 2)
				sourceCombo = controller.getDrawingContext().getSegmentCombo();
			else if(profileMode == 3)
				sourceCombo = controller.getDrawingContext().getSecondaryMarkerCombo();
			
			formPanel.add(sourceCombo, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 0), 0, 0));
		}
		else {
			sourceLabel.setText("Source Image :");
			formPanel.add(imageCombo, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 0), 0, 0));
			
			if(profileMode == 0) {
				channelLabel.setVisible(true);
				formPanel.add(channelCombo, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
						, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 0), 0, 0));
			}
		}
		
		pack();
	}
	
	/**
	 * Gets the profile "area", from the selected combobox item.
	 * 
	 * @return a {@code RegionShape} object corresponding to the current selection
	 */
	public final RegionShape currentRegion() {
		int index = regionCombo.getSelectedIndex();
		RegionShape currentRegion = (RegionShape) regionCombo.getSelectedItem();
		
		if(index < 2) {
			double referenceAngle = currentRegion.getFactor();
			String displayedName = currentRegion.toString();
			
			currentRegion = new RegionShape(displayedName, controller.getDrawingContext().getFrameBounds()
					, currentRegion.getType());
			currentRegion.setFactor(referenceAngle);
		}
		
		return currentRegion;
	}
	
	/**
	 * Creates a profile for a label, searching the buffered object list at the
	 * provided location. The results are displayed by the linked 
	 * {@code ProfileListPanel} instance.
	 */
	public final boolean profileClassified(final JmvThread jmvThread, final ClassLabel label
			, final RegionShape area, final int orientation) {
		
		// RegionShape is used directly as a Rectangle. A type-3 region whose orientation index is
		// 2 or more is searched by the bounds of its rotated box instead, so figures that touch
		// the turned region are still found.
		Rectangle r = area;
		if(area.getType() == 3 && orientation >= 2) {
			RotatableBox currentBox = (RotatableBox) area.toDrawing();
			r = currentBox.getBounds2();
		}
		
		// Keeps only the objects whose index equals the label id. An empty list still renders a
		// raster, which gives a profile of zeros.
		List matchedObjects = controller.getDrawingContext().getDrawing().getObjectModel().getObjectLayer()
				.findIntersecting(r);
		
		List figures = new ArrayList();
		
		DrawnObject o;
		for(int i=0; i<matchedObjects.size(); i++) {
			o = (DrawnObject) matchedObjects.get(i);
			if(o.getIndex() == label.getId())
				figures.add(o);
		}
		
		// The area is moved into the rendered raster's coordinates. For example, an area at
		// (120,80) with r at (100,60) becomes (20,20).
		PlanarImage targetRaster = Canvas.renderFigures(r, figures);
		RegionShape translatedArea = new RegionShape(area.toString(), area.getBounds(), area.getType());
		translatedArea.setFactor(area.getFactor());
		
		translatedArea.x -= r.x;
		translatedArea.y -= r.y;
		
		boolean transposedImage = false;
		// The transpose turns the image by 90 degrees, so the area is swapped to match: a 200x50
		// area becomes 50x200.
		if(orientation == 1) {
			transposedImage = true;
			
			int tmp = area.width;
			translatedArea.width = area.height;
			translatedArea.height = tmp;
		}
		
		// A null result means the thread was stopped during projection, and then no profile is
		// added.
		double[][] lineSums = computeProjection(jmvThread, rotateForProfile(targetRaster
				, translatedArea, transposedImage), translatedArea);
		if(lineSums == null) {
			return false;
		}
		
		// The label is placed from the original size: for a 200x50 area, x = 75 and y = -75. In
		// the other case the origin shifted above is put back to the area's own origin.
		if(transposedImage) {
			translatedArea.x = (area.width - area.height) / 2;
			translatedArea.y = -translatedArea.x;
		}
		else {
			translatedArea.x = area.x;
			translatedArea.y = area.y;
		}
		
		// The rendered figures are read from band 0 only.
		controller.addProfile(new RotatedLabel(label.getName(), lineSums[0]
		    , RotatedLabel.lowerRightQuarter(translatedArea), label
		    .getColor(), area.getFactor()));
		
		return true;
	}
	
	/**
	 * Perform Granulometric features extraction.
	 */
	public final void granulometry(final JmvThread jmvThread, final int channel
			, final RegionShape area, final int orientation) {
		
		// Areas narrower than 50 pixels give no profile and no message. The width must also exceed
		// the lag d, or the row buffers below would have a size of zero or less.
		if(area.width < 50)
			return;
		
		ImageEntry imageObj = selectedImage();
		if(imageObj == null || imageObj.getImage() == null)
			return;
		
		boolean transposedImage = false;
		RegionShape translatedArea = new RegionShape(area.toString(), area.getBounds(), area.getType());
		translatedArea.setFactor(area.getFactor());
		
		if(orientation == 1) {
			int tmp = area.width;
			translatedArea.width = area.height;
			translatedArea.height = tmp;
			transposedImage = true;
		}
		
		PlanarImage sourceImage = imageObj.getImage();
		// Colour images are reduced to gray, so getSample below reads a single intensity band.
		if(BandUtils.hasColorBands(sourceImage))
			sourceImage = BandUtils.toGray(sourceImage);
		
		// The rotation is centred on the original area, and the iterator then walks the swapped
		// translatedArea in the result.
		PlanarImage rotatedImg = rotateForProfile(sourceImage, area, transposedImage);
		RectIter rotatedIterator = RectIterFactory.create(rotatedImg, translatedArea);
		
		rotatedIterator.startBands();
		rotatedIterator.startLines();
		
		// d is the lag in pixels. r1 takes samples 0..w-5 and r2 takes samples 4..w-1, so each
		// row's value is the absolute correlation of the row with itself shifted by 4. For w =
		// 100, r1 covers x 0..95 and r2 covers x 4..99. A full-width row overwrites every slot, so
		// the buffers can be reused across rows.
		int d = 4, y = 0, x;
		double[] results = new double[translatedArea.height];
		double[] r1 = new double[translatedArea.width - d];
		double[] r2 = new double[translatedArea.width - d];
		double potentialMatch;
		
		JmvThreadProgress progressBar = jmvThread.getStatusBar();
		while(!rotatedIterator.finishedLines()) {
			rotatedIterator.startPixels();
			x = 0;
			
			while(!rotatedIterator.finishedPixels()) {
				potentialMatch = rotatedIterator.getSample();
				if(x < r1.length)
					r1[x] = potentialMatch;
				if(x >= d)
					r2[x - d] = potentialMatch;
				
				rotatedIterator.nextPixel();
				++x;
			}
			
			results[y] = Math.abs(ShapeMoments.correlation(r1, r2));
			
			// Progress is reported per row. When the thread is stopped, the method returns with no
			// profile.
			progressBar.setProgress((y * 100) / results.length);
			if(jmvThread.checkStoppedThread())
				return;
			
			rotatedIterator.nextLine();
			++y;
		}
		
		double[] abscissa = new double[translatedArea.height];
		for(int i=0; i<abscissa.length; i++)
			abscissa[i] = (double) (i + translatedArea.y);
		
		// Same placement rule as the other modes. In the non-transposed case the origin copied
		// from area is kept.
		if(orientation == 1) {
			translatedArea.x = (area.width - area.height) / 2;
			translatedArea.y = -translatedArea.x;
		}
		
		controller.addProfile(new RotatedLabel("Granulometry", results
		    , RotatedLabel.lowerRightQuarter(translatedArea), Color.black, area.getFactor()));
	}
	
	/**
	 * Create a profile for a segmented region.
	 * 
	 * @return {@code true} if the profile was created successfully, {@code false} otherwise 
	 */
	public final boolean profileSegmented(final JmvThread jmvThread, final Segment segment
			, final RegionShape area, final int orientation) {
		
		// The segment's image is fetched, or created, in the viewer panel, then thresholded with
		// the segment's point lists and inversion flag. Any null on the way gives false and no
		// profile.
		if(segment == null)
			return false;
		
		ImageEntry imageObj = controller.getDrawingContext().getViewerPanel().getOrCreateItem(segment);
		if(imageObj == null)
			return false;
		
		PlanarImage targetRaster = SegmentationPanel.applyColorThreshold(imageObj.getImage()
		    , segment.getXPoints(), segment.getYPoints(), segment.isInverted());
		if(targetRaster == null)
			return false;
		
		boolean transposedImage = false;
		RegionShape translatedArea = new RegionShape(area.toString(), area.getBounds(), area.getType());
		translatedArea.setFactor(area.getFactor());
		
		if(orientation == 1) {
			transposedImage = true;
			
			int tmp = area.width;
			translatedArea.width = area.height;
			translatedArea.height = tmp;
		}
		
		double[][] lineSums = computeProjection(jmvThread, rotateForProfile(targetRaster
		    , translatedArea, transposedImage), translatedArea);
		if(lineSums == null) {
			return false;
		}
		
		if(transposedImage) {
			translatedArea.x = (area.width - area.height) / 2;
			translatedArea.y = -translatedArea.x;
		}
		
		// Only band 0 of the thresholded raster is used, drawn in the segment's own colour.
		controller.addProfile(new RotatedLabel(segment.getName(), lineSums[0]
		    , RotatedLabel.lowerRightQuarter(translatedArea), segment.getColor(), area.getFactor()));
		
		return true;
	}
	
	/**
	 * Creates one profile for each channel of the color model
	 */
	public final void profileBands(final JmvThread jmvThread, final int colorModel, final RegionShape area, final int orientation) {
		// colorModel is the channel combo index. Index 1 on a 3-band image converts it to IHS
		// before projection.
		ImageEntry imageObj = selectedImage();
		if(imageObj == null || imageObj.getImage() == null)
			return;
		
		// The channel text sets the names and colours below. "RGB" band 0 is named BAND_NAMES[1]
		// and drawn red. "IHS" bands start at BAND_NAMES[4]. Any other text is used as the name
		// itself, with dark gray.
		String agent = channelCombo.getSelectedItem().toString();
		
		PlanarImage targetRaster = imageObj.getImage();
		// The band count is read before the IHS conversion, and the loop below adds one profile
		// per band.
		int nbBands = targetRaster.getSampleModel().getNumBands();
		if(nbBands == 3 && colorModel == 1)
			targetRaster = ImageSourceCombos.toIHS(targetRaster);
		
		if(targetRaster == null)
			return;
		
		boolean transposedImage = false;
		RegionShape translatedArea = new RegionShape(area.toString(), area.getBounds(), area.getType());
		translatedArea.setFactor(area.getFactor());
		
		if(orientation == 1) {
			int tmp = area.width;
			transposedImage = true;
			
			translatedArea.width = area.height;
			translatedArea.height = tmp;
		}
		
		double[][] lineSums = computeProjection(jmvThread, rotateForProfile(targetRaster
				, translatedArea, transposedImage), translatedArea);
		if(lineSums == null)
			return;
		
		if(transposedImage) {
			translatedArea.x = (area.width - area.height) / 2;
			translatedArea.y = -translatedArea.x;
		}
		
		for(int i=0; i<nbBands; i++) {
			String label = agent;
			if(agent.equals("RGB"))
				label = BandUtils.BAND_NAMES[i+1];
			else if(agent.equals("IHS"))
				label = BandUtils.BAND_NAMES[i+4];
			
			Color drawingColor = Color.darkGray;
			if(agent.equals("RGB")) {
				switch(i) {
					case 0:
						drawingColor = Color.red;
						break;
					case 1:
						drawingColor = Color.green;
						break;
					case 2:
						drawingColor = Color.blue;
						break;
				}
			}
			
			controller.addProfile(new RotatedLabel(label, lineSums[i]
					, RotatedLabel.lowerRightQuarter(translatedArea), drawingColor, area.getFactor()));
		}
	}
	
	/**
	 * Runs only when ImageSourceCombos accepts the raster. The image is then registered with the
	 * viewer, the channel combo is refilled, and the previous index is restored if it still
	 * exists. No previous selection (-1) is not restored.
	 */
	private void refreshChannels() {
		ImageEntry entry = selectedImage();
		if(entry == null)
			return;
		
		PlanarImage targetRaster = entry.getImage();
		if(ImageSourceCombos.canBeRebuilt(targetRaster)) {
			controller.getDrawingContext().getViewerPanel().addImage(targetRaster);
			
			int selectedIndex = channelCombo.getSelectedIndex();
			ImageSourceCombos.fillColorModelCombo(targetRaster, channelCombo);

			if(channelCombo.getItemCount() > selectedIndex && selectedIndex != -1)
				channelCombo.setSelectedIndex(selectedIndex);
		}
	}
	
	private ImageEntry selectedImage() {
		return (ImageEntry) imageCombo.getSelectedItem();
	}
	
	/**
	 * A factor of 0.0 returns the raw image unchanged, even when transposedImage is true. With the
	 * flag set, JAI "transpose" turns the image 90 degrees. Otherwise JAI "rotate" turns it by
	 * minus the factor, in radians, about the area's centre, using bilinear interpolation.
	 */
	private static PlanarImage rotateForProfile(final PlanarImage rawImage
			, final RegionShape area, final boolean transposedImage) {
		
		if(area.getFactor() == 0.0)
			return rawImage;
		
		ParameterBlock params = new ParameterBlock();
		PlanarImage rotatedImage = null;
		
		if(transposedImage) {
			params.addSource(rawImage);
			params.add(TransposeDescriptor.ROTATE_90);
			rotatedImage = JAI.create("transpose", params, null);
		}
		else {
			params.addSource(rawImage);
			params.add((float) area.getCenterX());
			params.add((float) area.getCenterY());
			params.add(-(float) area.getFactor());
			
			params.add(new InterpolationBilinear());
			rotatedImage = JAI.create("rotate", params);
		}
		
		return rotatedImage;
	}
	
	/**
	 * result[band][row] adds up the samples of every row of referenceRect across all tiles that
	 * overlap it. Each sum is then divided by width*255, or by the width alone for binary images,
	 * which gives a mean per row. For example, a 100-pixel row of 255s gives 25500/25500 = 1. Only
	 * byte data is accepted, and a stopped thread returns null.
	 */
	private double[][] computeProjection(final JmvThread jmvThread
			, final PlanarImage p, final RegionShape referenceRect) {
		
		RasterAccessor src;
		RasterFormatTag[] formatTags;
		Rectangle rect;
		
		// totalTiles is used only for the percentage. If no tile overlaps, the loop body never
		// runs, so there is no division by zero.
		int intersectedTiles = 0
		    , totalTiles = SwingUtils.countIntersectingTiles(p, referenceRect);
		
		JmvThreadProgress progressBar = jmvThread.getStatusBar();
		double[][] result = new double[p.getSampleModel().getNumBands()][referenceRect.height];
		
		for(int ty = p.getMinTileY(); ty <= p.getMaxTileY(); ty++) {
			for(int tx = p.getMinTileX(); tx <= p.getMaxTileX(); tx++) {
				if(!referenceRect.intersects(p.getTileRect(tx, ty)))
					continue;
				
				rect = p.getTileRect(tx, ty);
				rect = rect.intersection(referenceRect);
				formatTags = new RasterFormatTag[2];
				formatTags[0] = new RasterFormatTag(p.getSampleModel(), RasterAccessor.findCompatibleTag(null,p.getSampleModel()));
				formatTags[1] = null;
				
				src = new RasterAccessor(p.getTile(tx, ty), rect, formatTags[0], p.getColorModel());
				
				if(src.getDataType() != DataBuffer.TYPE_BYTE)
					throw new IllegalArgumentException("Unsupported DataBuffer type.");
				
				int nbBands     = src.getNumBands();
				byte[][] data   = src.getByteDataArrays();
				int[] offsets   = src.getBandOffsets();
				int rasterWidth = src.getWidth();
				int rasterHeight= src.getHeight();
				int pixelStride = src.getPixelStride();
				int lineStride  = src.getScanlineStride();
				
				// This maps the tile's first row to a row of the result. If rect.y is 300 with
				// 256-pixel tiles, tile 1 starts at 256 and gives -44, which is clamped to 0
				// because the intersection starts at 300. Tile 2 starts at 512 and gives 212.
				int offsetY = p.tileYToY(ty) - referenceRect.y;
				if(offsetY < 0)
					offsetY = 0;
				
				int byteOffset;
				for(int i=0; i<nbBands; i++) {
					byte[] sourceBand = data[i];
					byteOffset = offsets[i];
					
					for(int y=0; y<rasterHeight; y++) {
						for(int x=0; x<rasterWidth; x++) {
							// The band offset already points at the intersection's origin. The &
							// 0xff reads each byte as unsigned, 0..255.
							result[i][offsetY + y] += (double) (sourceBand[byteOffset + y * lineStride + x * pixelStride] & 0xff);
						}
					}
				}
				
				++intersectedTiles;
				progressBar.setProgress((intersectedTiles * 100) / totalTiles);
				if(jmvThread.checkStoppedThread())
					return null;
			}
		}
		
		// Binary samples are 0 or 1, so dividing by the width alone already gives a fraction.
		boolean binaryImage = ImageUtil.isBinary(p.getSampleModel());
		double norm = referenceRect.getWidth() * 255.0;
		
		if(binaryImage)
			norm = referenceRect.getWidth();
		
		for(int i=0; i<result.length; i++)
			for(int y=0; y<result[i].length; y++)
				result[i][y] /= norm;
		
		return result;
	}
	
	/**
	 * Reads the mode and region indexes when it runs, calls the matching profile method, and sets
	 * progress to 100 after every mode, including early returns and stops.
	 */
	private final class ProfileThread extends JmvThread {
		public ProfileThread() {
			super("Computing profile...", true, true);
		}
		
		@Override
		public final void doProcessing() {
			ProfileDialog host = ProfileDialog.this;
			
			RegionShape areaOfInterest = host.currentRegion();
			if(areaOfInterest == null)
				return;
			
			int profileMode = host.modeCombo.getSelectedIndex();
			int orientation = host.regionCombo.getSelectedIndex();
			
			switch(profileMode) {
				case 0:
					host.profileBands(this, host.channelCombo.getSelectedIndex(), areaOfInterest, orientation);
					break;
				case 1:
					// Granulometry is always called with channel 4. It converts colour images to
					// gray itself.
					host.granulometry(this, 4, areaOfInterest, orientation);
					break;
				case 2:
					// When there is no source combo, or its item is not a Segment, nothing is
					// computed.
					if(host.sourceCombo != null && host.sourceCombo.getSelectedItem() instanceof Segment) {
						Segment src = (Segment) host.sourceCombo.getSelectedItem();
						host.profileSegmented(this, src, areaOfInterest, orientation);
					}
					break;
				case 3:
					// When the item is not a ClassLabel, nothing is computed.
					if(host.sourceCombo != null && host.sourceCombo.getSelectedItem() instanceof ClassLabel) {
						ClassLabel src = (ClassLabel) host.sourceCombo.getSelectedItem();
						host.profileClassified(this, src, areaOfInterest, orientation);
					}
					break;
			}
			
			getStatusBar().setProgress(100);
		}
	}
	
	/*
	 * AWT/Swing code
	 */
	private ProfileDialog() {
		// Any exception from buildUi is swallowed, which can leave a partly built form.
		try {
			buildUi();
		} catch(Exception e) {}
	}
	
	/**
	 * The order matters. imageCombo must be set before refreshChannels. regionCombo must be set
	 * before buildUi adds it to the form. modeCombo is filled before buildUi adds its listener, so
	 * filling it does not call showSourceFor. A swallowed exception can leave the dialog partly
	 * built.
	 */
	public ProfileDialog(final ProfileListPanel attached) {
		super(MainWindow.getFrame(), "Add Profile", false);
		
		controller = attached;
		imageCombo = controller.getDrawingContext().getViewerPanel().getRightSourceCombo();
		
		refreshChannels();
		imageCombo.addItemListener(sourceListener);
		
		regionCombo = controller.getDrawingContext().getVerticalCombo();
		ComboBoxUtils.fill(modeCombo, labels);
		
		try {
			buildUi();
			showSourceFor(modeCombo.getSelectedIndex());
			
			pack();
		} catch(Exception e) {}
	}

	/**
	 * The form rows are area (0), mode (1), source (2) and channel (3). Column 2 of rows 2 and 3
	 * is filled later by showSourceFor, and the spacer's weight takes up the spare space.
	 */
	private void buildUi() {
		mainPanel.setLayout(mainLayout);
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		buttonPanel.setLayout(buttonLayout);
		formPanel.setLayout(formLayout);
		
		areaLabel.setText("Area :");
		modeLabel.setText("Mode :");
		modeCombo.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					showSourceFor(modeCombo.getSelectedIndex());
			}
		});
		
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		addButton.setText("Add Profile");
		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				startProfile();
			}
		});
		
		formPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
		channelLabel.setText("Channel :");
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(formPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		buttonPanel.add(addButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 15, 25), 0, 0));
		buttonPanel.add(closeButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
				, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 15, 25), 0, 0));
		buttonPanel.add(SwingUtils.createButton("Profile", true, this)
				, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST
						, GridBagConstraints.NONE, new Insets(30, 15, 15, 0), 0, 0));
		
		formPanel.add(spacer, new GridBagConstraints(4, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		formPanel.add(sourceLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		formPanel.add(areaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		formPanel.add(modeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST
				, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		formPanel.add(regionCombo, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		formPanel.add(modeCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		formPanel.add(channelLabel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
