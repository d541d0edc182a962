/*
 * Keeps a set of Swing combo boxes listing the image layers of one ProjectFrame's document in step
 * with that document. refreshCombos rebuilds every list from the document. The main, aux and top
 * combos get the layers including the current one, while the left, middle, right and channel
 * combos get the unfiltered layers. New images enter through addImage or addImageItem. These
 * register a layer in the document and then put the entry into all seven item combos, with the
 * main combo's selection listener detached while they do so. Static helpers walk JAI RenderedOp
 * chains along first sources to find a LoadImage operation, its file or stream, or to check that a
 * chain can be re-executed.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.segmentation.Segment;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.util.ImageUtil;

import java.awt.Component;
import java.awt.color.ColorSpace;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public final class ImageSourceCombos {
	/**
	 * Owning frame; supplies the document, viewer panel, canvas and current image used throughout.
	 */
	private ProjectFrame frame;

	private JComboBox auxImageCombo = new JComboBox();
	private JComboBox colorModelCombo = new JComboBox();
	private JComboBox mainImageCombo = new JComboBox();
	private JComboBox leftSourceCombo = new JComboBox();
	private JComboBox middleSourceCombo = new JComboBox();
	private JComboBox rightSourceCombo = new JComboBox();
	private JComboBox topSourceCombo = new JComboBox();
	private JComboBox channelOptionsCombo = new JComboBox();
	private JComboBox channelCombo = new JComboBox();
	
	/**
	 * Shared by the four source combos; it casts each value to ImageEntry, so only ImageEntry
	 * items may be put in those combos.
	 */
	private ComboCellRenderer cellRenderer = new ComboCellRenderer();

	/**
	 * Background job that stores an entry's image, swaps the entry's image for the stored one,
	 * registers it in the document and adds it to the combos. With tempSave the image goes to the
	 * document's rendering cache and becomes an operation layer; otherwise FileManager saves it
	 * and it becomes a normal layer. If the save yields null, the entry is neither registered nor
	 * added.
	 */
	private final class ImageSaveThread extends JmvThread {
	   private boolean tempSave;
	   private ImageEntry imageItem;
	   public ImageSaveThread(ImageEntry imageItem, String title, boolean tempSave) {
		   super(title, true, false);
		   this.imageItem = imageItem;
		   this.tempSave = tempSave;
	   }
	   @Override
	   public void doProcessing() {
			// The progress is indeterminate while saving; it is reset and set to 100 at the end
			// whether or not the save produced an image.
			getStatusBar().setUnknownProgress(true);
			PlanarImage saveImg;
			if (tempSave) {
				saveImg = frame.getDocumentRef().cacheRendering(imageItem);
			} else {
				saveImg = MainWindow.getInstance().getFileManager().saveImage(imageItem);
			}
			if (saveImg != null) {
				imageItem.replaceImage(saveImg);
				if (tempSave)
					frame.getDocumentRef().addOperationLayer(imageItem);
				else
					frame.getDocumentRef().addLayer(imageItem);
				addItem(imageItem);
			}
			getStatusBar().setUnknownProgress(false);
			getStatusBar().setProgress(100);
	   }
	}
	/**
	 * Constructor
	 */
	public ImageSourceCombos(ProjectFrame theFrame) {
		super();
		frame = theFrame;

		// Main combo constraints
		SwingUtils.setPreferredWidth(mainImageCombo, 160);
		SwingUtils.setPreferredWidth(auxImageCombo, 170);

		// CellRenderer : this will show a base image icon next to the name in the list
		// of all 4 combos
		leftSourceCombo.setRenderer(cellRenderer);
		middleSourceCombo.setRenderer(cellRenderer);
		rightSourceCombo.setRenderer(cellRenderer);
		topSourceCombo.setRenderer(cellRenderer);

		SwingUtils.setPreferredWidth(leftSourceCombo, 185);
		SwingUtils.setPreferredWidth(middleSourceCombo, 185);
		SwingUtils.setPreferredWidth(rightSourceCombo, 185);
		SwingUtils.setPreferredWidth(topSourceCombo, 170);
		SwingUtils.setPreferredWidth(channelCombo, 150);

		// Filling happens before the listener is attached, so the initial fill does not run the
		// selection handler.
		refreshCombos();

		mainImageCombo.addItemListener(selectionListener);
	}

	protected void finalize() throws Throwable {
		super.finalize();
   }
	
	public void refreshCombos() {
		ImageEntry[] table = frame.getDocumentRef().getLayersWithCurrent();

		ComboBoxUtils.fill(mainImageCombo, table);

		ComboBoxUtils.fill(auxImageCombo, table);
		ComboBoxUtils.fill(topSourceCombo, table);

		// The source and channel combos use a different layer list from the main, aux and top
		// combos, so their indices can differ from the main combo's.
		table = frame.getDocumentRef().getUnfilteredLayers();

		ComboBoxUtils.fill(leftSourceCombo, table);
		ComboBoxUtils.fill(middleSourceCombo, table);
		ComboBoxUtils.fill(rightSourceCombo, table);

		ComboBoxUtils.fill(channelCombo, table);

		// Create channel lists
		fillChannelCombo(frame.getImage(), colorModelCombo);
		fillChannelComboWithAll(frame.getImage(), channelOptionsCombo);
		// Leaves the frame marked unmodified, so rebuilding the lists does not count as a document
		// change.
		frame.markUnmodified();
	}
	
	/**
	 * Classifies the image in order: colour bands give "RGB" and "IHS"; a binary format or binary
	 * sample model gives "Binary"; a gray colour space gives "Gray levels"; anything else gives
	 * "Unknown channel". A null image gives an empty list.
	 */
	public static ArrayList<String> getColorModelNames(PlanarImage img) {
		ArrayList<String> result = new ArrayList<String>();
		if (img == null)
			return result;
		if (BandUtils.hasColorBands(img)) {
			result.add("RGB");
			result.add("IHS");
		} else if (BinaryOp.isFormatBinary(img) || ImageUtil.isBinary(img.getSampleModel()))
			result.add("Binary");
		else if (img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY)
			result.add("Gray levels");
		else
			result.add("Unknown channel");
		return result;
	}

	/**
	 * Uses the same classification as getColorModelNames. For colour images it returns the
	 * BandUtils band names, preceded by "All channels" only when all is false. Example: all=false
	 * on an RGB image gives "All channels" followed by every entry of BAND_NAMES; all=true gives
	 * only the band names.
	 */
	private static ArrayList<String> getChannelNames(PlanarImage img, boolean all) {
		ArrayList<String> result = new ArrayList<String>();
		if (img == null)
			return result;
		if (BandUtils.hasColorBands(img)) {
			if (!all)
				result.add("All channels");
			result.addAll(Arrays.asList(BandUtils.BAND_NAMES));
		} else if (BinaryOp.isFormatBinary(img) || ImageUtil.isBinary(img.getSampleModel()))
			result.add("Binary");
		else if (img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY)
			result.add("Gray levels");
		else
			result.add("Unknown channel");
		return result;
	}

	/**
	 * Looks the segment up in the viewer panel; if nothing is found it shows an ImageSourceDialog
	 * and looks again once the dialog call returns. The result can still be null.
	 */
	public ImageEntry getOrCreateItem(Segment reg) {
		// no source for item: make up its image & add it
		ImageEntry item = frame.getViewerPanel().findItem(reg);
		if (item == null) {
			// create its corresponding base image first
			ImageSourceDialog source = new ImageSourceDialog(frame, reg);
			SwingUtils.showDialog(source);
			// and get its corresponding item
			item = frame.getViewerPanel().findItem(reg);
		}
		return item;
	}

	/**
	 * Finds the LoadImage node in src's first-source chain, renders it, and in that rendering's
	 * chain finds the "stream" node, whose first parameter is returned as the stream. Any failure
	 * along the way (missing node, wrong type, no parameters) yields null.
	 */
	public static FileSeekableStream getFileStream(PlanarImage src) {
		PlanarImage loadOp = findOperationSource(src, "LoadImage");
		if (loadOp != null && loadOp instanceof RenderedOp) {
			try {
  			RenderedOp loadOpImg = (RenderedOp)loadOp;
  			RenderedOp loadSourceOp = (RenderedOp)findOperationSource(
  		            (RenderedOp)loadOpImg.getRendering(),"stream");
  			ParameterBlock params = loadSourceOp.getParameterBlock();
  			Vector vectParams = params.getParameters();
  			return (FileSeekableStream)vectParams.get(0);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
		
	/**
	 * A missing stream is ignored, and an IOException from close is swallowed.
	 */
	public static void closeFileStream(PlanarImage src) {
		try {
			FileSeekableStream fs = getFileStream(src);
			if (fs == null)
				return;
			fs.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * retrieves the file that was used to create the origin of the image pointed to by "top"
	 */
	private static File getLoadImageFile(Vector params, String opName) {
		if (params == null || params.size() < 1)
			return null;
		// Only a LoadImage node (case-insensitive) yields a file, taken from its first parameter;
		// a first parameter that is not a File yields null.
		if (opName.equalsIgnoreCase("LoadImage")) {
			try {
				return ((File)params.get(0));
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * Follows first sources down to a node with no sources and returns its LoadImage file. It
	 * returns null if any node on the way is not a RenderedOp, if the first source is not a
	 * PlanarImage, or if the origin is not LoadImage.
	 */
	public static File findSourceFile(PlanarImage firstSrc) {
		if (firstSrc instanceof RenderedOp) {
  		RenderedOp top = (RenderedOp)firstSrc;
  		Vector vectSrc = top.getSources();
  		if (vectSrc.size() == 0) {
  			// Origin image reached !
  			return getLoadImageFile(top.getParameterBlock().getParameters(), top.getOperationName());
  		} else {
  			// retrieve top op source
  			if (vectSrc.size() >= 1 && vectSrc.get(0) instanceof PlanarImage) {
  				return findSourceFile((PlanarImage)vectSrc.get(0));
  			}
  		}
		}
		return null;
	}

	/**
	 * Walks the same first-source chain as findSourceFile and replaces parameter 0 of the
	 * LoadImage origin with itemFile. If the chain ends anywhere else, nothing is changed.
	 */
	public static void setSourceFile(PlanarImage firstSrc, File itemFile) {
		if (firstSrc instanceof RenderedOp) {
  		RenderedOp top = (RenderedOp)firstSrc;
  		Vector vectSrc = top.getSources();
  		if (vectSrc.size() == 0 && top.getOperationName().equalsIgnoreCase("LoadImage")) {
  			// Origin image reached : ok !
  			top.setParameter(itemFile, 0);
  			return;
  		} else {
  			// retrieve top op source
  			if (vectSrc.size() >= 1 && vectSrc.get(0) instanceof PlanarImage) {
  				setSourceFile((PlanarImage)vectSrc.get(0), itemFile);
  				return;
  			}
  		}
		}
	}

	/**
	 * Re-runs the operation with the same name and parameter block, with no rendering hints, and
	 * forces a rendering. Any exception counts as failure, and non-RenderedOp images are always
	 * false.
	 */
	private static boolean canRecreate(PlanarImage dst) {
   	if (dst instanceof RenderedOp) {
	  	RenderedOp op = (RenderedOp)dst;
	  	try {
	  		PlanarImage img = JAI.create(op.getOperationName(), op.getParameterBlock(), null);
	  		img.getRendering();
	  		return true;
	  	} catch (Exception e) {
	  		return false;
	  	}
  	}
   	return false;
	}
	/**
	 * Recurses into every source, not just the first, and is true only if each origin it reaches
	 * can be recreated. A null source vector counts as rebuildable, and sources that are not
	 * PlanarImage are skipped. Example: for Add(Load1, Load2), the result is true only if both
	 * loads re-execute.
	 */
	public static boolean canBeRebuilt(PlanarImage src) {
		if (src == null)
			return false;
		Vector vectSrc = src.getSources();
		if (vectSrc == null)
			return true;
		if (vectSrc.size() == 0) {
			// origin image : recreate its content to check it can re-execute
			return canRecreate(src);
		}
		// not the origin : browse deeper
		for (int i=0; i<vectSrc.size(); i++) {
			if (vectSrc.get(i) instanceof PlanarImage) {
				if (!canBeRebuilt((PlanarImage)vectSrc.get(i)))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * convert RGB to IHS
	 */
	public static PlanarImage toIHS(PlanarImage image) {
		ParameterBlock parameterblock = new ParameterBlock();
		parameterblock.addSource(image);
		RenderedOp result = JAI.create("ConvertRGB2HLS", parameterblock);
		if (result == null) {
			JOptionPane.showMessageDialog(MainWindow.getInstance(),
					"Image does not have an appropriate data structure ! Unable to convert it",
					"Convert to IHS color model", JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}
	
	/**
	 * Returns the first unfiltered layer whose image equals the segment's image, or null if none
	 * matches or the segment has no image.
	 */
	public ImageEntry findItem(Segment reg) {
		
		if (reg == null || reg.getImage() == null)
			return null;
		
		ImageEntry[] table = frame.getDocumentRef().getUnfilteredLayers();
		ImageEntry invert = null;
		
		for (int i=0; i<table.length; i++) {
			if (reg.getImage().equals(table[i].getImage())) {
				invert = table[i];
				break;
			}
		}
		return invert;
	}
	
	/**
	 * Falls back to the base item when nothing is selected or the selection is not an
	 * ImageEntry.
	 */
	private ImageEntry getCurrentItem() {
		ImageEntry item = null;
		// A selection that is not an ImageEntry throws here and is swallowed, leaving item null so
		// the current layer is used.
		try {
			item = (ImageEntry)mainImageCombo.getSelectedItem();
		} catch (Exception e) {
			
		}
		if (item == null) {
			item = frame.getDocumentRef().getCurrentLayer();
		}
		return item;
	}

	/**
	 * all=false, so colour images get "All channels" as their first entry.
	 */
	public static void fillChannelCombo(PlanarImage firstSrc, JComboBox combo) {
		ComboBoxUtils.fill(combo, getChannelNames(firstSrc, false).toArray());
	}
	
	/**
	 * all=true, so colour images list only their band names.
	 */
	public static void fillChannelComboWithAll(PlanarImage firstSrc, JComboBox combo) {
		ComboBoxUtils.fill(combo, getChannelNames(firstSrc, true).toArray());
	}
	
	public static void fillColorModelCombo(PlanarImage firstSrc, JComboBox combo) {
		ComboBoxUtils.fill(combo, getColorModelNames(firstSrc).toArray());
	}
	

	/**
	 * Update the combo to reflect the fact there is a new item in the combo,
	 * and display this new item (if combo is enabled)
	 */
	private synchronized void insertItem(ImageEntry item, int pos) {
		mainImageCombo.removeItemListener(selectionListener);
		// Clamps pos to the item count, so an out-of-range position appends.
		if (mainImageCombo.getItemCount() < pos)
			pos = mainImageCombo.getItemCount();
		// exploit fact accessor-modifier methods behave consistently
		mainImageCombo.insertItemAt(item, pos);
		auxImageCombo.insertItemAt(item, pos);
		topSourceCombo.insertItemAt(item, pos);
		// No base image possible as source for convolution, etc (already in list)
		leftSourceCombo.insertItemAt(item, pos-1);
		middleSourceCombo.insertItemAt(item, pos-1);
		rightSourceCombo.insertItemAt(item, pos-1);
		channelCombo.insertItemAt(item, pos-1);
		mainImageCombo.addItemListener(selectionListener);
		// The listener is back at this point, so selecting the new entry runs selectionListener
		// and shows it on the canvas.
		if (mainImageCombo.isEnabled()) {
			mainImageCombo.setSelectedItem(item);
		}
		frame.markUnmodified();
	}
	
	/**
	 * Appends to the end of all seven item combos, with the same listener handling and selection
	 * as insertItem.
	 */
	private synchronized void addItem(ImageEntry item) {
		mainImageCombo.removeItemListener(selectionListener);
		// exploit fact accessor-modifier methods behave consistently
		mainImageCombo.addItem(item);
		leftSourceCombo.addItem(item);
		middleSourceCombo.addItem(item);
		rightSourceCombo.addItem(item);
		channelCombo.addItem(item);
		auxImageCombo.addItem(item);
		topSourceCombo.addItem(item);
		mainImageCombo.addItemListener(selectionListener);
		if (mainImageCombo.isEnabled()) {
			mainImageCombo.setSelectedItem(item);
		}
		frame.markUnmodified();
	}

	/**
	 * Names the entry after its LoadImage file, or "additional image" when no file is found. It is
	 * inserted at the position returned by the document's addLayer.
	 */
	public synchronized void addImage(PlanarImage src) {
		if (src != null) {
			// Create item & insert it in appropriate place depending on its type
			File itemFile = findSourceFile(src);
			String itemName = "additional image";
			if (itemFile == null)
				itemName = "additional image";
			else
				itemName = itemFile.getName();
			ImageEntry item = new ImageEntry(src, itemName, false);
			insertItem(item, frame.getDocumentRef().addLayer(item));
		}
	}
	
	/**
	 * True only when the property exists and is Boolean true; a failing lookup or a value of
	 * another type gives false.
	 */
	private static boolean getBooleanProperty(PlanarImage img, String prop) {
		Object propVal = null;
		try {
			propVal = img.getProperty(prop);
		} catch (Exception e) {
		}			
		if (propVal != null && propVal instanceof Boolean  && ((Boolean)propVal).booleanValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks src itself, then walks first sources and returns the first node whose operation name
	 * matches, ignoring case. Reaching a node with no sources gives null, and a non-RenderedOp
	 * source causes a cast failure that is caught and also gives null.
	 */
	public static PlanarImage findOperationSource(PlanarImage src, String opName) {
		
		if (! (src instanceof RenderedOp)) {
			return null;
		}
		
		RenderedOp ro = (RenderedOp)src;
		if (ro.getOperationName().equalsIgnoreCase(opName)) {
			return src;
		} else {
			try {
		  	PlanarImage srcSource = src;
		  	while (srcSource.getNumSources() > 0) {
		  		ro = (RenderedOp)srcSource.getSourceImage(0);
					if (!ro.getOperationName().equalsIgnoreCase(opName))
						srcSource = srcSource.getSourceImage(0);
					else
						return ro;
		  	}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A blank or null name becomes "image". The "untiled operation" property sets the entry's
	 * untiled flag, and "tiled framework" sets its modified state. A "Synthetic" image is saved to
	 * disk by a background thread. An untiled one asks the user: yes saves it to disk as
	 * persistent, no caches a temporary file. Otherwise the entry is registered and added at once.
	 * In the thread paths the entry is returned before it is registered, and it is only added if
	 * the save succeeds.
	 */
	public synchronized ImageEntry addImageItem(PlanarImage img, String itemName) {
		ImageEntry item = null;
		if (img != null) {	
			boolean isUntiledOperation = false;
			if (itemName == null || itemName.trim().isEmpty())
				itemName = "image";
			isUntiledOperation = getBooleanProperty(img, "untiled operation");
			item = new ImageEntry(img, itemName, isUntiledOperation);
			boolean synthetic = getBooleanProperty(img, "tiled framework");
			item.setModified(synthetic);
			synthetic = getBooleanProperty(img, "Synthetic");
			if (synthetic) {
				new ImageSaveThread(item, "Please wait... saving the image", 
						false).start();
			} else if (isUntiledOperation) {
				int reply = JOptionPane.showConfirmDialog(MainWindow
						.getInstance(), "If you do not save on disk, \"" 
								+ itemName+ "\"" +
										"needs\nto be recalculated next time the project is loaded.\n"
										+ "Do you want to save the image on disk ?", 
										"Save Image on Disk", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (reply == JOptionPane.YES_OPTION) {
					item.markNotPersistent(false);
					new ImageSaveThread(item, "Please wait... saving the image", 
							false).start();
				} else {
					new ImageSaveThread(item, "Please wait... saving a tempory image file", 
							true).start();
				}
			}
			else {
				frame.getDocumentRef().addOperationLayer(item);
				addItem(item);
			}
		}
		return item;
	}

	// Remove an image from the document
	public final void removeImageItem(PlanarImage img) {
		mainImageCombo.removeItemListener(selectionListener);
		frame.getDocumentRef().removeImage(img);
		mainImageCombo.setSelectedIndex(0);
		mainImageCombo.addItemListener(selectionListener);
	}

	/**
	 * On a new main selection, shows the entry's image and rebuilds channelOptionsCombo with the
	 * all=true names while that combo's own listeners are detached. It then restores the previous
	 * index if it still exists, otherwise index 0. Example: index 2 selected, then a gray image
	 * gives one entry, so index 0 is selected.
	 */
	private ItemListener selectionListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				final ImageEntry item = getCurrentItem();
				// Focus to selected item
				frame.getCanvas().setImage(item.getImage());
				PlanarImage img = item.getImage();
				// refresh the channel list
  			final ItemListener listeners[] = channelOptionsCombo.getItemListeners();
  			for (int j=0; j<listeners.length; j++) {
  				channelOptionsCombo.removeItemListener(listeners[j]);
  			}
  			int channelSel = channelOptionsCombo.getSelectedIndex();
  			ComboBoxUtils.fill(channelOptionsCombo, getChannelNames(img, true));
  			// Clearing the selection before reattaching makes the following setSelectedIndex a
  			// real change, so the reattached listeners get an event even when the index is
  			// unchanged.
  			channelOptionsCombo.setSelectedIndex(-1);
	  		for (int j=0; j<listeners.length; j++) {
	  			channelOptionsCombo.addItemListener(listeners[j]);
	  		}
  			if (channelOptionsCombo.getItemCount() > channelSel && channelSel != -1) {
  				channelOptionsCombo.setSelectedIndex(channelSel);
  			} else {
  				channelOptionsCombo.setSelectedIndex(0);
  			}
			}
		}
	};

	public final JComboBox getMainCombo() {
		return mainImageCombo;
	}
	/**
	 * Each source and channel getter strips every item listener before returning the combo, so
	 * callers attach their own listeners to a bare combo. The main, aux and colour-model getters
	 * leave listeners in place.
	 */
	public final JComboBox getLeftSourceCombo() {
		final ItemListener listeners[] = leftSourceCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			leftSourceCombo.removeItemListener(listeners[j]);
		}
		return leftSourceCombo;
	}
	
	
	public final JComboBox getMiddleSourceCombo() {
		final ItemListener listeners[] = middleSourceCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			middleSourceCombo.removeItemListener(listeners[j]);
		}
		return middleSourceCombo;
	}
	
	public final JComboBox getRightSourceCombo() {
		final ItemListener listeners[] = rightSourceCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			rightSourceCombo.removeItemListener(listeners[j]);
		}
		return rightSourceCombo;
	}
	
	public final JComboBox getTopSourceCombo() {
		final ItemListener listeners[] = topSourceCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			topSourceCombo.removeItemListener(listeners[j]);
		}
		return topSourceCombo;
	}

	public final JComboBox getChannelOptionsCombo() {
		final ItemListener listeners[] = channelOptionsCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			channelOptionsCombo.removeItemListener(listeners[j]);
		}
		return channelOptionsCombo;
	}
	
	public final JComboBox getChannelCombo() {
		final ItemListener listeners[] = channelCombo.getItemListeners();
		for (int j=0; j<listeners.length; j++) {
			channelCombo.removeItemListener(listeners[j]);
		}
		return channelCombo;
	}

	public final JComboBox getAuxImageCombo() {
		return auxImageCombo;
	}

	public final JComboBox getColorModelComboBox() {
		return colorModelCombo;
	}
	
	/**
	 * Shows the entry's icon and text with the list's colours and font. A null value gives no icon
	 * and empty text; any other non-ImageEntry value fails the cast.
	 */
	final class ComboCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			ImageEntry item = (ImageEntry)value;

			setIcon(item == null ? null : item.getIcon());
			setText(value == null ? "" : item.toString());

			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBorder(noFocusBorder);

			return this;
		}
	}

}
