/*
 * Image-factory operator that segments the source by one of several methods picked from the
 * operator list. Simple binarization is handled here: the source is reduced to gray and a
 * threshold is computed from the histogram of the processing area, using the method chosen in
 * methodCombo. BinaryOp.binarize then applies that threshold, either at once or in a ThresholdTask
 * worker when the image has more than 9 levels. The other methods install the matching dialog or
 * panel on the view and return null. The worker branch also returns null, and its result reaches
 * the view later through setResultImage.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.segmentation.ThresholdPanel2;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.ThresholdDialog;
import com.norvinor.segmentation.ClusteringDialog;
import com.norvinor.segmentation.ArtificialBackgroundDialog;
import com.norvinor.segmentation.WatershedPanel;
import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  SegmentationOp operator
 *  
 *  This operator permit to perform several segmentation methods :
 * <ul>
 * <li><b>None</b> : this is imply not run any segmentation tool</li>
 * <li><b>Simple Binarization</b> : this method to binarize the image
 * <li><b>K-means clustering</b> : see ClusteringDialog</li>
 * <li><b>Watershed</b> : see WatershedPanel</li>
 * <li><b>Artificial Background</b> : see ArtificialBackgroundDialog</li>
 * </ul>
 */
public final class SegmentationOp 
extends ImageFactoryOp
{
	/**
	 * These indexes are the cases of the switch in process, so reordering them changes which
	 * method runs.
	 */
	public static final String[] METHOD_NAMES = new String[]
	{
		"None",
		"Simple Binarization",
		"Color or gray intensity threshold",
		"K-means clustering",
		"Watershed",
		"Artificial Background"
	};
	
	/**
	 * Lists ThresholdPanel2.THRESHOLD_METHODS; its selected index picks the histogram method in
	 * computeThreshold, and any change reruns the operation through the view.
	 */
	private JComboBox methodCombo;

	private JLabel thresholdLabel = new JLabel();
	private JPanel controlPanel = new JPanel();
	private GridBagLayout layout = new GridBagLayout();
	private Component spacer = Box.createHorizontalStrut(8);

	public SegmentationOp(final ImageFactoryView ifv) {		
		super("Segmentation", METHOD_NAMES, 1, ifv);
		methodCombo = new JComboBox(ThresholdPanel2.THRESHOLD_METHODS);

		try {
			controlPanel.setLayout(layout);
			thresholdLabel.setText("Histogram threshold :");
			methodCombo.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {									
					imageFactoryView.runOperation(false);
				}
			});
			controlPanel.add(methodCombo,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 15, 5), 0, 0));
			controlPanel.add(thresholdLabel,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 15, 0), 0, 0));
			controlPanel.add(spacer,      new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final String getHelpEntry() {
		return "Segmentation";
	}

	/**
	 * Builds a histogram restricted to the view's processing area and returns band 0 of the chosen
	 * threshold truncated to int, so 127.8 becomes 127. Band 0 is enough because process converts
	 * multi-band sources to gray first.
	 */
	private int computeThreshold(PlanarImage src) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(src);       
		pb.add(new ROIShape(imageFactoryView.getAreaForProcess()));
		PlanarImage histoimage = JAI.create("histogram", pb); 

		Histogram hist = (Histogram)histoimage.getProperty("histogram");

		switch(methodCombo.getSelectedIndex()) 
		{
		case 0: return (int) hist.getIterativeThreshold()[0];

		case 1: return (int) hist.getMaxVarianceThreshold()[0];

		case 2: return (int) hist.getMaxEntropyThreshold()[0];

		case 3: return (int) hist.getMinErrorThreshold()[0];

		case 4: return (int) hist.getMinFuzzinessThreshold()[0];
		}

		// Reached when the selected index is outside 0 to 4, for example -1 with nothing selected,
		// and falls back to the iterative method.
		return (int) hist.getIterativeThreshold()[0];
	}

	/**
	 * Runs the binarization on a JmvThread for sources with many levels, disabling the view's
	 * controls and methodCombo while it works.
	 */
	private final class ThresholdTask
	extends JmvThread
	{
		private PlanarImage src;
		
		public ThresholdTask(PlanarImage src)	{			
			super(METHOD_NAMES[1] + "...", true, false);
			this.src = src;
		}

		@Override
		public final void doProcessing()
		{				
			imageFactoryView.setControlsEnabled(false);
			methodCombo.setEnabled(false);

			getStatusBar().setUnknownProgress(true);
			PlanarImage dst = BinaryOp.binarize(src, computeThreshold(src));

			dst = RegionShape.applyArea(imageFactoryView.getSelectedArea(), dst);
			PlanarImage results = null;			

			try {			
				// The canvas call receives this task. If it fails, the controls are re-enabled
				// before the RuntimeException is thrown, so the view does not stay disabled.
				results = imageFactoryView.getApplication().getCanvas().processImage(dst, this, null);
			}
			catch(Exception ex) {
				methodCombo.setEnabled(true);
				imageFactoryView.setControlsEnabled(true);
				throw new RuntimeException();
			}			

			getStatusBar().setUnknownProgress(false);
			methodCombo.setEnabled(true);				
			imageFactoryView.setControlsEnabled(true);

			// The result is delivered here rather than returned, because process has already
			// returned null for this path.
			imageFactoryView.setResultImage(results);
			getStatusBar().setProgress(100);
		}		
	}

	@Override
	public final PlanarImage process(PlanarImage sourceImg, PlanarImage sourceImg2)	{				
		int type = getJComboBoxOpList().getSelectedIndex();

		// Source 1 is hidden for every method and shown again only for simple binarization.
		imageFactoryView.setSource1Visible(false);

		switch(type) 
		{
		case 0:	// none
			return sourceImg;

		case 1:				
			imageFactoryView.setSource1Visible(true);			
			// An already binary source is returned as is, before the threshold panel is added.
			if(ImageUtil.isBinary(sourceImg.getSampleModel())) 
				return sourceImg;

			imageFactoryView.getParametersPanel().add(controlPanel, BorderLayout.NORTH);

			if(sourceImg.getSampleModel().getNumBands() > 1) 
				sourceImg = BandUtils.toGray(sourceImg);
			
			// More than 9 levels: binarize in a background task
			if(SwingUtils.countLevels(sourceImg, imageFactoryView.getAreaForProcess()) > 9)
				new ThresholdTask(sourceImg).start();
			else {
				// A source with few levels, such as one with only 4 distinct values, is binarized
				// synchronously and returned directly; one with 256 levels would go to
				// ThresholdTask instead.
				PlanarImage dst = BinaryOp.binarize(sourceImg, computeThreshold(sourceImg));
				return RegionShape.applyArea(imageFactoryView.getSelectedArea(), dst);
			}

			// The worker has been started, so no image is returned now.
			return null;

		case 2: // RGB or Grey
			// A new dialog is created only when the current one is of another type, so repeated
			// runs keep an open ThresholdDialog; cases 3 to 5 follow the same pattern.
			if(!(imageFactoryView.getDialog() instanceof ThresholdDialog))					
				imageFactoryView.setDialog(new ThresholdDialog(imageFactoryView));

			break;

		case 3: // K-mean clustering					
			if(!(imageFactoryView.getDialog() instanceof ClusteringDialog))					
				imageFactoryView.setDialog(new ClusteringDialog(imageFactoryView));

			break;

		case 4: // watershed
			if(!(imageFactoryView.getDialog() instanceof WatershedPanel))
				imageFactoryView.setDialog(new WatershedPanel(imageFactoryView));										

			break;						

		case 5: // artificial background
			if(!(imageFactoryView.getDialog() instanceof ArtificialBackgroundDialog))
				imageFactoryView.setDialog(new ArtificialBackgroundDialog(imageFactoryView));

			break;
		}

		return null;
	}
}
