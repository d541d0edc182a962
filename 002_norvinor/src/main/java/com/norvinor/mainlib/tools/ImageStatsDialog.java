/*
 * A non-modal dialog shows pixel values along a one-dimensional measure shape, as a histogram
 * panel and an optional table. The shape's pixel coordinates go into profilePoints, and refresh
 * samples the chosen channel into the index-aligned profileValues. updateTable then sends the
 * spinner range to the histogram markers and fills the table for the display mode. A channel
 * change rebuilds the colour strip and resamples, while a spinner change only recomputes the
 * table. Closing goes through the controller's disposeProfile, and dispose restores the canvas
 * mode and unhooks the channel combo, which belongs to the viewer panel.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.drawing.Figure;
import com.norvinor.drawing.HighlightedShape;
import com.norvinor.drawing.LineShape;
import com.norvinor.drawing.PolylineShape;
import com.norvinor.drawing.ShapeGeometry;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.OneDimensionalPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.dataviewer.TableSaver;
import com.norvinor.measure.Histogram2;
import com.norvinor.measure.GridCell2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the profile state and reacts to the channel combo, the range spinners and the display
 * combo; callers push new shapes through onSelectionChanged.
 */
public final class ImageStatsDialog extends JDialog
{
	/**
	 * Row labels for the statistics table, matched to statistic results by position.
	 */
	private static String[] statNames = {"Pixels","Min","Max","Mean","Median","Threshold ratio","Std deviation","Skewness","Kurtosis","Entropy"};


	// The profile's points and their respective values in the channelCombo's image
	private int[] profileValues = null;
	/**
	 * Shared by refresh and the all-data branch of updateTable, and recreated by each before use.
	 */
	private RandomIter pixelIter;
	private ArrayList<GridCell2> profilePoints;
	private HistogramPanel histogramPanel = new HistogramPanel(this);
	private JTable table;

	private ProjectFrame document;
		
	private OneDimensionalPanel frameController;
	private JPanel contentPanel = new JPanel(), buttonPanel = new JPanel(), channelPanel = new JPanel(), westPanel = new JPanel();
	private JButton closeButton = new JButton(), saveProfileButton = new JButton(), saveTableButton = new JButton();
	private JComboBox channelCombo = new JComboBox(), displayCombo = new JComboBox(new String[] { "None", "Statistics", "Data", "All data" });
	private JScrollPane tableScroll = new JScrollPane();
	private JLabel channelLabel = new JLabel(), minLabel = new JLabel(), maxLabel = new JLabel(), tableLabel = new JLabel();
	private JSpinner minSpinner = new JSpinner(), maxSpinner = new JSpinner();

	private BorderLayout mainLayout = new BorderLayout(), westLayout = new BorderLayout();
    private GridBagLayout channelLayout = new GridBagLayout(), buttonLayout = new GridBagLayout();
    private Component spacer = Box.createHorizontalStrut(10);





    /**
     * Everything is built inside one try block, so an exception is printed and the dialog stays
     * partly assembled. The channel combo is taken from the viewer panel rather than the field's
     * initial instance, so its item listener outlives this dialog unless dispose removes it.
     */
    public ImageStatsDialog(final OneDimensionalPanel controller, String title) {
		super(MainWindow.getInstance(), title, false);

		frameController = controller;
		document = controller.getDrawingContext();
		try
		{
			channelCombo = document.getViewerPanel().getChannelCombo();
			ImageSourceCombos.fillChannelComboWithAll(document.getCanvas().getImage(), channelCombo);
			channelCombo.addItemListener(channelListener);

			spacer = Box.createHorizontalStrut(8);

			contentPanel.setLayout(mainLayout);
			contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));

			buttonPanel.setLayout(buttonLayout);
			closeButton.setText("Close");
			closeButton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent ae) { close(); } });
			saveProfileButton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent ae) { saveProfile(); } });
			saveProfileButton.setText("Save Profile");

			westPanel.setLayout(westLayout);

			channelLabel.setText("Image channel :");

			channelPanel.setLayout(channelLayout);

			SwingUtils.initSpinner(minSpinner, 0, 0, (255-1), 1);
			minSpinner.addChangeListener(spinnerListener);

			SwingUtils.initSpinner(maxSpinner, 255, 1, 255, 1);
			maxSpinner.addChangeListener(spinnerListener);

			// Placeholder model with null headers and rows; updateTable installs the real model.
			table = new JTable(new DataTableModel(null,null));	// Dummy model
			table.getColumnModel().setColumnMargin(5);
			table.setPreferredScrollableViewportSize(new Dimension(500, 70));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(false);

			tableScroll.setPreferredSize(new Dimension(190,100));

			minLabel.setText("Min :");
			
			maxLabel.setText("Max :");
			

			saveTableButton.setText("Save Table");
			// The button's visibility also records whether the table column is shown, and the
			// display listener reads it to decide when to resize.
			saveTableButton.setVisible(false);
			saveTableButton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent ae) { saveTable(); } });

			tableLabel.setText("Table:");

			displayCombo.addItemListener(
				new ItemListener()
				{ public void itemStateChanged(ItemEvent ie)
					{
						// Only SELECTED events are handled, so each choice runs once and not again
						// for the matching DESELECTED event.
						if (ie.getStateChange()==ItemEvent.SELECTED)
						{
							int go = displayCombo.getSelectedIndex();
							boolean wasRawdata = saveTableButton.isVisible();
							// Index 3 ("All data") ignores the min/max range, so the spinners are
							// disabled for it.
							minSpinner.setEnabled(go!=3);
							maxSpinner.setEnabled(go!=3);
							// Index 0 ("None") hides the table. The width changes by 190, the
							// table scroll's preferred width, only when moving between hidden and
							// shown; for example, Statistics to Data keeps the size.
							if (go<1)
							{
								saveTableButton.setVisible(false);
								westPanel.remove(tableScroll);
								if (wasRawdata)
									setSize(getWidth()-(190), getHeight());
							}
							else
							{
								saveTableButton.setVisible(true);
								westPanel.add(tableScroll, BorderLayout.WEST);
								if (!wasRawdata)
									setSize(getWidth()+(190), getHeight());
								updateTable(go);
							}
						}
					}
				}
			);

			contentPanel.add(buttonPanel, BorderLayout.SOUTH);
			contentPanel.add(histogramPanel, BorderLayout.CENTER);
			contentPanel.add(channelPanel, BorderLayout.NORTH);
			getContentPane().add(contentPanel, BorderLayout.CENTER);

			channelPanel.add(minLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
			channelPanel.add(maxLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 10, 0), 0, 0));

			channelPanel.add(minSpinner, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));

			channelPanel.add(channelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

			channelPanel.add(channelCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
			
			contentPanel.add(westPanel, BorderLayout.WEST);
			westPanel.add(spacer, BorderLayout.EAST);
			channelPanel.add(maxSpinner, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));

			buttonPanel.add(closeButton, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 10, 15, 25), 0, 0));
			buttonPanel.add(saveTableButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 15, 0), 0, 0));
			buttonPanel.add(tableLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
			buttonPanel.add(displayCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 2, 15, 0), 0, 0));
			buttonPanel.add(saveProfileButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));

			tableScroll.getViewport().add(table);

			// Points are preloaded only when exactly one figure is selected and it lies on the
			// layer whose index is the one-dimensional measure code.
			Figure selection = null;
			List<Figure> selections = document.getDrawing().getObjectModel().getSelected();
			if (selections.size()==1 && (selection=((Figure)selections.get(0))).getLayer().getLayerIndex()==MeasureType.MEASURE1D.getCode())
				loadPointsFrom(selection);
			document.getCanvas().setMode(3);
			MainWindow.getInstance().getToolManager().selectTool(1);
			// This also calls refresh, so the values, table and markers exist before pack sizes
			// the dialog.
			updateLutImage();
			pack();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Closing the window takes the same controller path as the Close button before normal window
	 * handling runs.
	 */
	@Override
	protected void processWindowEvent(WindowEvent event)
	{
		if (event.getID()==WindowEvent.WINDOW_CLOSING)
			frameController.disposeProfile();
		super.processWindowEvent(event);
	}


	/**
	 * Drops references to the shared combo, the profile data and the document.
	 */
	@Override
	protected void finalize() throws Throwable {
		channelCombo = null;
		profilePoints = null;
		frameController = null;
		document = null;
		profileValues = null;
		super.finalize();
	}


	@Override
	public void dispose()
	{
		// The canvas returns to mode 1 when the multi-view panel has any view and to 0 otherwise.
		boolean hasSelection = document.getMultiViewPanel().getViewCount()>0;
		document.getCanvas().setMode(hasSelection?1:0);
		// The listener must be removed here because the combo belongs to the viewer panel.
		channelCombo.removeItemListener(channelListener);
		super.dispose();
	}

		
	/**
	 * Removes, in place, every point outside the current image; for a 640x480 image, x=640 or y=-1
	 * is dropped.
	 */
	private void clampPoints()
	{
		if (profilePoints==null)
			return;
		PlanarImage image = document.getCanvas().getImage();
		// The loop runs backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i=profilePoints.size()-1; i>=0; i--)
		{
			GridCell2 point = (GridCell2) profilePoints.get(i);
			if (point.x<0 || point.y<0 || point.x>=image.getWidth() || point.y>=image.getHeight())
				profilePoints.remove(i);
		}
	}


	/**
	 * Delegates to the controller; this method does not dispose the dialog itself.
	 */
	final void close()
	{
		frameController.disposeProfile();
	}


	/**
	 * Keeps only the points whose value lies in the inclusive range [min, max], one row of X, Y
	 * and value each. It relies on profileValues and profilePoints being index-aligned, which
	 * updateTable checks first.
	 */
	private Object[][] buildTableRows(int min, int max)
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		for (int i=0; i<profileValues.length; i++)
			if (profileValues[i]>=min && profileValues[i]<=max)
			{
				GridCell2 point = (GridCell2) profilePoints.get(i);
				Object[] row = { (point).x, (point).y, profileValues[i] };
				rows.add(row);
			}
		return ((Object[][])rows.toArray( new Object[rows.size()][] ));
	}


	/**
	 * The header count must match the row width built in updateTable. Statistics use two columns;
	 * the other modes use X and Y plus one channel name. "All data" with more than six channels
	 * instead lists combo items 1 to 6, which gives eight columns.
	 */
	private String[] buildTableHeaders(int go)
	{
		Vector<String> names = new Vector<String>(3);
		if (go==1)	// Stats
		{
			names.addElement("Parameter");
			names.addElement("Value");
		}
		else
		{
			names.addElement("X");
			names.addElement("Y");
			if (go==3 && channelCombo.getItemCount()>6)
				for (int c=1; c<7; c++)
					names.addElement(channelCombo.getItemAt(c).toString());
			else
				names.addElement(channelCombo.getSelectedItem().toString());
		}
		return ((String[]) names.toArray(new String[names.size()]));
	}


	/**
	 * Mode indices follow displayCombo: 0 None, 1 Statistics, 2 Data, 3 All data.
	 */
	private void updateTable(int go)
	{
		Object[][] rows;
		int min = (Integer)minSpinner.getValue();
		int max = (Integer)maxSpinner.getValue();
		// Keeps min below max; for example, min 200 and max 150 become min 149.
		if (min>=max)
		{
			min = max - 1;
			// The listener is detached so that setting the value does not re-enter updateTable
			// through spinnerListener.
			minSpinner.removeChangeListener(spinnerListener);
			minSpinner.setValue(min);
			minSpinner.addChangeListener(spinnerListener);
		}
		// Markers are updated even in mode 0, so the histogram always shows the current range.
		histogramPanel.setMarkerLow(min);
		histogramPanel.setMarkerHigh(max);

		if (go==0)	// Don't bother for none
			return;
		// An empty table is shown for fewer than two values, an empty range, or point and value
		// arrays of different lengths.
		if (profileValues==null || profilePoints==null || profileValues.length<2
		    || min>=max || profileValues.length!=profilePoints.size())
			rows = new Object[0][];	// Don't even try to display anything
		else
			if (go==1)	// Stats
			{
				// Each result is paired with statNames by index, so the result array must not be
				// longer than the ten names.
				double[] results = profileStatistics(profileValues, min, max);
				rows = new Object[results.length][];
				for (int i=0; i<results.length; i++)
					rows[i] = new Object[] { statNames[i], results[i] };
			}
			else
				if (go==3)	// HSI
				{
					if (channelCombo.getItemCount()>6)
					{
						// This branch reads three bands from the full image, not from the
						// extracted channel, and lists every point regardless of the range.
						pixelIter = javax.media.jai.iterator.RandomIterFactory.create(document.getCanvas().getImage(), null);
						int[] sample = new int[3];
						rows = new Object[profilePoints.size()][];
						for (int i=0; i<profilePoints.size(); i++)
						{
							GridCell2 point = (GridCell2) profilePoints.get(i);
							pixelIter.getPixel(point.x, point.y, sample);
							// RGB is scaled to 0..1 for the JAI IHS conversion, then each
							// component is scaled back toward 0..255; the second is divided by 2π
							// first. Each row has eight entries, matching the eight headers.
							float[] hsi = javax.media.jai.IHSColorSpace.getInstance().fromRGB(
								new float[] { sample[0]/255.0f, sample[1]/255.0f, sample[2]/255.0f });
							rows[i] = (new Object[] { point.x, point.y, sample[0], sample[1], sample[2],
								(int)(hsi[0]*255), (int)(hsi[1]/(Math.PI*2)*255), (int)(hsi[2]*255) });
						}
					}
					else
						rows = buildTableRows(0, 255);
				}
				else	// Anything else
					rows = buildTableRows(min, max);

		// A new model replaces the old one each time, so column widths are set again after it.
		table.setModel(new DataTableModel(buildTableHeaders(go), rows));
		if (go==1)
		{
			table.getColumnModel().getColumn(0).setPreferredWidth(85);
			table.getColumnModel().getColumn(1).setPreferredWidth(80);
			NotesPanel.styleHeaders(table);
		}
		else
			SwingUtils.setColumnWidth(table, 0, 55);
	}


	// Statistics of the values lying within [min, max]
	private static double[] profileStatistics(int[] values, int min, int max)
	{
		// Fewer than two values give an all-zero array with one slot per statistic name.
		if (values==null || values.length<2)
			return new double[statNames.length];
		double total = values.length;
		int inRange = 0;
		// One bin per integer in [min, max]; for min 10 and max 20 there are 11 bins.
		Histogram2 histogram = new Histogram2(max-min+1, min, max);
		for (int i=0; i<values.length; i++)
			if (histogram.add(values[i]))
				inRange++;
		// inRange counts the values the histogram accepted. The ratio inRange/total is passed on,
		// so 30 accepted out of 120 gives 0.25; if none are accepted, a zero array sized by
		// Histogram2.LABELS is returned.
		return inRange==0 ? new double[Histogram2.LABELS.length]
			: Histogram2.computeStatistics(histogram.getBins(), inRange/total, min);
	}




/////////////////////////////////////////////////////////////////////////////
// *****|  P U B L I C  |***** P U B L I C  |***** P U B L I C  |***** //
/////////////////////////////////////////////////////////////////////////////




	public final void onSelectionChanged(Figure o)
	{
		// The points must be loaded before refresh samples them.
		loadPointsFrom(o);
		refresh();
	}


	/**
	 * Line shapes use their covered points, and the other two kinds convert polyline coordinates
	 * to points; all three are then clamped to the image. Any other figure, including null, clears
	 * both arrays, which leaves refresh nothing to sample and updateTable an empty table.
	 */
	private void loadPointsFrom(Figure shape)
	{
		if (shape instanceof LineShape)
		{
			profilePoints = ((LineShape)shape).getCoveredPoints();
			clampPoints();
		}
		else
			if (shape instanceof HighlightedShape)
			{
				profilePoints = ShapeGeometry.polylineToPoints(((HighlightedShape)shape).getDashPattern());
				clampPoints();
			}
			else
				if (shape instanceof PolylineShape)
				{
					profilePoints = ShapeGeometry.polylineToPoints( ((PolylineShape)shape).getPoints() );
					clampPoints();
				}
				else
				{
					profilePoints = null;
					profileValues = null;
				}
	}


	/**
	 * Builds a 15x256 colour strip from a lookup table chosen by the selected channel, hands it to
	 * the histogram panel, then resamples.
	 */
	private void updateLutImage()
	{
		int go = channelCombo.getSelectedIndex();
		// Indices up to 3 pick the lookup table of the same number, 5 picks 9, and any other index
		// above 3 picks 0; for example, 2 gives 2 and 4 gives 0.
		byte[][] colorMap = ByteLutCollection.getLUT(go>3 ? go==5 ? 9 : 0 : go);
		BufferedImage img = new BufferedImage(15, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		// Row 255-c gets colour c, so value 255 is drawn at the top; masking with 255 turns the
		// signed bytes into 0..255.
		for (int c=255; c>=0; c--)
		{
			g2d.setPaint(new Color(colorMap[0][c]&255, colorMap[1][c]&255, colorMap[2][c]&255));
			g2d.fillRect(0, 255-c, 15, 1);
		}
		histogramPanel.setImage(img);
		refresh();
	}


	private void refresh()
	{
		// Resampling needs at least two points; otherwise profileValues keeps its previous
		// contents, and updateTable checks both arrays before using them.
		if (profilePoints!=null && profilePoints.size()>1)
		{
			PlanarImage source = document.getCanvas().getImage();
			int[] sample = new int[3];
			// Only the first sample of each pixel of the extracted channel is stored.
			pixelIter = RandomIterFactory.create(
				BandUtils.extractChannel(source, channelCombo.getSelectedIndex()), null);
			profileValues = new int[profilePoints.size()];
			for (int i=0; i<profilePoints.size(); i++)
			{
				GridCell2 point = (GridCell2) profilePoints.get(i);
				pixelIter.getPixel(point.x, point.y, sample);
				profileValues[i] = sample[0];
			}
		}
		updateTable(displayCombo.getSelectedIndex());
		histogramPanel.repaint();
	}


	final void saveProfile()
	{
		ImageSaveHandler saver = new ImageSaveHandler(this);
		// The title carries the current channel name.
		saver.prepare(histogramPanel, "Profile of "+channelCombo.getSelectedItem().toString());
	}


	public final void saveTable()
	{
		// Exports whichever model the table currently shows.
		TableSaver saver = new TableSaver(this, table);
		saver.save();
	}




/////////////////////////////////////////////////////////////////////////////
// *****|  R E S P O N S E S  |***** R E S P O N S E S  |***** R E S P O N S E S  |***** //
/////////////////////////////////////////////////////////////////////////////




	private ItemListener channelListener = new ItemListener()
	{
		// Reacting only to SELECTED rebuilds the strip once per channel change.
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange()==ItemEvent.SELECTED)
				updateLutImage();
		}
	};

	/**
	 * Spinner moves recompute the table and repaint the histogram markers without resampling
	 * pixels.
	 */
	private ChangeListener spinnerListener = new ChangeListener()
	{ public void stateChanged(ChangeEvent e)
		{
			updateTable(displayCombo.getSelectedIndex());
			histogramPanel.repaint();
		}
	};




	/**
	 * These getters return the live fields, so callers see later changes to them.
	 */
	public final int[] getValues() {
		return profileValues;	}

	public final ArrayList<GridCell2> getPoints() {
		return profilePoints;	}

	public final ProjectFrame getDocument() {
		return document;	}


}
