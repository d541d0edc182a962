/*
 * Measures how evenly the pixels picked by a segment's color thresholds are spread over a
 * background area. The area is cut into a grid of square tiles, the picked pixels in each tile are
 * counted, and the standard deviation of the per-tile fractions is computed for tiles that double
 * in size at each level. computeValues starts a ComputeTask thread, which thresholds the segment's
 * image, sizes the grid from the background shape and the spinner value, and counts pixels per
 * tile through JAI. It then calls computeDescriptor, which stores the results on the segment and
 * shows them in the table. The region combo is shared with the project, and selecting a segment in
 * it shows that segment's stored results.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CellRenderer;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.ComputableDescriptor;
import com.norvinor.measure.MeasureResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerListModel;
import javax.swing.table.DefaultTableCellRenderer;

/** This class draws an homogeneity descriptor panel. */

public final class HomogeneityPanel extends ComputableDescriptor {

	private JTable table;
	private JScrollPane scrollPane = new JScrollPane();
	private DefaultTableCellRenderer firstColumnRenderer;
	private JPanel controlPanel = new JPanel();
	private GridBagLayout gridLayout = new GridBagLayout();
	private JSpinner divisionSpinner = new JSpinner();
	private JComboBox regionCombo;
	private JLabel backgroundLabel = new JLabel();
	private JLabel divisionLabel = new JLabel();
	private BorderLayout borderLayout = new BorderLayout();
	private ProjectFrame project;
	/**
	 * Reacting only to SELECTED events makes one combo change refresh the table once, even though
	 * the old item also fires a DESELECTED event.
	 */
	private ItemListener regionListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if(e.getStateChange()==ItemEvent.SELECTED) {
				updateFromSelection();
			}
		}
	};
	private JLabel areaLabel = new JLabel();
	private JComboBox backgroundCombo = new JComboBox();
	private JButton exportButton = new JButton();

	/** Creates a new HomogeneityPanel object */
	public HomogeneityPanel(ProjectFrame project) {

		super();
		setLabel("Homogeneity");

		this.project = project;
		// The combo belongs to the project and outlives this panel, so cleanup must remove this
		// listener or the panel keeps getting selection events.
		regionCombo = project.getSegmentCombo();
		regionCombo.addItemListener(regionListener);

		try {
			buildLayout();
			// Shows any results already stored on the selected segment, without computing
			// anything.
			updateFromSelection();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------- BASE METHODS

	private void buildLayout() {

		setLayout(borderLayout);
		this.setOpaque(false);

		SwingUtils.setWidth(backgroundCombo,180);
		backgroundCombo.removeAllItems();
		// The whole-frame entry is always first, and doProcessing falls back to index 0 when
		// nothing is selected.
		backgroundCombo.addItem(new RegionShape("Whole Image",project.getFrameBounds(),0));

		ArrayList l = project.getRegionList();
		RegionShape shape;

		for (int i=0; i<l.size(); i++) {
			shape = (RegionShape)l.get(i);
			// Only regions of type 0 are offered as backgrounds, the same type given to the
			// whole-image entry.
			if(shape.getType()==0) {
				backgroundCombo.addItem(shape);
			}
		}

		// the table contains results

		firstColumnRenderer = new CellRenderer();

		// the control panel holds the options

		controlPanel.setLayout(gridLayout);
		controlPanel.setOpaque(false);

		// The maximum division count is one of these powers of two; the read-only text field stops
		// typed values outside the list.
		divisionSpinner.setModel(new SpinnerListModel(new Integer[]{2,4,8,16,32,64,128,256}));
		((JSpinner.DefaultEditor)divisionSpinner.getEditor()).getTextField().setEditable(false);

		SwingUtils.setWidth(divisionSpinner,55);

		backgroundLabel.setText("Background :");
		divisionLabel.setText("Division (max) :");
		areaLabel.setText("Area :");

		exportButton.setText("Export");
		exportButton.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent e){

			}
		});

		scrollPane.setPreferredSize(new Dimension(220,80));
		table = new JTable(new DataTableModel(getColumnNames(),null));
		table.setPreferredScrollableViewportSize(new Dimension(500,70));
		table.getTableHeader().setReorderingAllowed(false);	
		scrollPane.setViewportView(table);
		add(scrollPane,BorderLayout.CENTER);

		add(controlPanel,BorderLayout.NORTH);

		controlPanel.add(divisionLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 20, 0), 0, 0));
		controlPanel.add(backgroundLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		controlPanel.add(regionCombo,      new GridBagConstraints(1, 0, 3, 1, 10.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		controlPanel.add(divisionSpinner,    new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 20, 0), 0, 0));
		controlPanel.add(areaLabel,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
		controlPanel.add(backgroundCombo, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		controlPanel.add(exportButton,        new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 20, 5), 0, 0));
	}

	@Override
	protected final void finalize() throws Throwable {

		project = null;
		regionCombo = null;

		super.finalize();
	}

	// ------------------------------------------------------------- METHODS

	private void showResults(ArrayList results) {

		// Null means the segment has no stored results yet, so the current table is left as it is.
		if(results==null) return;

		table.setModel(new DataTableModel(getColumnNames(),buildRows(results)));
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(0).setCellRenderer(firstColumnRenderer);

		SwingUtils.fitColumns(table,0);
	}

	private String[] getColumnNames() {
		// The surface header appends 2 to the calibration unit because that column holds areas in
		// squared units.
		String[] columns = {"Std dev.","Surface "+project.getCalibration().getUnit()+"2","Tile width","Tile height"};
		return columns;

	}

	private Object[][] buildRows(ArrayList results) {

		double scale = project.getCalibration().getScale();

		Object[][] l = new Object[results.size()][4];

		for (int i=0; i<l.length; i++) {
			MeasureResult s = (MeasureResult)results.get(i);
			l[i][0] = s.getValue();
			// Tile sides come as pixel counts, so lengths scale once and areas twice: a 10 by 10
			// tile at scale 0.5 gives width 5 and surface 25.
			l[i][1] = s.getFirst().intValue()*s.getSecond().intValue()*scale*scale;
			l[i][2] = s.getFirst().intValue()*scale;
			l[i][3] = s.getSecond().intValue()*scale;
		}

		return l;
	}

	@Override
	public final void execute() {		
	}

	@Override
	public final void cleanup() {
		regionCombo.removeItemListener(regionListener);
	}

	@Override
	public final void computeValues() {

		// Other selections in the shared combo start no computation.
		if (regionCombo.getSelectedItem() instanceof Segment) {
			ComputeTask t = new ComputeTask();
			t.start();
		}
	}

	/**
	 * bins is row-major, subdivisions wide and subdivisions2 high, each entry the count of picked
	 * pixels in one subsize by subsize tile.
	 */
	public final void computeDescriptor(double[] bins, int subdivisions, int subdivisions2, int subsize, Segment currentRegion) {

		int subdivisionstemp;
		int subdivisionssize = subsize;
		int totalWidth = subdivisions * subsize;
		int totalHeight = subdivisions2 * subsize;
		double mean = 0;
		double carre = 0;
		ArrayList valuesList = new ArrayList();

		for (int i=0; i<bins.length; i++) {
			mean += bins[i];
		}

		// The mean is the fraction of picked pixels over the whole tiled area: 1600 picked in an
		// 80 by 80 area gives 0.25.
		mean = mean / (totalWidth * totalHeight);

		// The first level compares each tile's own fraction, its count divided by the tile area,
		// with that global mean.
		carre = computeStdDev(bins,mean,subdivisionssize*subdivisionssize);
		valuesList.add(new MeasureResult(subdivisionssize,subdivisionssize,carre));

		// number of times the grid can be halved
		int levels = 0;
		// Each halving of the larger grid side adds one level: side 8 goes to 4 then 2, so levels
		// is 2, and with subsize 10 the rows are for tiles 10, 20, 40 and then the full area.
		subdivisionstemp = subdivisions > subdivisions2 ? subdivisions : subdivisions2;
		while (subdivisionstemp > 2) {
			subdivisionstemp /= 2;
			levels++;
		}
		double[] tabtemp,tabinftemp;
		tabtemp = bins;
		for (int i=0; i<levels; i++) {
			tabinftemp = tabtemp;
			// Each pass sums every 2 by 2 block of the previous level into one bin; halving an odd
			// count leaves its last column or row out of the new level.
			tabtemp = new double[(subdivisions/2)*(subdivisions2/2)];
			for (int y=0; y<subdivisions2/2; y++) {
				for (int x=0;x<subdivisions/2; x++) {
					tabtemp[y*(subdivisions/2) + x] =
						tabinftemp[2*y*subdivisions + 2*x] +
						tabinftemp[2*y*subdivisions + 2*x + 1] +
						tabinftemp[(2*y+1)*subdivisions + 2*x] +
						tabinftemp[(2*y+1)*subdivisions + 2*x + 1];
				}
			}
			// The tile side doubles at each level, and dividing by its square keeps the values as
			// fractions comparable with the mean.
			subdivisionssize *= 2;
			carre = computeStdDev(tabtemp,mean,subdivisionssize*subdivisionssize);
			valuesList.add(new MeasureResult(subdivisionssize,subdivisionssize,carre));
			subdivisions /= 2;
			subdivisions2 /= 2;
		}
		// The last row treats the whole tiled area as one tile and records 0 for it.
		carre = 0;
		valuesList.add(new MeasureResult(totalWidth,totalHeight,carre));
		// Storing the list on the segment lets updateFromSelection show it again later without
		// recounting.
		currentRegion.setSubSegments(valuesList);
		showResults(valuesList);
	}

	/**
	 * Returns the sample standard deviation (divided by n-1) of array[i]/pow, taken around the
	 * given mean rather than the array's own mean; an empty array gives 0.
	 */
	private static double computeStdDev(double[] array, double mean, double pow) {

		if (array.length == 0) {
			return 0.0;
		}

		double std = 0;
		double value;

		for (int i=0; i<array.length; i++) {
			value = array[i] / pow;
			std += (((value - mean) * (value - mean)));
		}

		double s = Math.sqrt(std/(array.length-1));

		return s;
	}

	public final void updateFromSelection() {
		if(regionCombo.getSelectedItem() instanceof Segment){
			showResults(((Segment)regionCombo.getSelectedItem()).getSubSegments());
		}
	}

	// ------------------------------------------------------------- INNER CLASS

	private final class ComputeTask extends JmvThread {

		private HomogeneityPanel owner;

		public ComputeTask(){
			super("Computing homogeneity descriptor...",true,true);
			owner = HomogeneityPanel.this;
		}

		@Override
		public final void doProcessing() {

			// The selection is read again when the thread runs, not when computeValues checked it.
			Segment region = (Segment)owner.regionCombo.getSelectedItem();

			// get the image associated with the segment

			ImageEntry holder = owner.project.getViewerPanel().findItem(region);
			// A segment with no image entry in the viewer ends the task with no results.
			if (holder == null) return;
			PlanarImage img = holder.getImage();

			// apply the segment thresholds to the image

			img = SegmentationPanel.applyColorThreshold(img,region.getXPoints(),region.getYPoints(),region.isInverted());
			if (img==null) {
				return;
			}

			RegionShape bord = (RegionShape)owner.backgroundCombo.getSelectedItem();

			if (bord == null) {
				bord = (RegionShape)owner.backgroundCombo.getItemAt(0);
			}

			int subdivisions,subdivisions2,subsize;
			subdivisions = (Integer)owner.divisionSpinner.getValue();
			subdivisions2 = subdivisions;
			// Square tiles are fitted along the longer side: a 400 by 300 background with 8
			// divisions gives subsize 50 and a grid 8 wide and 6 high, while 300 by 400 gives 6
			// wide and 8 high.
			subsize = bord.width / subdivisions;

			if (bord.width < bord.height) {
				subsize = bord.height / subdivisions;
				if (subsize > 0) subdivisions = bord.width / subsize;
			} else if (subsize > 0) {
				subdivisions2 = bord.height / subsize;
			}

			// Tiles are at least 4 pixels: a 20 by 20 background with 8 divisions gives subsize 2,
			// raised to 4, for a 5 by 5 grid.
			if (subsize < 4) {
				subsize = 4;
				subdivisions = bord.width / subsize;
				subdivisions2 = bord.height / subsize;
			}

			double[] bins = new double[subdivisions*subdivisions2];

			int r = 1;
			for (int y=0; y<subdivisions2; y++) {
				for (int x=0; x<subdivisions; x++) {
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(img);
					// Each tile's rectangle is offset by the background origin, so tiles are
					// placed relative to the chosen region.
					pb.add(new ROIShape(new Rectangle(bord.x+x*subsize,bord.y+y*subsize,subsize,subsize)));
					pb.add(null);
					// making count of pixels
					RenderedOp renderop = JAI.create("countpixels",pb);
					long[] result = (long[])renderop.getProperty("countpixels");		
					// The second element of the countpixels property is taken as the tile's count.
					bins[y*subdivisions + x] = result[1];
					// Counting takes progress up to 95 percent, and the rest is set once
					// computeDescriptor returns.
					getStatusBar().setProgress(r*95/bins.length);
					r++;
					// When the thread reports it was stopped, the image is disposed and nothing is
					// stored or shown.
					if(checkStoppedThread()) {
						img.dispose();
						return;
					}
				}
			}

			owner.computeDescriptor(bins, subdivisions, subdivisions2, subsize, region);
			getStatusBar().setProgress(100);
		}

 	} // end of inner class ComputeTask

	// -------------------------------------------------------------
}
