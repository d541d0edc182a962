/*
 * Builds the side panel that controls how a project's image canvas is viewed: a zoom slider with
 * actual-size and best-fit buttons, and a check tree whose ticks show or hide the main image,
 * thumbnail, lens, calibration scale and the drawing layers. The slider position maps
 * logarithmically to the viewport scale and goes through setZoom. Wheel events on the canvas only
 * move the slider, so they take the same path. Clicking a tree node flips its tick and hands the
 * node to onNodeChanged, which pushes the new state into the canvas object model or the frame. The
 * classifier item groups are rebuilt by the set*Items methods, and their ticks are read back
 * through isItemChecked.
 */
package com.norvinor.mainlib;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.RotatedLabel;
import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.cell.ClassifierItemNode;
import com.norvinor.mainlib.cell.DrawingItemNode;
import com.norvinor.mainlib.cell.DrawingTypeNode;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Every canvas, drawing and sibling-panel access goes through the ProjectFrame held in document,
 * so the frame must be non-null when the constructor runs.
 */
public final 
class ImageViewPanel extends JPanel {

	/**
	 * Starts null and is used without a null check by setZoom, setThumbnailVisible, the Thumbnail
	 * tick and ViewChangeListener, so setImageView has to run before any of those are reached.
	 */
	private CanvasPanel imageView = null;

	private ProjectFrame document = null;


	/**
	 * Group nodes under Drawings are kept in fields so that their item children can be rebuilt
	 * later and, for vProfileNode, so its tick can be read directly.
	 */
	private DrawingTypeNode pointCountNode;
	private DrawingTypeNode objectExtractNode;

	private DrawingTypeNode vProfileNode;	
	
	private DrawingTypeNode imageFactoryNode;
	private CheckTree layerTree = new CheckTree();
	
	private CheckTreeNode lensNode;
	private CheckTreeNode thumbnailNode;
	private CheckTreeNode scaleNode;
	private CheckTreeNode drawingsNode;
	
	/**
	 * Each map links a ClassLabel id to its tree node in one group. A map is replaced whole by its
	 * set*Items method and stays null until that method first receives a non-null list.
	 */
	private Hashtable<Integer, ClassifierItemNode> pointCountItems;
	private Hashtable<Integer, ClassifierItemNode> objectExtractItems;
	private Hashtable<Integer, ClassifierItemNode> imageFactoryItems;
		
	/**
	 * GUI CONTROLS
	 */
	private JPanel northPanel = new JPanel();
	private BorderLayout borderLayout = new BorderLayout();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JSlider zoomSlider = new JSlider();
	private JButton actualSizeButton = new JButton();
	private JButton bestFitButton = new JButton();	
	/**
	 * updateZoomTitle rewrites this title, and the slider is repainted so the new text shows.
	 */
	private TitledBorder zoomBorder = new TitledBorder("Zoom : 100%"); //$NON-NLS-1$

	// Maps the slider position logarithmically onto the scale range of the viewport
	private ChangeListener zoomChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {

			int value = zoomSlider.getValue();
			// The slider runs from -100 to 100, so the ratio lies between -1 and 1; position 50
			// gives 0.5.
			double ratioScale = (double) value / zoomSlider.getMaximum();
			
			ViewState2 vs = document.getCanvas().getViewport();

			double maxScale = vs.getMaxScale();

			// exp(ratio * ln(maxScale)) equals maxScale raised to the ratio. Position 0 gives
			// scale 1, +100 gives maxScale and -100 gives 1/maxScale; with maxScale 8 and position
			// 50, the scale comes out near 2.83.
			double toScale = ratioScale * Math.log(maxScale);
			double newScale = Math.exp(toScale);
			
			double maxs = vs.getMaxScale();
			double mins = vs.getMinScale();

			// Snaps the scale to a step of 0.0005 by working in thousandths: 1.23456 becomes
			// 1234.56, its floor is 1234 and the remainder .56 adds 0.5, giving 1.2345.
			double roundScale = Math.floor(newScale * 1000);
			double remainder = newScale * 1000 - roundScale;
			
			if (remainder >= 0.5) {
				roundScale += 0.5;
			}
			
			newScale = roundScale / 1000;
			
			// Clamps into the viewport's own bounds, which the log mapping above does not read, so
			// a minScale above 1/maxScale cuts off the low end of the slider.
			if (newScale < mins) newScale=mins;
			if (newScale > maxs) newScale=maxs;
			
			setZoom(newScale);			

		}
	};

	private JScrollPane treeScrollPane = new JScrollPane();

	/**
	 * jbInit reads document at once, so the field must be assigned first. An exception during
	 * setup is only printed, which can leave the panel partly built.
	 */
	public ImageViewPanel(ProjectFrame doc) {

		document = doc;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	protected final void finalize() throws Throwable {
		
		imageView=null;
		document = null;
		pointCountNode=null;
		objectExtractNode=null;
		vProfileNode = null;
		imageFactoryNode = null;
		pointCountItems=null;
		objectExtractItems=null;
		lensNode = null;
		scaleNode = null;
		thumbnailNode =null;
		drawingsNode = null;
		super.finalize();
		
	}	
	
	public final void setImageView(CanvasPanel view) {

		this.imageView = view;

	}

	/**
	 * Builds the controls and the layer tree, then registers listeners on the frame's viewport and
	 * canvas.
	 */
	private void jbInit() throws Exception {

		final ImageViewPanel panel = this;

		setLayout(borderLayout);
		northPanel.setLayout(gridBagLayout);
		
		actualSizeButton.setPreferredSize(SwingUtils.buttonSize());
		actualSizeButton.setToolTipText("Actual pixel size");
		actualSizeButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/zoomActualSize.png"))); //$NON-NLS-1$
		
		actualSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Position 0 maps to exp(0), which is scale 1. If the slider already sits at 0, no
				// change event fires and the scale is left as it is.
				zoomSlider.setValue(0);
				
			}
		});

		
		bestFitButton.setPreferredSize(SwingUtils.buttonSize());
		bestFitButton.setToolTipText("Resize to best fit");
		bestFitButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/zoomBestFit.png"))); //$NON-NLS-1$
		
		bestFitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				document.getCanvas().zoomToFit();
				document.getCanvasPanel().updateLayout();
				
				updateZoomTitle();
				
				// update the slider position without triggering another zoom
				zoomSlider.removeChangeListener(zoomChangeListener);
				
				// Inverts the slider mapping: position = ln(scale) / ln(maxScale) * 100. With
				// maxScale 8 and a fitted scale of 2, this gives 33. The listener is detached
				// meanwhile, so the rounding in zoomChangeListener does not move the fitted scale.
				zoomSlider.setValue((int) Math.round(Math.log(document.getCanvas().getViewport().getScale()) / Math.log(document.getCanvas().getViewport().getMaxScale()) * zoomSlider.getMaximum()));
				
				zoomSlider.addChangeListener(zoomChangeListener);
				
			}
		});

		// Runs while the default range is still 0 to 100, then widens the range so the value stays
		// 0. The change listener is added only afterwards, so setup triggers no zoom.
		zoomSlider.setValue(0);
		zoomSlider.setMinimum(-100);
		zoomSlider.setMaximum(100);
		
		zoomSlider.setBorder(zoomBorder);
		SwingUtils.setFixedWidth(zoomSlider, 80);

		zoomSlider.addChangeListener(zoomChangeListener);

		add(northPanel, BorderLayout.NORTH);
		
		add(treeScrollPane, BorderLayout.CENTER);

		// Puts the slider in column 0, the only one with horizontal weight, best fit in column 1
		// and actual size in column 2, regardless of the order of the add calls.
		northPanel.add(zoomSlider, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5, 5, 5, 0), 0, 0));
		northPanel.add(actualSizeButton, new GridBagConstraints(2, 0, 1, 1, 0.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5, 5, 5, 5), 0, 0));
		northPanel.add(bestFitButton, new GridBagConstraints(1, 0, 1, 1, 0.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5, 5, 5, 0), 0, 0));

		final CheckTree tree = layerTree;

		DefaultMutableTreeNode root;

		// The five top-level layers are told apart in onNodeChanged by their label text, so
		// renaming any label here breaks that dispatch. Only the Thumbnail, Lens, Scale and
		// Drawings nodes are also kept in fields.
		root = new DefaultMutableTreeNode("root"); //$NON-NLS-1$

		CheckTreeNode layer;

		layer = new CheckTreeNode("Main Image", true);		
		root.add(layer);

		thumbnailNode = layer = new CheckTreeNode("Thumbnail", true);
		root.add(layer);

		lensNode = layer = new CheckTreeNode("Lens", false);
		root.add(layer);

		scaleNode = layer = new CheckTreeNode("Scale (Calibration)", false);
		root.add(layer);

		// Each drawing type node carries a MeasureType code, which onNodeChanged and
		// refreshDrawings use as the key to the matching Layer in the canvas object model.
		drawingsNode = layer =  new CheckTreeNode("Drawings", true);

			CheckTreeNode note;

			note = new DrawingTypeNode(MeasureType.NOTE.getLabel(), MeasureType.NOTE.getCode(), true);
			layer.add(note);
			
			note = new DrawingTypeNode(MeasureType.MEASURE1D.getLabel(), MeasureType.MEASURE1D.getCode(),true);
			layer.add(note);
			note = new DrawingTypeNode(MeasureType.MEASURE2D.getLabel(), MeasureType.MEASURE2D.getCode(),true);
			layer.add(note);
			this.objectExtractNode =  new DrawingTypeNode(MeasureType.OBJECTEXTRACT.getLabel(), MeasureType.OBJECTEXTRACT.getCode(),
					true);
			
			layer.add(this.objectExtractNode);
			

			this.pointCountNode = new DrawingTypeNode(MeasureType.POINTCOUNT.getLabel(), MeasureType.POINTCOUNT.getCode(), true);
			layer.add(this.pointCountNode);

			this.vProfileNode = new DrawingTypeNode(MeasureType.VPROFILE.getLabel(), MeasureType.VPROFILE.getCode(), false);
			layer.add(this.vProfileNode);			
			

			this.imageFactoryNode = new DrawingTypeNode("Marker (Image Factory)", MeasureType.IMAGEFACTORY.getCode(), true);
			layer.add(this.imageFactoryNode);			
		
		root.add(layer); 

		// With asksAllowsChildren false, a node counts as a leaf whenever it has no children, so
		// an emptied item group shows as a leaf.
		DefaultTreeModel model = new DefaultTreeModel(root, false);

		tree.setModel(model);
		tree.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent event) {

				CheckTree treeC = (CheckTree) event.getSource();

				TreePath path = treeC.getPathForLocation(event.getX(), event
						.getY());

				if (path != null) {
					Object o = path.getLastPathComponent();
					if (o instanceof CheckTreeNode) {
						CheckTreeNode node = (CheckTreeNode) o;

						// Any CheckTreeNode under the pointer is toggled on release, group or item
						// alike. The display refresh comes before onNodeChanged applies the new
						// state.
						node.setChecked(!node.isChecked());
						layerTree.refreshNode(node);
						panel.onNodeChanged(node);
					}

				}

			}

		});

		treeScrollPane.setViewportView(tree);

		// The viewport listener keeps the thumbnail, lens and multi-view in step with any viewport
		// change. The wheel listener routes canvas wheel zooming through the slider.
		document.getCanvas().getViewport().addListener(new ViewChangeListener());
		document.getCanvas().addMouseWheelListener(new ZoomWheelListener());
		
	}

	/**
	 * Runs on each viewport change. It refits the thumbnail view only when that view is not in
	 * auto-fit mode, then refreshes the lens and multi-view panels.
	 */
	private final class ViewChangeListener implements Task {

		private ImageViewPanel outer = ImageViewPanel.this;
		
		public void execute() {
			
			if (!outer.imageView.isAutoFit()){ 
				outer.imageView.fitToView();
			}
			
			outer.document.getLensPanel().refresh();
			
			outer.document.getMultiViewPanel().refresh();
			
		}
	}	
	
	private final class ZoomWheelListener implements MouseWheelListener{
		
		private ImageViewPanel outer=ImageViewPanel.this;
		
		public void mouseWheelMoved(MouseWheelEvent event) {
			
			int current = outer.zoomSlider.getValue();
			
			// One notch with a scroll amount of 3 moves the slider by 3 positions, and a positive
			// rotation zooms in.
			int delta = event.getWheelRotation() * event.getScrollAmount();			
			
			// The slider model clamps the value to the range -100 to 100, so wheel input past
			// either end has no effect.
			outer.zoomSlider.setValue(current + delta);
			
		}
		
	}
		
	/**
	 * Sets the tick and the view together without going through onNodeChanged.
	 */
	public final void setThumbnailVisible(boolean visible) {

		this.thumbnailNode.setChecked(visible);
		this.layerTree.refreshNode(thumbnailNode);
		this.imageView.setVisible(visible);

	}
	
	public final boolean isThumbnailVisible() {

		return this.thumbnailNode.isChecked();

	}
	
	public final boolean isScaleChecked() {

		return this.scaleNode.isChecked();

	}
	
	public final boolean isDrawingsChecked() {

		return this.drawingsNode.isChecked();

	}	

	public final void setLensChecked(boolean checked) {

		this.lensNode.setChecked(checked);
		this.layerTree.refreshNode(lensNode);

	}
	
	/**
	 * @param scale
	 */
	public final void setZoom(double scale) {

		// The slider position is not changed here, so callers other than the slider can leave it
		// out of step with the scale.
		document.getCanvas().setScaleKeepCenter(scale);
		this.imageView.refreshView();
		this.updateZoomTitle();

	}
	
	/**
	 * message from tree nodes
	 * @param node
	 */
	public final void onNodeChanged(CheckTreeNode node) {
		
		final ImageViewPanel panel = this;
		
		final ProjectFrame frame = panel.document;

		
		if (node instanceof DrawingTypeNode) {			
			
			final DrawingTypeNode drawNode = (DrawingTypeNode) node;
			
			
			// Clears the selection before any layer or item changes visibility.
			frame.getDrawing().getObjectModel().setSelection(null);
			
			// Item nodes are tested before the generic case. Classifier items change only their
			// ClassLabel, rotated labels also repaint the frame, and any other DrawingTypeNode
			// hides or shows a whole Layer.
			if (drawNode instanceof ClassifierItemNode){
				
				final ClassifierItemNode classifierNode = (ClassifierItemNode)drawNode;
				
				((ClassLabel) classifierNode.getUserObject()).setVisible(drawNode.isChecked());				
				
			} else if (drawNode instanceof DrawingItemNode){
				
				final DrawingItemNode drawingNode = (DrawingItemNode) drawNode; 
				
				((RotatedLabel) drawingNode.getUserObject()).setVisible(drawNode.isChecked());
				
				frame.repaint();
				
			} else {
				
				// A type with no Layer in the object model is left alone; only the canvas and
				// multi-view repaints below apply.
				Layer drawingLayer = frame.getDrawing().getObjectModel().getLayer(drawNode.getType());
				
				if (drawingLayer!=null)
					drawingLayer.setHidden(!drawNode.isChecked());
				
			}
												
			frame.getCanvas().repaint();
			frame.getMultiViewPanel().repaintVisible();
			
			// Point counting is recomputed for both the point count group node and its class
			// items, since both carry the POINTCOUNT code.
			if (drawNode.getType()==MeasureType.POINTCOUNT.getCode()){
				
				frame.refreshPointCounting();
				
			}
			
		} else {
			
			// Top-level layers are matched by label text without regard to case. The Drawings node
			// only triggers repaints and sets no layer state here.
			if (node.toString().equalsIgnoreCase("Scale (Calibration)")) {
				
				Calibration.repaintRuler(frame.getCanvas());
				
			} else if (node.toString().equalsIgnoreCase("Main Image")){ 
				
				frame.getCanvas().setRepaintEnabled(node.isChecked());
				
			} else if (node.toString().equalsIgnoreCase("Thumbnail")){ 
				
				panel.imageView.setVisible(node.isChecked());			
				
			} else if (node.toString().equalsIgnoreCase("Lens")){ 
				
				frame.setLensEnabled(node.isChecked());			
				
			} else if (node.toString().equalsIgnoreCase("Drawings")){
				
				frame.getCanvas().repaint();
				frame.getMultiViewPanel().repaintAll();
				
			}
			
		}		
		
	}
		
	/**
	 * Copies visibility from the object model's layers into the tree, the opposite direction of
	 * onNodeChanged. It then rebuilds the vertical profile items and repaints the canvas.
	 */
	public final void refreshDrawings() {
		
		Canvas canvas = this.document.getDrawing().getObjectModel();
		
		Enumeration children = this.drawingsNode.children();
		
		while (children.hasMoreElements()){
		
			CheckTreeNode  var=(CheckTreeNode)children.nextElement();
			
			if (var instanceof DrawingTypeNode){			
			
				DrawingTypeNode drawingNode = (DrawingTypeNode) var;

				Layer drawingLayer = canvas.getLayer(drawingNode.getType());			
				
				// A type with no Layer in the model keeps its current tick.
				if (drawingLayer!=null)
					drawingNode.setChecked(drawingLayer.isVisible());			
			}			
			
		}

		this.refreshVProfiles();
		
		this.document.getCanvas().repaint();
		
	}

	/**
	 * Replaces the point count group's children with one node per label, ticked from the label's
	 * own visibility. With duplicate ids both nodes stay in the tree, but the map keeps only the
	 * later one. A null list empties the group and leaves the previous map in place.
	 */
	public synchronized final void setPointCountItems(ArrayList<ClassLabel> items) {
		
		
		if (this.pointCountNode!=null){
		
				
			this.pointCountNode.removeAllChildren();
		
			ClassLabel classLabel;
			ClassifierItemNode pointNode;
				
			if (items!=null){

				// Sized to the list so that filling it needs no rehashing.
				this.pointCountItems = new Hashtable<Integer, ClassifierItemNode>(items.size());
				
				for(int i=0;i<items.size();i++){	
					
					classLabel = (ClassLabel) items.get(i);
					
					pointNode= new ClassifierItemNode(classLabel, MeasureType.POINTCOUNT.getCode(), classLabel.getId(), classLabel.isVisible());						
						
					this.pointCountNode.add(pointNode);
					
					this.pointCountItems.put(pointNode.getId(), pointNode);
					
				}
				
			}
				
			this.layerTree.refreshNode(this.pointCountNode);			
			
			if (this.pointCountNode.getType()==MeasureType.POINTCOUNT.getCode()){
				
				this.document.refreshPointCounting();
				
			}
			
		}
			
	}	

	/**
	 * Same rebuild as setPointCountItems for the object extraction group, without the point
	 * counting refresh.
	 */
	public synchronized final void setObjectExtractItems(ArrayList<ClassLabel> items) {
		
		if (this.objectExtractNode!=null){
		
			this.objectExtractNode.removeAllChildren();
		
			ClassLabel classLabel;
			ClassifierItemNode pointNode;
				
			if (items!=null){
				
				this.objectExtractItems = new Hashtable<Integer, ClassifierItemNode>(items.size());
					
				for(int i=0;i<items.size();i++){	
					
					classLabel = (ClassLabel) items.get(i);
					
					pointNode= new ClassifierItemNode(classLabel, MeasureType.OBJECTEXTRACT.getCode(), classLabel.getId(), classLabel.isVisible());						
						
					this.objectExtractNode.add(pointNode);
					
					this.objectExtractItems.put(pointNode.getId(), pointNode);
					
				}
				
			}
				
			this.layerTree.refreshNode(this.objectExtractNode);
			
		}
		
	}

	/**
	 * Same rebuild for the image factory marker group.
	 */
	public synchronized final void setImageFactoryItems(ArrayList<ClassLabel> items) {
		
		if (this.imageFactoryNode!=null){
		
					
			this.imageFactoryNode.removeAllChildren();
		
			ClassLabel classLabel;
			ClassifierItemNode pointNode;
				
			if (items!=null){

				this.imageFactoryItems = new Hashtable<Integer, ClassifierItemNode>(items.size());
				
				for(int i=0;i<items.size();i++){	
					
					classLabel = (ClassLabel) items.get(i);
					
					pointNode= new ClassifierItemNode(classLabel, MeasureType.IMAGEFACTORY.getCode(), classLabel.getId(), classLabel.isVisible());						
						
					this.imageFactoryNode.add(pointNode);
					
					this.imageFactoryItems.put(pointNode.getId(), pointNode);
				
				}
				
			}
				
			this.layerTree.refreshNode(this.imageFactoryNode);			
				
		}
		
	}	
	
	
	/**
	 * Rebuilds the vertical profile children from the object model's profile layer each time it is
	 * called. Item ticks start from isVisible2, and the group tick itself is kept.
	 */
	public synchronized final void refreshVProfiles(){
		
		if (this.vProfileNode!=null){

			this.vProfileNode.removeAllChildren();
			
			List<RotatedLabel> labels = document.getDrawing().getObjectModel().getProfileLayer().getChildren();
						
			if (labels!=null){
				
				for (int i=0; i< labels.size(); i++){
					
					RotatedLabel rotatedLabel = labels.get(i);
					
					DrawingItemNode node = new DrawingItemNode(rotatedLabel, MeasureType.VPROFILE.getCode(), rotatedLabel.isVisible2());
					
					this.vProfileNode.add(node);
					
				}
				
			}
			
			this.layerTree.refreshNode(this.vProfileNode);
			
		}
		
	}
	
	/**
	 * Dispatches on the MeasureType code to the matching group map. Any other code answers false.
	 */
	public final boolean isItemChecked(int code, int itemId) {
		
		
		if (code==MeasureType.POINTCOUNT.getCode()){
			
			return this.isPointCountChecked(itemId);
			
		} else if (code==MeasureType.OBJECTEXTRACT.getCode()){
			
			return this.isObjectExtractChecked(itemId);
			
		} else if (code==MeasureType.IMAGEFACTORY.getCode()){
			
			return this.isImageFactoryChecked(itemId);
			
		}
		
		return false;
		
	}

	public final boolean isPointCountChecked(int itemId) {
		
	 	if (this.pointCountItems!=null){
	 		
	 		ClassifierItemNode item = this.pointCountItems.get(itemId);
	 		
	 		if (item!=null){
	 			
	 			return item.isChecked();
	 			
	 		}
	 		
	 	}
	 	
	 	// With no map yet, or an id not in it, the item is treated as visible.
	 	return  true;
		
	}

	public final boolean isObjectExtractChecked(int itemId) {
		
	 	if (this.objectExtractItems!=null){
	 		
	 		ClassifierItemNode item = this.objectExtractItems.get(itemId);
	 		
	 		if (item!=null){
	 			
	 			return item.isChecked();
	 			
	 		}
	 		
	 	}
	 	
	 	return  true;
		
	}		

	public final boolean isImageFactoryChecked(int itemId) {
		
	 	if (this.imageFactoryItems!=null){
	 		
	 		ClassifierItemNode item = this.imageFactoryItems.get(itemId);
	 		
	 		if (item!=null){
	 			
	 			return item.isChecked();
	 			
	 		}
	 		
	 	}
	 	
	 	return  true;
		
	}	

	/**
	 * Reads only the group tick, not the individual profile items; with no group node it answers
	 * true.
	 */
	public final boolean isVProfileChecked(){
		
		if (this.vProfileNode!=null)
			return this.vProfileNode.isChecked();
		
		return true;
		
	}

	public final void expandTree() {
			
		// expandRow counts visible rows, so which node index 4 opens depends on whether the root
		// is shown and which rows above it are expanded.
		this.layerTree.expandRow(4);
		
	}

	public final void updateZoomTitle() {
		
		// The percentage is scale times 100, so a scale of 1.5 is passed to the formatter as 150.
		this.zoomBorder.setTitle("Zoom : " + NumberFormats.formatPlain(this.document.getCanvas().getViewport().getScale() * 100.0) + "% ");
		
		this.zoomSlider.repaint();
		
	}
	
	public final ProjectFrame getDocument() {
		
		return this.document;
		
	}
	
}
