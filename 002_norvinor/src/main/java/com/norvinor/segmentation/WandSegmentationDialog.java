package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ChainCodeShape;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.drawing.ClassificationLayer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.actions.PickObjectAction;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.ContourCode;
import com.norvinor.measure.RegionAnalyzer;
import com.norvinor.measure.RoiMeasure;
import com.norvinor.operator.background.RegionTracer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public final class WandSegmentationDialog extends JDialog implements MaskConsumer 
{
	/** Combo type : Class */
	private JComboBox        classCombo = new JComboBox();
	private ItemListener     classListener = new ItemListener() {
		public void itemStateChanged( final ItemEvent e )
		{
			if( e.getStateChange() == ItemEvent.SELECTED ) {
				refreshImage();
			}
		}
	};

	/* Combo selection : sample image */
	private JComboBox        imageCombo = new JComboBox();
	/* Class label */
	private JLabel           classLabel = new JLabel(  );
	/* Source label */
	private JLabel           imageLabel = new JLabel(  );
	/* The selection properties panel */
	private JPanel           propertiesPanel = new JPanel(  );
	/* The selection properties layout */
	private GridBagLayout    propertiesLayout = new GridBagLayout(  );
	/* Selection panel */
	private JPanel           selectionPanel = new JPanel(  );
	/* Selection layout manager */
	private GridBagLayout    selectionLayout = new GridBagLayout(  );
	/* The pixel neighbour preview */
	private PixelPreviewPanel previewPanel;
	/* Default layout manager */
	private BorderLayout     mainLayout = new BorderLayout(  );
	/* Tool main panel */
	private JPanel           mainPanel = new JPanel(  );
	/* Magic wand button */
	private JButton          wandButton = new JButton(  );
	/* Label for selection size combo box */
	private JLabel           sizeLabel = new JLabel(  );
	/* Wand selection sizes */
	private JComboBox        selectionModeCombo = new JComboBox(  );
	/* Luminosity tolerance range */
	private JSlider          luminositySlider = new JSlider(  );
	/* Hue tolerance range */
	private JSlider          hueSlider = new JSlider(  );
	/* saturation tolerance range */
	private JSlider          saturationSlider = new JSlider(  );
	/* Label for selection mode */
	private JLabel           selectionLabel = new JLabel(  );
	/* Fill holes option */
	private JCheckBox        fillHoleCheck = new JCheckBox(  );
	/* A checkbox for convex hull */
	private JCheckBox        convexHullCheck = new JCheckBox(  );
	/* Available selection modes */
	private JComboBox        sourceCombo = new JComboBox(  );
	/* Tolerance panel */
	private JPanel           tolerancePanel = new JPanel(  );
	/* Layout for tolerance panel */
	private GridBagLayout    toleranceLayout = new GridBagLayout(  );
	/* Dialog button panel */
	private JPanel           buttonPanel = new JPanel(  );
	/* Close button */
	private JButton          closeButton = new JButton(  );
	/* Titled border */
	private TitledBorder     luminosityBorder = new TitledBorder( "Luminosity" );
	/* Controls' titled borders */
	private TitledBorder     hueBorder = new TitledBorder( "Hue" );
	/* Titled border */
	private TitledBorder     saturationBorder = new TitledBorder( "Saturation" );
	/* Vertical spacer */
	private Component        spacer = Box.createVerticalStrut( 8 );
	/* The wand selection panel */
	private JPanel           wandSelectionPanel = new JPanel(  );
	/* The top panel's layout manager */
	private BorderLayout     topLayout = new BorderLayout(  );
	/* Panel for wand button & image source combo */
	private JPanel           wandPanel = new JPanel(  );
	/* Wand panel layout manager */
	private GridBagLayout    wandLayout = new GridBagLayout(  );
	/* Button panel layout manager */
	private FlowLayout       buttonLayout = new FlowLayout(  );
	/* Wand pick action */
	private PickObjectAction wandTool;
	/* Border for pixel preview panel */
	private Border           panelBorder = BorderFactory.createEmptyBorder( 0, 5, 5, 0 );
	/** Add current selection to object layer */
	private JButton          addSelectionButton = new JButton(  );
	/** Clears the current selection */
	private JButton          clearButton = new JButton(  );
	/* combo label */
	private JLabel           viewLabel = new JLabel(  );
	/* A list of presets */
	private static String[]  presetNames = { "Yellow & Pink", "Black & White", "Filled" };
	/* View behaviors */
	private JComboBox        viewCombo   = new JComboBox( presetNames );
	/** Is the background thread running */
	private boolean          processing = false;
	/** Reference to the drawing overlay */
	private ClassificationLayer	overlay;
	/** Reference to the parent frame */
	private ClassificationTabs   frame;
	/* Current object */
	private ChainCodeShape        selectedObject;
	/* List of selected objects */
	private ArrayList<ChainCodeShape> selectedObjects = new ArrayList<ChainCodeShape>();
	/** Save last valid selection */
	private RegionBounds lastRegion;
	/**
	 *  Creates an new WandSegmentationDialog object
	 */
	public WandSegmentationDialog(  )
	{
		try {
			initComponents(  );
		} catch( Exception ex ) {
			ex.printStackTrace(  );
		}
	}
	/* The visited flags */
	private boolean[][]    visited;
	/* Iterator of the source channel */
	private RandomIter     pixelIter;
	/* Region pixels */
	private Vector<int[]>  regionPixels;
	/** Number of bands of the source image */
	private int            numBands;
	/** The image width */
	private int            imageWidth;
	/** The image height */
	private int            imageHeight;
	/**
	 *  Creates an new WandSegmentationDialog object
	 * @param title The dialog title
	 * @param frame The reference to the main frame
	 */
	public WandSegmentationDialog( String title, ClassificationTabs frame )
	{
		super( MainWindow.getInstance(  ), title, false );
		this.frame   = frame;
		this.overlay = frame.getDocument().getDrawing().getObjectModel().getOverlay();

		try {
			// The fills and the preview panel must exist before initComponents, because it
			// attaches listeners and adds previewPanel to the layout.
			ComboBoxUtils.fill( selectionModeCombo, ThresholdPanel2.WINDOW_SIZES );
			ComboBoxUtils.fill( sourceCombo, ThresholdPanel2.SELECTION_MODES );
			previewPanel = new PixelPreviewPanel( this );
			// Search for the class combo
			classCombo   = frame.getDocument().getSecondaryMarkerCombo();
			// Search for the image combo
			imageCombo   = frame.getDocument().getViewerPanel().getChannelCombo();
			// Attach the listener
			imageCombo.addItemListener( classListener );
			// Now build
			initComponents(  );
			// Adds the action accelerator to the document input map
			InputMap inputMap  = frame.getDocument().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
			InputMap rootInput = getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
			rootInput.put( wandTool.getAcceleratorKey(  ), wandTool.getName(  ) );
			inputMap.put( wandTool.getAcceleratorKey(  ), wandTool.getName(  ) );
			// Adds the actions to input maps
			getRootPane(  ).getActionMap(  ).put( wandTool.getName(  ), wandTool );
			frame.getDocument().getActionMap(  ).put( wandTool.getName(  ), wandTool );
			// Sets default values
			luminositySlider.setValue( 10 );
			hueSlider.setValue( 5 );
			saturationSlider.setValue( 100 );
			overlay.setFillColor( Color.yellow );
			overlay.setOutlineColor( Color.magenta );
			/* Load the current image */
			refreshImage(  );
			// Pack
			this.pack(  );
		} catch( Exception ex ) {
			ex.printStackTrace(  );
		}
	}
	/**
	 *  GUI builder
	 */
	private void initComponents(  )
	{
		// Initialize in all modes
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		selectionPanel.setFont( AppFonts.getFont11(  ) );
		propertiesPanel.setLayout( propertiesLayout );
		classLabel.setText( "Class :" );
		propertiesPanel.setBorder( new TitledBorder( "Object Properties" ) );
		wandSelectionPanel.setBorder( new TitledBorder( "Wand Selection" ) );
		wandButton.setPreferredSize( SwingUtils.getButtonSize(  ) );
		wandButton.setToolTipText( "Pick a new object (Alt-w)" );
		wandButton.setIcon( new ImageIcon( this.getClass(  ).getResource( "/com/norvinor/resources/icon24/wand.png" ) ) );
		// Create the pick object action
		wandTool = new PickObjectAction( this );
		// The attached action
		wandButton.addActionListener( wandTool );
		selectionPanel.setLayout( selectionLayout );
		mainPanel.setLayout( mainLayout );
		sizeLabel.setText( "Size :" );
		luminositySlider.setMaximum( 255 );
		luminositySlider.setMinimum( 0 );
		luminositySlider.addChangeListener( new javax.swing.event.ChangeListener(  ) {
			public void stateChanged( ChangeEvent evt )
			{
				luminosityBorder.setTitle( "Luminosity : " + luminositySlider.getValue(  ) );
				WandSegmentationDialog.this.onSliderChanged( evt );
			}
		} );
		luminositySlider.setBorder( luminosityBorder );
		SwingUtils.sizeSlider( luminositySlider, 100 );
		hueSlider.setMaximum( 255 );
		hueSlider.setMinimum( 0 );
		hueSlider.addChangeListener( new javax.swing.event.ChangeListener(  ) {
			public void stateChanged( ChangeEvent evt )
			{
				hueBorder.setTitle( "Hue : " + hueSlider.getValue(  ) );
				WandSegmentationDialog.this.onSliderChanged( evt );
			}
		} );
		hueSlider.setBorder( hueBorder );
		SwingUtils.sizeSlider( hueSlider, 100 );
		saturationSlider.setMaximum( 255 );
		saturationSlider.setMinimum( 0 );
		saturationSlider.addChangeListener( new javax.swing.event.ChangeListener(  ) {
			public void stateChanged( ChangeEvent evt )
			{
				saturationBorder.setTitle( "Saturation : " + saturationSlider.getValue(  ) );
				WandSegmentationDialog.this.onSliderChanged( evt );
			}
		} );
		saturationSlider.setBorder( saturationBorder );
		SwingUtils.sizeSlider( saturationSlider, 100 );
		selectionModeCombo.addItemListener( new ItemListener(  ) {
			public void itemStateChanged( ItemEvent e )
			{
				// Index 0 maps to pixel size 1, so the size is always the selected index plus one.
				previewPanel.setPixelSize( selectionModeCombo.getSelectedIndex(  ) + 1 );
			}
		} );
		selectionLabel.setToolTipText( "" );
		selectionLabel.setText( "Selection :" );
		tolerancePanel.setLayout( toleranceLayout );
		fillHoleCheck.setText( "Fill hole" );
		fillHoleCheck.addActionListener( new java.awt.event.ActionListener(  ) {
			public void actionPerformed( ActionEvent evt )
			{
				onFillHoleChanged(  );
			}
		} );
		closeButton.setText( "Close" );
		closeButton.addActionListener( new java.awt.event.ActionListener(  ) {
			public void actionPerformed( ActionEvent evt )
			{
				closeDialog(  );
			}
		} );
		buttonPanel.setLayout( buttonLayout );
		convexHullCheck.setText( "Convex hull" );
		convexHullCheck.addActionListener( new java.awt.event.ActionListener(  ) {
			public void actionPerformed( ActionEvent evt )
			{
				onConvexHullChanged(  );
			}
		} );
		imageLabel.setText( "Image : " );
		tolerancePanel.setBorder( new TitledBorder( "Tolerance (0-255)" ) );
		addSelectionButton.setText( "Add Selection" );
		addSelectionButton.addActionListener( new java.awt.event.ActionListener(  ) {
			public void actionPerformed( ActionEvent evt )
			{
				addSelection(  );
			}
		} );
		clearButton.setText( "Clear" );
		clearButton.addActionListener( new java.awt.event.ActionListener(  ) {
			public void actionPerformed( ActionEvent evt )
			{
				clearSelection(  );
			}
		} );
		wandSelectionPanel.setLayout( topLayout );
		wandPanel.setLayout( wandLayout );
		mainPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		buttonLayout.setHgap( 25 );
		buttonLayout.setVgap( 10 );
		classCombo.addItemListener( new java.awt.event.ItemListener(  ) {
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange(  ) == ItemEvent.SELECTED ) {
					onClassChanged(  );
				}
			}
		} );
		previewPanel.setBorder( panelBorder );
		sourceCombo.addItemListener( new java.awt.event.ItemListener(  ) {
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange(  ) == ItemEvent.SELECTED ) {
					// Changing the selection mode drops the list of previously selected figures
					// that would otherwise be combined.
					selectedObjects.clear();
				}
			}
		} );
		viewLabel.setText( "View :" );
		viewCombo.addItemListener( new java.awt.event.ItemListener(  ) {
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange(  ) == ItemEvent.SELECTED ) {
					onViewChanged(  );
				}
			}
		} );
		this.getContentPane(  ).add( mainPanel, java.awt.BorderLayout.CENTER );
		wandSelectionPanel.add( wandPanel, java.awt.BorderLayout.NORTH );
		tolerancePanel.add( spacer, new GridBagConstraints( 0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		this.getContentPane(  ).add( buttonPanel, java.awt.BorderLayout.SOUTH );
		wandSelectionPanel.add( selectionPanel, java.awt.BorderLayout.CENTER );
		tolerancePanel.add( luminositySlider, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		tolerancePanel.add( hueSlider, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		tolerancePanel.add( saturationSlider, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		wandSelectionPanel.add( previewPanel, java.awt.BorderLayout.WEST );
		mainPanel.add( propertiesPanel, java.awt.BorderLayout.SOUTH );
		mainPanel.add( tolerancePanel, java.awt.BorderLayout.CENTER );
		mainPanel.add( wandSelectionPanel, java.awt.BorderLayout.NORTH );
		buttonPanel.add( addSelectionButton );
		buttonPanel.add( closeButton, null );
		propertiesPanel.add( fillHoleCheck, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		propertiesPanel.add( classLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		propertiesPanel.add( classCombo, new GridBagConstraints( 1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		propertiesPanel.add( convexHullCheck, new GridBagConstraints( 2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		selectionPanel.add( selectionModeCombo, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		selectionPanel.add( sourceCombo, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 2, 0, 0 ), 0, 0 ) );
		selectionPanel.add( selectionLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		wandPanel.add( wandButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		wandPanel.add( imageLabel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		wandPanel.add( imageCombo, new GridBagConstraints( 2, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		wandPanel.add( clearButton, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 0, 7, 0 ), 0, 0 ) );
		wandPanel.add( viewCombo, new GridBagConstraints( 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 2, 7, 5 ), 0, 0 ) );
		wandPanel.add( viewLabel, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 7, 0 ), 0, 0 ) );
		selectionPanel.add( sizeLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
	}
	/**
	 *  Releases the references
	 * @throws Throwable Any error which occured
	 */
	@Override
	protected void finalize(  ) throws java.lang.Throwable
	{
		frame    = null;
		wandTool = null;
		super.finalize(  );
	}
	/**
	 *  Lets the frame dispose this dialog when it is closing
	 * @param e The specified window event
	 */
	@Override
	protected void processWindowEvent( final WindowEvent e )
	{
		if( e.getID(  ) == WindowEvent.WINDOW_CLOSING ) {
			// The frame is told first so that it can dispose the dialog through its own path, and
			// then the default window handling runs.
			frame.disposeDialog(  );
		}
		super.processWindowEvent( e );
	}
	/**
	 *  Disconnects the wand tool and disposes the dialog
	 */
	@Override
	public void dispose(  )
	{
		// Hide wand selection
		overlay.removeAll();
		/* Detach the listener */
		imageCombo.removeItemListener( classListener );
		// Now kill the actions
		getRootPane(  ).getActionMap(  ).remove( wandTool.getName(  ) );
		frame.getDocument().getActionMap(  ).remove( wandTool.getName(  ) );
		// Disconnect wand
		frame.getDocument(  ).getToolBar(  ).setPicking( false );
		frame.getDocument(  ).getCanvas(  ).setOverlay( ( PixelPreviewPanel )null );
		super.dispose(  );
	}
	/**
	 *  Closes this dialog
	 */
	protected final void closeDialog(  )
	{
		frame.disposeDialog(  );
	}
	/**
	 *  Enables wand selection
	 */
	public void enableWand(  )
	{
		// A new pick clears lastRegion, so slider changes do nothing until onMask has stored a new
		// range.
		if( !processing ) {
			lastRegion = null;
			int wandSize = selectionModeCombo.getSelectedIndex(  ) + 1;
			previewPanel.setPixelSize( wandSize );
			// Set a new selection
			frame.getDocument(  ).getToolBar(  ).setPicking( true );
			frame.getDocument(  ).getDrawing(  ).getObjectModel(  ).setMode( Canvas.WAND_MODE );
			frame.getDocument(  ).getCanvas(  ).setOverlay( previewPanel );
		}
	}
	/**
     *  Refresh working images
     */
	public void refreshImage(  )
	{
		if( !processing ) {
			// Get the current plane
			ImageEntry data   = ( ImageEntry )imageCombo.getSelectedItem(  );
			PlanarImage image = data.getImage(  );
			// Working state is only reset when the image can be rebuilt. Otherwise the previous
			// iterator and dimensions stay in use.
			if( ImageSourceCombos.canBeRebuilt( image ) ) {
				frame.getDocument().getCanvas().setImage(image);
				// Reset properties
				selectedObject = null;
				// Save properties of the working image
				numBands  = image.getSampleModel(  ).getNumBands(  );
				imageHeight   = image.getHeight(  );
				imageWidth    = image.getWidth(  );
				PlanarImage color = image;
				// Multi-band images are sampled in IHS space, so the flood fill compares
				// intensity, hue and saturation bands. Single-band images are sampled directly.
				if( numBands > 1 ) {
					color = ImageSourceCombos.toIHS( image );
				}
				pixelIter = RandomIterFactory.create( color, null );
				previewPanel.setSourceImage( image );
				previewPanel.setSampleImage( color );
				// Hue and saturation only apply to multi-band images
				boolean value    = numBands > 1;
				hueSlider.setVisible( value );
				saturationSlider.setVisible( value );
				pack(  );
			}
		}
	}
	/**
	 * When a new mask is created
	 * @param mask   The new mask
	 * @param bounds The original bounding box
	 */
	public void onMask( int[][] mask, Rectangle bounds )
	{
		// Each mask row is one sampled pixel with numBands values. The range stored is the
		// per-band minimum and maximum over all rows, before any tolerance is added.
		if( mask == null || mask.length == 0 ) return;
		// The selected class
		ClassLabel clazz = null;
		if( classCombo.getSelectedIndex(  ) >= 0 ) {
			clazz = ( ClassLabel )classCombo.getSelectedItem(  );
		}
		if( clazz == null ) {
			JOptionPane.showMessageDialog( this, "No class is assigned !", "Wand Segmentation", JOptionPane.ERROR_MESSAGE );
			return;
		}
		// Initialize properties
		int[] lumMin = new int [numBands];
		int[] lumMax = new int [numBands];
		for( int i = 0; i < numBands; i++ ) {
			lumMin[ i ] = Integer.MAX_VALUE;
			lumMax[ i ] = Integer.MIN_VALUE;
		}
		// Set tolerance ranges
		for( int i = 0; i < mask.length; i++ ) 
			for( int band = 0; band < numBands; band++ ) {
				if( mask[ i ][ band ] < lumMin[ band ] ) lumMin[ band ] = mask[ i ][ band ];
				if( mask[ i ][ band ] > lumMax[ band ] ) lumMax[ band ] = mask[ i ][ band ];
			}
		int[] minVal = new int [numBands];
		int[] maxVal = new int [numBands];
		for( int i = 0; i < numBands; i++ ) {
			minVal[ i ] = lumMin[ i ];
			maxVal[ i ] = lumMax[ i ];
		}
		// The unwidened range is stored together with the bounds origin, so slider changes can
		// re-apply a new tolerance to the same base values.
		lastRegion = new RegionBounds( minVal, maxVal, new Point( bounds.x, bounds.y ) );
		// The fill starts at the top-left corner of the mask bounds, not at its centre.
		new SegmentationTask( lumMin, lumMax, bounds.x, bounds.y, false ).start(  );
	}
	/**
	 * Applies a slider tolerance
	 * @param slider The slider
	 * @param lumMin The luminosity minimum
	 * @param lumMax The luminosity maximum
	 * @param band   The selected band
	 */
	private static void applySlider( JSlider slider, int[] lumMin, int[] lumMax, int band )
	{
		// The slider value is scaled from a 0–100 range onto 0–255, although the slider itself
		// allows values up to 255. For example, 10 gives 25 and 100 gives 255. Integer division
		// truncates, so 1 gives 2.
		int delta = slider.getValue(  ) * 255 / 100;
		// The range is widened on both sides with no clamping. The bounds may go below 0 or above
		// 255; inRange still works because it only compares.
		lumMin[ band ] -= delta;
		lumMax[ band ] += delta;
	}
	/**
	 *  Checks the current pixel
	 * @param p      The test pixel
	 * @param lumMin The luminosity minimum
	 * @param lumMax The luminosity maximum
	 * @return		 True if the pixel belong to the region
	 */
	private boolean inRange( int[] p, int[] lumMin, int[] lumMax )
	{
		boolean retval = false;
		for( int band = 0; band < numBands; band++ ) {
			// A pixel belongs only if every band lies within [lumMin, lumMax] inclusive. The first
			// band that falls outside ends the check.
			if( lumMax[ band ] < p[ band ] ) return ( retval );
			if( lumMin[ band ] > p[ band ] ) return ( retval );
		}
		return ( true );
	}
	/**
	 * Grows the current pickup
	 * 
	 * @param thread The running thread
     * @param startX The origin abscissa
	 * @param startY The origin ordinate
	 * @param lumMin The luminosity minimum
	 * @param lumMax The luminosity maximum
	 * @return		 The number of pixels of the new region, -1 if stopped
	 */
	private int floodFill( JmvThread thread, final int startX, final int startY, final int[] lumMin, final int[] lumMax )
	{
		// The pixel buffer holds 3 samples, which covers single-band images and the three IHS
		// bands. pixel is the same array as p, and it is reused for every neighbour read.
		int[] p   = new int[3];
		int[] pixel = pixelIter.getPixel( startX, startY, p );
		int count = 1;
		Stack<int[]> stack = new Stack<int[]>(  );
		regionPixels.addElement( new int[]{ startX, startY } );
		// The seed is marked and counted before the loop whether or not it passes inRange, so
		// count is always at least 1.
		visited[ startY ][ startX ] = true;
		stack.push( new int[]{ startX, startY } );
		// This is an 8-connected flood fill over the whole image using an explicit stack, so large
		// regions cannot overflow the call stack. A pixel is marked visited when it is pushed,
		// which means it can never be added twice.
		while( !stack.empty(  ) ) {
			// If the thread is stopped, -1 is returned, which runSegmentation then treats as
			// smaller than 10.
			if( thread.checkStoppedThread(  ) ) 
				return ( -1 );
			int[] pix = stack.pop(  );
			int px = pix[ 0 ];
			int py = pix[ 1 ];
			/* Grow the region */
			int px1 = px;
			int py1 = py - 1;
			if( px1 >= 0 && px1 < imageWidth && py1 >= 0 && py1 < imageHeight ) {
				pixelIter.getPixel( px1, py1, pixel );
				if( !visited[ py1 ][ px1 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px1, py1 } );
					count++;
					visited[ py1 ][ px1 ] = true;
					stack.push( new int[]{ px1, py1 } );
				}
			}
			int px2 = px;
			int py2 = py + 1;
			if( px2 >= 0 && px2 < imageWidth && py2 >= 0 && py2 < imageHeight ) {
				pixelIter.getPixel( px2, py2, pixel );
				if( !visited[ py2 ][ px2 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px2, py2 } );
					count++;
					visited[ py2 ][ px2 ] = true;
					stack.push( new int[]{ px2, py2 } );
				}
			}
			int px3 = px + 1;
			int py3 = py;
			if( px3 >= 0 && px3 < imageWidth && py3 >= 0 && py3 < imageHeight ) {
				pixelIter.getPixel( px3, py3, pixel );
				if( !visited[ py3 ][ px3 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px3, py3 } );
					count++;
					visited[ py3 ][ px3 ] = true;
					stack.push( new int[]{ px3, py3 } );
				}
			}
			int px4 = px - 1;
			int py4 = py;
			if( px4 >= 0 && px4 < imageWidth && py4 >= 0 && py4 < imageHeight ) {
				pixelIter.getPixel( px4, py4, pixel );
				if( !visited[ py4 ][ px4 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px4, py4 } );
					count++;
					visited[ py4 ][ px4 ] = true;
					stack.push( new int[]{ px4, py4 } );
				}
			}
			int px5 = px + 1;
			int py5 = py - 1;
			if( px5 >= 0 && px5 < imageWidth && py5 >= 0 && py5 < imageHeight ) {
				pixelIter.getPixel( px5, py5, pixel );
				if( !visited[ py5 ][ px5 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px5, py5 } );
					count++;
					visited[ py5 ][ px5 ] = true;
					stack.push( new int[]{ px5, py5 } );
				}
			}
			int px6 = px - 1;
			int py6 = py + 1;
			if( px6 >= 0 && px6 < imageWidth && py6 >= 0 && py6 < imageHeight ) {
				pixelIter.getPixel( px6, py6, pixel );
				if( !visited[ py6 ][ px6 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px6, py6 } );
					count++;
					visited[ py6 ][ px6 ] = true;
					stack.push( new int[]{ px6, py6 } );
				}
			}
			int px7 = px + 1;
			int py7 = py + 1;
			if( px7 >= 0 && px7 < imageWidth && py7 >= 0 && py7 < imageHeight ) {
				pixelIter.getPixel( px7, py7, pixel );
				if( !visited[ py7 ][ px7 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px7, py7 } );
					count++;
					visited[ py7 ][ px7 ] = true;
					stack.push( new int[]{ px7, py7 } );
				}
			}
			int px8 = px - 1;
			int py8 = py - 1;
			if( px8 >= 0 && px8 < imageWidth && py8 >= 0 && py8 < imageHeight ) {
				pixelIter.getPixel( px8, py8, pixel );
				if( !visited[ py8 ][ px8 ] && inRange( pixel, lumMin, lumMax ) ) {
					regionPixels.addElement( new int[]{ px8, py8 } );
					count++;
					visited[ py8 ][ px8 ] = true;
					stack.push( new int[]{ px8, py8 } );
				}
			}
		}
		return ( count );
	}
    /**
     *  When a slider is resized
     * @param evt The event which trigger this function
     */
	public void onSliderChanged( ChangeEvent evt )
	{
		JSlider slider = ( JSlider )evt.getSource(  );
		// Recomputing waits until the slider is released and also needs an earlier pick and a
		// current figure.
		if( slider.getValueIsAdjusting(  ) ) return;
		if( lastRegion != null && selectedObject != null ) {
			// Initialize properties
			int[] lumMin = new int [numBands];
			int[] lumMax = new int [numBands];
			for( int i = 0; i < numBands; i++ ) {
				lumMin[ i ] = lastRegion.getMinValues(  )[ i ];
				lumMax[ i ] = lastRegion.getMaxValues(  )[ i ];
			}
			new SegmentationTask( lumMin, lumMax, lastRegion.getOrigin(  ).x, lastRegion.getOrigin(  ).y, true ).start(  );
		}
	}
	/**
	 *  When a new class is selected
	 */
	public void onClassChanged(  )
	{
		ClassLabel clazz = ( ClassLabel )classCombo.getSelectedItem(  );
		if( clazz == null || selectedObject == null ) return;
		selectedObject.setIndex( clazz.getId(  ) );
		selectedObject.setPaint( clazz.getColor(  ) );
	}
	/**
	 *  When the hole option changes
	 */
	public void onFillHoleChanged(  )
	{
		if( selectedObject != null ) {
			// Filling holes is the same as hiding the sub-paths, so the check value is inverted.
			selectedObject.setShowSubPaths( !fillHoleCheck.isSelected(  ) );
			selectedObject.rebuildPath( true );
			// Refresh the drawing
			updateOverlay();
		}
	}
	/**
	 *  When a new view preset is selected
	 */
	public void onViewChanged(  )
	{
		if( selectedObject == null || processing ) return;
		int idx = viewCombo.getSelectedIndex(  );
		// Index 2 ("Filled") keeps the current colours and only turns on filling. Indexes 0 and 1
		// set their colour pairs and turn filling off.
		boolean fill = idx == 2;
		if( idx == 0 ) {
			overlay.setFillColor( Color.yellow );
			overlay.setOutlineColor( Color.magenta );
		} else if( idx == 1 ) {
			overlay.setFillColor( Color.white );
			overlay.setOutlineColor( Color.black );			
		}	
		overlay.setFillEnabled(fill);
		overlay.repaintRegion(selectedObject.getHitBounds());
	}
	/**
	 *  Update the main canvas
	 */
	private void updateOverlay(  )
	{
		if( selectedObject != null ) {
			overlay.repaintRegion(selectedObject.getHitBounds());
		}
	}
	/**
	 *  When the convex hull option is checked
	 */
	public void onConvexHullChanged()
	{
		if( selectedObject != null ) {
			selectedObject.setAltOrigin( convexHullCheck.isSelected(  ) );
			// Refresh the drawing
			updateOverlay();
		}
	}
	/**
	 *  Clears the current selection
	 */
	public void clearSelection(  )
	{
		if( processing ) return;
		overlay.removeAll();
		selectedObject  = null;
		selectedObjects.clear(  );
	}
	/**
	 *  Add the current selection to the object layer
	 */
	public void addSelection(  )
	{
		if( processing ) return;
		// The selected class
		ClassLabel cc = ( ClassLabel )classCombo.getSelectedItem(  );
		// Get drawing region
		ObjectExtractLayer dl = frame.getDocument(  ).getDrawing(  ).getObjectModel(  ).getObjectLayer(  );
		boolean hasSelection = dl.countObjects(  ) > 0;
		// Remove selection & add to the object layer
		List<ChainCodeShape> shapes = overlay.getObjects(  );
		ArrayList<DrawnObject> res = new ArrayList<DrawnObject>(  );
		for( int i = 0; i < shapes.size(); i++ ) {
			ChainCodeShape fig  = shapes.get( i );
			DrawnObject dc = null;
			// Filter small objects ( to small to be a real object )
			Rectangle b = fig.getBounds2(  );
			// Figures that are 1 pixel wide or tall are dropped and never reach the object layer.
			if( b.width > 1 && b.height > 1 ) {
				// Create the contour
				ContourCode contour = null;
				if( fig.isAltOrigin(  ) ) {
					contour = fig.getContour( true );
				} else {
					contour = fig.getOutline(  );
				}
				// Create sub-paths
				Vector<ContourCode> subPaths = null;
				// Convex-hull figures and figures with holes filled are stored without sub-paths.
				if( fig.isAltOrigin(  ) || !fig.isShowSubPaths(  ) ) {
					subPaths = new Vector<ContourCode>(  );
				} else {
					subPaths = fig.getHoles(  );
				}
				// Create the new element
				dc = new DrawnObject( cc, contour, subPaths );
				dc.rebuildPath(false);
				// Add length & area
				if( !fig.isAltOrigin(  ) ) {
					RoiMeasure po = new RoiMeasure( dc );
					dc.getOutline(  ).getSamples(  ).add( Double.valueOf( po.getLength(  ) ) );
					dc.getOutline(  ).getSamples(  ).add( Double.valueOf( po.getArea(  ) ) );
				}
				dl.initObject( dc ); dl.insertObject( dc );
				dl.getDrawing(  ).select( dc );
				res.add( dc );
			}
		}
		// Remove floating selection            
		overlay.removeAll();
		// Add to index
		if( hasSelection || !res.isEmpty(  ) )
			dl.getDescriptorPanel(  ).startProcessing( res, frame.getDocument(  ) );
	}
	/**
	 *  Traces the holes of the mask as sub-paths; regions touching the
	 *  mask border are not holes
	 * @param thread     The parent thread
	 * @param subPaths   The calculated subpaths
	 * @param output     The filled mask
	 * @param bounds     The bounds of the mask
	 */
	private void traceRegions( JmvThread thread, final Vector<ContourCode> subPaths, final boolean[] output, final Rectangle bounds )
	{
		/* Create the working memory */
		boolean[] visited = new boolean[bounds.height * bounds.width];
		System.arraycopy( output, 0, visited, 0, bounds.height * bounds.width );
		int[] count = new int[1];
		for( int y = 0; y < bounds.height; y++ )
			for( int x = 0; x < bounds.width; x++ ) {
				// Pixels that are set in the mask are pre-marked as visited, so only background
				// components are flood-filled here.
				if( visited[ y * bounds.width + x ] ) continue;
				int width = bounds.width;
				int height = bounds.height;
				Stack<Integer[]> queue = new Stack<Integer[]>(  );
				count[ 0 ] = 1;
				// A background component that reaches the mask border is connected to the outside
				// and is not a hole. Only enclosed components are traced as sub-paths.
				boolean touchBoundary = x == 0 || x == width - 1 || y == 0 || y == height - 1;
				visited[ y * width + x ] = true;
				queue.push( new Integer[]{ x, y } );
				boolean stopped = false;
				while( !queue.empty(  ) ) {
					// thread may be null here, unlike in floodFill, which requires a thread.
					if( thread != null && thread.checkStoppedThread(  ) ) {
						stopped = true;
						break;
					}
					Integer[] p = queue.pop(  );
					int px = p[ 0 ].intValue(  );
					int py = p[ 1 ].intValue(  );
					int nx = px;
					int ny = py - 1;
					if( nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ ny * width + nx ] ) {
						if( nx == 0 || nx == width - 1 || ny == 0 || ny == height - 1 ) {
							touchBoundary = true;
						} else {
							// count only includes interior (non-border) pixels. For a component
							// that becomes a sub-path, no pixel is on the border, so count is its
							// full area.
							count[ 0 ]++;
						}
						visited[ ny * width + nx ] = true;
						queue.push( new Integer[]{ nx, ny } );
					}
					nx = px;
					ny = py + 1;
					if( nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ ny * width + nx ] ) {
						if( nx == 0 || nx == width - 1 || ny == 0 || ny == height - 1 ) {
							touchBoundary = true;
						} else {
							count[ 0 ]++;
						}
						visited[ ny * width + nx ] = true;
						queue.push( new Integer[]{ nx, ny } );
					}
					nx = px + 1;
					ny = py;
					if( nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ ny * width + nx ] ) {
						if( nx == 0 || nx == width - 1 || ny == 0 || ny == height - 1 ) {
							touchBoundary = true;
						} else {
							count[ 0 ]++;
						}
						visited[ ny * width + nx ] = true;
						queue.push( new Integer[]{ nx, ny } );
					}
					nx = px - 1;
					ny = py;
					if( nx >= 0 && nx < width && ny >= 0 && ny < height && !visited[ ny * width + nx ] ) {
						if( nx == 0 || nx == width - 1 || ny == 0 || ny == height - 1 ) {
							touchBoundary = true;
						} else {
							count[ 0 ]++;
						}
						visited[ ny * width + nx ] = true;
						queue.push( new Integer[]{ nx, ny } );
					}
				}
				if( !stopped && !touchBoundary ) {
					// Extract the contour
					byte[] gridPoints = RegionTracer.traceBoundary( x, y-1, output, bounds.width, bounds.height );
					ContourCode  contour = new ContourCode( bounds.x + x, bounds.y + y - 1, gridPoints, count[ 0 ], null );
					subPaths.add( contour );
				}
			}
	}
	/**
	 *  Creates the object
	 * @param thread      The running thread
	 * @param lumMin      The luminosity minimum
	 * @param lumMax      The luminosity maximum
	 * @param x           X origin
	 * @param y           Y origin
	 * @param updateOnly  Only recompute current selection
	 */
	private void runSegmentation( JmvThread thread, final int[] lumMin, final int[] lumMax, final int x, final int y, final boolean updateOnly )
	{
		int combineIndex = sourceCombo.getSelectedIndex(  );
		// Combining only happens when the overlay already shows figures and a mode other than the
		// first is selected. Otherwise the previous selection is replaced.
		boolean combine = overlay.countObjects(  ) > 0 && combineIndex > 0;
		// Create regions
		regionPixels = new Vector<int[]>(  );
		// Creates the buffer
		try {
			// A full-image visited array is reallocated for every run. For example, a 4000×3000
			// image needs 12 million booleans. Out-of-memory is reported and the run is abandoned.
			visited = new boolean[imageHeight][imageWidth];
		} catch( OutOfMemoryError e ) {
			MainWindow.reportOutOfMemory(  );
			return;
		}
		// Well, clear existing regions
		if( !combine ) selectedObjects.clear(  );
		// Create the new selection
		applySlider( luminositySlider, lumMin, lumMax, 0 );
		if( numBands > 1 ) {
			applySlider( hueSlider, lumMin, lumMax, 1 );
			// Bands 1 and 2 only exist for multi-band images, which refreshImage converted to IHS.
			// The hue and saturation sliders therefore apply to those bands only.
			applySlider( saturationSlider, lumMin, lumMax, 2 );
		}
		// Search for boundaries
		int area;
		try {
		    area = floodFill( thread, x, y, lumMin, lumMax );
		} catch( OutOfMemoryError e ) {
			MainWindow.reportOutOfMemory(  );
			return;
		}
		// An area of -1 from a stopped fill also lands here and shows the "too small" message.
		if( area < 10 ) {
			JOptionPane.showMessageDialog( this, "The object is to small, less than 10 pixels !", "Object Factory", JOptionPane.ERROR_MESSAGE );
			return;
		} else if( area > 250000 ) {
			int option = JOptionPane.showConfirmDialog( this, "The object is large, the rendering can be very slow !\nDo you want to continue anyway ?", "Object Factory", JOptionPane.OK_CANCEL_OPTION );
			if( option != JOptionPane.OK_OPTION ) {
				regionPixels.clear(  );
				return;
			}
		}
		// Search for the initial starting point ( leftmost pixel of the top row )
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		// maxO tracks the leftmost x among the pixels on the smallest y seen so far. It is reset
		// whenever a smaller y is found, so when the loop ends it belongs to the top row of the
		// region.
		int maxO = Integer.MAX_VALUE;
		for( int i = 0; i < regionPixels.size(  ); i++ ) {
			int[] pt = ( int[] )regionPixels.get( i );
			if( pt[ 0 ] < minX ) {
				minX = pt[ 0 ];
			}
			if( pt[ 0 ] > maxX ) {
				maxX = pt[ 0 ];
			}
			if( pt[ 1 ] < minY ) {
				minY = pt[ 1 ];
				maxO = pt[ 0 ];
			} else if( pt[ 1 ] == minY && pt[ 0 ] < maxO ) {
				maxO = pt[ 0 ];
			}
			if( pt[ 1 ] > maxY ) {
				maxY = pt[ 1 ];
			}
		}
		// These bounds are exclusive of the far edge, so width and height are one less than the
		// pixel extent. For example, x from 10 to 14 gives width 4. They are only used for the
		// intersection test against existing figures, which is why that test grows each figure by
		// 2.
		Rectangle bounds = new Rectangle( minX, minY, maxX - minX, maxY - minY );
		boolean hasSelection = false;
		if( combine ) {
			// Show the previously selected objects again
			for( int i = selectedObjects.size() - 1; i >= 0; i-- ) {
				ChainCodeShape fig = selectedObjects.get( i );
				overlay.addFigure( fig, convexHullCheck.isSelected(), !fillHoleCheck.isSelected() );
			}
			// Test drawings
			ArrayList<ChainCodeShape> remainingList = new ArrayList<ChainCodeShape>(  );
			List<ChainCodeShape> shapes = overlay.getObjects(  );
			for( int i = 0; i < shapes.size(  ); i++ ) {
				ChainCodeShape fig = shapes.get( i );
				// When recomputing after a slider change, the current figure is skipped so that it
				// is not merged with its own previous outline.
				if( fig.equals( selectedObject ) && updateOnly ) continue;
				Shape currentShape = fig.getShape(  );
				Rectangle bound = currentShape.getBounds();
				bound.grow( 2, 2 );
				// Check bounds first
				if( !bound.intersects( bounds ) ) continue;
				// The shape rect
				Rectangle currentBounds = currentShape.getBounds(  );
				Area region = new Area( currentShape );
				for( int j = 0; j < regionPixels.size(  ); j++ ) {
					int[] pt = ( int[] )regionPixels.get( j );
					// The cheap bounding-rectangle test runs before the exact Area containment
					// test, which is expensive. One contained pixel is enough to mark a figure for
					// merging.
					if( !currentBounds.contains( pt[ 0 ], pt[ 1 ] ) ) continue;
					if( region.contains( pt[ 0 ], pt[ 1 ] ) ) {
						if( !remainingList.contains( fig ) ) {
							remainingList.add( fig );
							hasSelection = true;
						}
						break;
					}
				}
			}
			// The remaining drawings were not selected, so, show them again
			if( !hasSelection ) {
				for( int i = selectedObjects.size() - 1; i >= 0; i-- ) {
					ChainCodeShape cf = selectedObjects.get( i );
					overlay.repaintRegion( cf.getHitBounds() );
				}
			}
			// Redefine selection
			selectedObjects = remainingList;
		}
		// The surrounding rect
		int w = maxX - minX + 1;
		int h = maxY - minY + 1;
		// Create the tracing buffer
		boolean[] mask = new boolean[w * h];
		for( int i = 0; i < regionPixels.size(  ); i++ ) {
			// Mark the region pixel
			int[] pt = ( int[] )regionPixels.get( i );
			// Each pixel goes to row-major index w*(y-minY)+(x-minX). Every region pixel lies
			// inside [minX,maxX]×[minY,maxY], so the index stays in range.
			mask[ w * ( pt[ 1 ] - minY ) + pt[ 0 ] - minX ] = true;
		}    
		// Trace the exterior boundary
		byte[] boundaryData = RegionTracer.traceBoundaryInterior( maxO - minX, 0, mask, w, h );
		ContourCode main = new ContourCode( maxO, minY, boundaryData, area, RegionAnalyzer.centralMoments( regionPixels ) );
		// Now, create sub-paths
		Vector<ContourCode> subPaths = new Vector<ContourCode>();
		traceRegions( thread, subPaths, mask, new Rectangle( minX, minY, w, h ) );
		// A stop during hole tracing leaves the overlay unchanged, because no figure is built.
		if( thread.checkStoppedThread() ) return;
		/* Creates the new figure shape, and synch geometry models */
		ClassLabel currentClass =  ( ClassLabel )classCombo.getSelectedItem(  );
		if( combine ) {
			// Create a new temporary object
			ChainCodeShape newFig = new ChainCodeShape( ClassLabel.getCount(  ), currentClass.getColor(  ), main, subPaths );
			if( updateOnly ) {
				overlay.removeElement( selectedObject );
			}
			// Merge the previously selected objects into the new one
			if( selectedObjects.size() > 0 ) {
				// The path must be rebuilt before getArea so that the union uses the new contour.
				// The merged area is then re-analysed into a single contour. The sub-paths of the
				// merged result come from that contour and not from subPaths.
				newFig.rebuildPath( true );
				Area region = newFig.getArea(  );
				for( int i = 0; i < selectedObjects.size(  ); i++ ) {
					ChainCodeShape fig = selectedObjects.get( i );
					region.add( fig.getArea(  ) );
					overlay.removeElement( fig );
				}
				RegionAnalyzer analyser = new RegionAnalyzer( region );
				newFig.setOutline( analyser.createObject( currentClass ).getOutline(  ) );
			}
			selectedObject = newFig;
		} else {
			// Without combining, the overlay is cleared before the new or updated figure is added,
			// so only one selection is shown at a time.
			if( selectedObject != null ) {
				overlay.removeAll();
			} 
			if( updateOnly ) {             
				// Remove old drawing
				overlay.removeElement( selectedObject );
				// An update reuses the existing figure and keeps its id and class, but only the
				// outer contour is replaced. The subPaths computed in this run are not applied.
				selectedObject.setOutline( main );
			} else {
				selectedObject = new ChainCodeShape( ClassLabel.getCount(  ), currentClass.getColor(  ), main, subPaths );
			}
		}
		// Add the newest selection to the overlay
		overlay.addFigure( selectedObject, convexHullCheck.isSelected(  ), !fillHoleCheck.isSelected(  ) );
	}
	/**
	 *  Background task running the wand segmentation
	 */
	private final class SegmentationTask extends JmvThread
	{
		// Selection parameters
		private int[] lumMin;
		private int[] lumMax;
		private int startX, startY;
		private boolean updateOnly;
		/**
		 * Magic wand asynchroneous task
		 * @param lumMin      The luminosity minimum
		 * @param lumMax      The luminosity maximum
		 * @param x           X origin
		 * @param y           Y origin
		 * @param updateOnly  Only recompute current selection
		 */
		public SegmentationTask( final int[] lumMin, final int[] lumMax, final int x, final int y, final boolean updateOnly )
		{
			super( "Creating an object...", true, true );
			this.lumMin  = lumMin;
			this.lumMax  = lumMax;
			this.startX = x;
			this.startY = y;
			this.updateOnly = updateOnly;
		}
		/**
		 *  Runs the segmentation with the controls disabled
		 */
		@Override
		public final void doProcessing(  )
		{
			// processing blocks refreshImage, enableWand, clearSelection, addSelection and view
			// changes while the segmentation runs. These controls are disabled for the same
			// reason. Control state is restored only if runSegmentation returns normally.
			processing = true;
			getStatusBar().setUnknownProgress( true );
			classCombo.setEnabled( false );
			imageCombo.setEnabled( false );
			luminositySlider.setEnabled( false );
			hueSlider.setEnabled( false );
			saturationSlider.setEnabled( false );
			fillHoleCheck.setEnabled( false );
			convexHullCheck.setEnabled( false );
			// Start
			runSegmentation( this, lumMin, lumMax, startX, startY, updateOnly );
			classCombo.setEnabled( true );
			luminositySlider.setEnabled( true );
			hueSlider.setEnabled( true );
			saturationSlider.setEnabled( true );
			fillHoleCheck.setEnabled( true );
			convexHullCheck.setEnabled( true );
			imageCombo.setEnabled( true );
			processing = false;
			getStatusBar().setUnknownProgress( false );
			getStatusBar().setProgress( 100 );
		}
	}
	/**
	 *  Sample range and origin of the last pick, kept to recompute the
	 *  selection when the tolerance changes
	 */
	private final class RegionBounds
	{
		private int[] minValues;
		private int[] maxValues;
		private Point origin;
		/**
		 * Creates a new range for a pixel mask
		 * @param minValues The minimum sample values
		 * @param maxValues The maximum sample values
		 * @param origin    The selection origin
		 */
		RegionBounds( final int[] minValues, final int[] maxValues, final Point origin )
		{
			this.minValues = minValues;
			this.maxValues = maxValues;
			this.origin    = origin;
		}
		/**
		 *  Gets the minValues attribute of the RegionBounds object
		 * @return    The minValues value
		 */
		public final int[] getMinValues(  )
		{
			return ( minValues );
		}
		/**
		 *  Gets the maxValues attribute of the RegionBounds object
		 * @return    The maxValues value
		 */
		public final int[] getMaxValues(  )
		{
			return ( maxValues );
		}
		/**
		 *  Gets the origin attribute of the RegionBounds object
		 * @return    The origin value
		 */
		public final Point getOrigin(  )
		{
			return ( origin );
		}
	}
}
