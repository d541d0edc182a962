/*
 * Shows one image project in an internal frame: menus, a toolbar, tabs for display, lens and
 * multiview settings, a lower scroll pane holding the panel of the current measurement mode, and
 * the image canvas on the right. The constructor only builds widgets and listeners, and
 * loadProject must run next. loadProject reads the stored settings array, upgrades layer lists
 * from older project versions, creates the canvas and views, and loads the class, region, segment
 * and slide-show data. At the end it records a count snapshot that confirmClose later compares
 * against when the frame closes. The mode combo and the slider toggle drive setMode and
 * onSliderChanged. Sub-windows are created on demand, held in fields and disposed together by
 * closeSubWindows.
 */
package com.norvinor.mainlib;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.GraphicLayer;
import com.norvinor.drawing.ImageLayer;
import com.norvinor.drawing.ItemGroup;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.NullTextHolder;
import com.norvinor.drawing.ProjectFileHandler;
import com.norvinor.drawing.RotatedLabel;
import com.norvinor.mainlib.actions.AreaEditorAction;
import com.norvinor.mainlib.actions.CloseProjectAction;
import com.norvinor.mainlib.actions.DataViewerAction;
import com.norvinor.mainlib.actions.LensAction;
import com.norvinor.mainlib.actions.ProjectPreferencesAction;
import com.norvinor.mainlib.actions.SaveProjectAction;
import com.norvinor.mainlib.config.ProjectSettingsView;
import com.norvinor.mainlib.config.ViewerPreferences;
import com.norvinor.mainlib.dataviewer.DataViewer;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.ProjectSaver;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.TableDialog;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.point.PointSampler;
import com.norvinor.segmentation.AreaEditorDialog;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;
import com.ui.widget.button.ColorButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BandedSampleModel;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.CompositeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame holding the views and tools of one image project.
 */
public final class ProjectFrame extends JInternalFrame {

	/**
	 * Created in loadProject; its main combo sits in toolbar slot 7 unless the slider toggle has
	 * swapped the slider in.
	 */
	private ImageSourceCombos viewerPanel = null;
	private ImageViewer imageCanvas = null;
	private CanvasPanel canvasPanel = null;
	private ProjectFileHandler drawingModel = null;
	/**
	 * Project model; dispose releases it before the frame itself.
	 */
	private ImageProject document;
	/**
	 * Bounds of the main image, taken in loadProject; getFrameBounds hands out copies.
	 */
	private Rectangle bounds;
	/**
	 * Zone list; setRegions in the constructor makes it non-null before any project data arrives.
	 */
	private ArrayList<RegionShape> regions = null;
	private SegmentChoices actionHandler;
	private ClassSelection slideShow;
	/**
	 * Filled by setRegions: the whole-image and horizontal combos get the non-vertical regions,
	 * and the vertical combo gets the type 3 regions.
	 */
	private JComboBox wholeImageCombo = new JComboBox();
	private JComboBox verticalCombo = new JComboBox();
	private JComboBox horizontalCombo = new JComboBox();
	private Calibration calibration = null;
	private ViewerPreferences projectPreferences = null;
	/**
	 * setMarkerClasses keeps this between one and 254 entries.
	 */
	private ArrayList<ClassLabel> markerClasses = new ArrayList<ClassLabel>();
	private ArrayList<ClassLabel> pointClasses = new ArrayList<ClassLabel>();
	private ArrayList gDescriptions = new ArrayList();
	private ArrayList<ClassLabel> secondaryMarkers = new ArrayList<ClassLabel>();
	private JComboBox secondaryMarkerCombo = new JComboBox();
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private JComboBox segmentCombo = new JComboBox();
	private DrawingToolPanel toolBar = new DrawingToolPanel();
	/**
	 * Child count per drawing layer index, recorded by snapshotState and compared in confirmClose.
	 */
	private Hashtable<Integer, Integer> pointCounts = new Hashtable<Integer, Integer>();
	/**
	 * Seven list sizes written by snapshotState in a fixed order (regions, point classes,
	 * descriptions, secondary markers, segments, active layers, marker classes); confirmClose
	 * reads them back by the same positions.
	 */
	private ArrayList<Integer> countSnapshot = new ArrayList<Integer>(5);
	private PointSampler grid = null;
	private ImageViewPanel displayPanel = null;
	private LensControlPanel lensPanel = null;
	private MultiViewPanel multiViewPanel = null;
	private ProjectSettingsView projectSettingsView = null;
	private DataViewer popupWindow = null;
	private AreaEditorDialog areaEditorWindow = null;
	private RectifyDialog differentCoordsWindow;
	/**
	 * setMode swaps the lower panel to match this value.
	 */
	private MeasureType mode = MeasureType.G_DESCRIPTION;
	/**
	 * True right after snapshotState, meaning confirmClose must compare counts; confirmClose then
	 * stores whether nothing differed, and markUnmodified sets it false so the next close prompts
	 * without comparing.
	 */
	private boolean modified = true;
	private JPanel toolBarPanel = new JPanel();
	private JToggleButton lensToggle = new JToggleButton();
	private JButton projectPrefsButton = new JButton();
	private JButton dataViewerButton = new JButton();
	private JButton areaEditorButton = new JButton();
	private JToggleButton sliderToggle = new JToggleButton();
	private JButton slideSelectButton = new JButton();
	/**
	 * Starts with the range 1..1; updateSlider resets the maximum from the slide-show item count.
	 */
	private JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 1);
	private JSplitPane mainSplit = new JSplitPane();
	private JSplitPane leftSplit = new JSplitPane();
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JTabbedPane tabPane = new JTabbedPane();
	/**
	 * Holds the panel of the current mode; getCurrentView reads its first viewport child.
	 */
	private JScrollPane scrollPane = new JScrollPane(
			new EmptyPanel());
	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem saveItem = new JMenuItem();
	private JMenuItem projectItem = new JMenuItem();
	private JMenuItem saveAsItem = new JMenuItem();
	private JPanel bottomPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel topPanel = new JPanel();
	private JComboBox modeCombo = new JComboBox();
	private ColorButton prevButton = new ColorButton();
	private ColorButton nextButton = new ColorButton();
	private Border panelBorder;
	private GridBagLayout gridBag = new GridBagLayout();
	private JPanel sideContainer = new JPanel();
	private BorderLayout sideLayout = new BorderLayout();
	private JMenu projectMenu = new JMenu();
	private JLabel imageLabel = new JLabel();
	private JMenuItem matchingItem = new JMenuItem();
	private JMenuItem preferencesItem = new JMenuItem();
	private JMenuItem dataViewerItem = new JMenuItem();
	private JPanel sliderPanel = new JPanel();
	private FlowLayout sliderLayout = new FlowLayout();
	private JMenuItem imagePropsItem = new JMenuItem();
	private JMenu exportMenu = new JMenu();
	private JMenuItem pngItem = new JMenuItem();
	private JMenuItem svgItem = new JMenuItem();
	private JCheckBoxMenuItem lensCheckItem = new JCheckBoxMenuItem();
	private JMenuItem areaEditorItem = new JMenuItem();
	private JMenuItem imageListItem = new JMenuItem();
	private JMenu importMenu = new JMenu();
	private JMenuItem differentItem = new JMenuItem();

	/**
	 * Builds only the widgets; no project, frame listeners, region combos or action handler are
	 * set up.
	 */
	private ProjectFrame() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wires frame selection and closing to the main window, then builds the widgets; the canvas,
	 * views and drawing model only come into being when loadProject is called afterwards.
	 */
	public ProjectFrame(ImageProject document) {
		this.document = document;

		addPropertyChangeListener(new PropertyChangeListener() {
			public final void propertyChange(final PropertyChangeEvent event) {
				// Reacts only when the frame becomes selected, so the main window's selection
				// handler follows the active project; deselection is ignored.
				if (event.getPropertyName().equals("selected")) {
					if ((Boolean) event.getNewValue()) { // select frame
						MainWindow.getInstance().getSelectionHandler().select(
								ProjectFrame.this);
					}
				}
			}
		});

		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public final void internalFrameClosing(final InternalFrameEvent arg) {
				// The default close operation does nothing, so a close happens only through
				// closeWindow, which can veto it after the save prompt or a failed commit.
				if (!ProjectFrame.this.closeWindow()) {
					return;
				}
			}
		});

		try {
			initComponents();
			// Puts the built-in whole-image entries into the region combos before any project data
			// is loaded.
			setRegions((ArrayList<RegionShape>) null);
			actionHandler = new SegmentChoices(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() {
		panelBorder = BorderFactory
				.createCompoundBorder(BorderFactory.createBevelBorder(
						BevelBorder.RAISED, Color.yellow, Color.yellow,
						new Color(124, 98, 0), new Color(178, 140, 0)),
						BorderFactory.createEmptyBorder(5, 2, 5, 2));
		setClosable(true);
		// Closing is handled by the internalFrameClosing listener instead, so a cancelled save
		// prompt keeps the frame open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setFrameIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon/icon16.gif")));
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setMinimumSize(new Dimension(500, 350));
		// Region, marker and segment combos share a fixed width of 185 pixels.
		SwingUtils.setFixedWidth(wholeImageCombo, 185);
		SwingUtils.setFixedWidth(verticalCombo, 185);
		SwingUtils.setFixedWidth(horizontalCombo, 185);
		SwingUtils.setFixedWidth(secondaryMarkerCombo, 185);
		SwingUtils.setFixedWidth(segmentCombo, 185);
		sideContainer.setLayout(sideLayout);
		contentPanel.setLayout(contentLayout);
		bottomPanel.setLayout(bottomLayout);
		tabPane.setUI(new ColoredTabbedPaneUI(Color.ORANGE));
		fileMenu.setText("File");
		fileMenu.setMinimumSize(new Dimension(32, 30));
		saveItem.setAction(new SaveProjectAction(ProjectFrame.this));
		saveItem.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/save.png")));
		saveItem.setMnemonic('S');
		saveAsItem.setText("Save Project as...");
		saveAsItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/save_as.png")));
		saveAsItem.setMnemonic('V');
		saveAsItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.saveProjectAs();
			}
		});
		importMenu.setText("Import Image");
		importMenu.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/open_add.png")));
		importMenu.setMnemonic('A');
		matchingItem.setText("Matching Coordinates");
		matchingItem.setMnemonic('I');
		matchingItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.showMatchingCoordinates();
			}
		});
		differentItem.setText("Different Coordinates");
		differentItem.setMnemonic('R');
		differentItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.showDifferentCoordinates();
			}
		});
		imageListItem.setText("Image List");
		imageListItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/blank16.gif")));
		imageListItem.setMnemonic('I');
		imageListItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.showImageList();
			}
		});
		projectItem.setAction(new CloseProjectAction(ProjectFrame.this));
		projectItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/blank16.gif")));
		projectItem.setMnemonic('L');
		projectMenu.setText("Project");
		projectMenu.setMinimumSize(new Dimension(50, 30));
		lensCheckItem.setAction(new LensAction(ProjectFrame.this));
		lensCheckItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/zoom.png")));
		lensCheckItem.setMnemonic('L');
		preferencesItem.setAction(new ProjectPreferencesAction(ProjectFrame.this));
		preferencesItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/preferences.png")));
		preferencesItem.setMnemonic('P');
		dataViewerItem.setAction(new DataViewerAction(ProjectFrame.this));
		dataViewerItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/dataViewer.png")));
		dataViewerItem.setMnemonic('D');
		areaEditorItem.setAction(new AreaEditorAction(ProjectFrame.this));
		areaEditorItem.setMnemonic('A');
		areaEditorItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/areaEditor.png")));
		exportMenu.setText("Export Project as...");
		exportMenu.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/blank16.gif")));
		exportMenu.setMnemonic('E');
		pngItem.setText("Image (PNG, TIFF)");
		pngItem.setMnemonic('I');
		pngItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				MainWindow.getInstance().exportImage(
						ProjectFrame.this.imageCanvas, 1);
			}
		});
		svgItem.setText("Vector Format (SVG)");
		svgItem.setMnemonic('V');
		svgItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				MainWindow.getInstance().exportImage(
						ProjectFrame.this.imageCanvas, 4);
			}
		});
		imagePropsItem.setText("Image Properties");
		imagePropsItem.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/blank16.gif")));
		imagePropsItem.setMnemonic('I');
		imagePropsItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				// Builds a nine-row property table for the image on the canvas and shows it in a
				// TableDialog.
				final ImageViewer canvas = ProjectFrame.this.getCanvas();
				final RenderedImage image = canvas.getImage();
				final SampleModel sampleModel = image.getSampleModel();
				final ColorModel colorModel = image.getColorModel();
				// The checks run in order and the last match wins; a color model that matches none
				// of them keeps 0 and is reported as Direct.
				int modelType = 0;
				if (colorModel instanceof ComponentColorModel)
					modelType = 2;
				if (colorModel instanceof DirectColorModel)
					modelType = 0;
				if (colorModel instanceof IndexColorModel)
					modelType = 1;
				final int colorModelType = modelType;
				String modelTypeName = " Direct";
				switch (colorModelType) {
				case 0:
					modelTypeName = " Direct";
					break;
				case 1:
					modelTypeName = " Indexed";
					break;
				case 2:
					modelTypeName = " Component";
					break;
				default:
					modelTypeName = " Unknown";
					break;
				}
				// Color space
				final ColorSpace colorSpace = colorModel.getColorSpace();
				// Rows 7 and 8 stay null unless the sample model has strides to report below.
				String[][] data = { { "Color Model", modelTypeName },
						{ "Color space", "" }, { "Sample Model", "" },
						{ "Data type", "" }, { "Number of Bands", "" },
						{ "Width", "" }, { "Height", "" }, { null, null },
						{ null, null } };
				String[] columnNames = { "Property", "Value" };
				// getType gives the color-space family; a value without a case shows Unknown.
				switch (colorSpace.getType()) {
				case ColorSpace.TYPE_CMYK:
					data[1][1] = " CMYK";
					break;
				case ColorSpace.TYPE_GRAY:
					data[1][1] = " Gray";
					break;
				case ColorSpace.TYPE_HSV:
					data[1][1] = " HSV";
					break;
				case ColorSpace.TYPE_RGB:
					data[1][1] = " RGB ";
					break;
				case ColorSpace.TYPE_XYZ:
					data[1][1] = "XYZ ";
					break;
				case ColorSpace.CS_PYCC:
					data[1][1] = " Photo YCC";
					break;
				case ColorSpace.CS_CIEXYZ:
					data[1][1] = " CIEXYZ ";
					break;
				case ColorSpace.CS_GRAY:
					data[1][1] = " Gray";
					break;
				case ColorSpace.CS_LINEAR_RGB:
					data[1][1] = " Linea RGB";
					break;
				case ColorSpace.CS_sRGB:
					data[1][1] = " sRGB ";
					break;
				default:
					data[1][1] = " Unknown";
					break;
				}

				// Sample model
				int sampleModelType = 0;
				// PixelInterleavedSampleModel and BandedSampleModel extend ComponentSampleModel,
				// so they are tested after it to override the generic label; a model that matches
				// none of the tests keeps 0 and shows Component.
				if (sampleModel instanceof ComponentSampleModel)
					sampleModelType = 0;
				if (sampleModel instanceof SinglePixelPackedSampleModel)
					sampleModelType = 3;
				if (sampleModel instanceof MultiPixelPackedSampleModel)
					sampleModelType = 4;
				if (sampleModel instanceof BandedSampleModel)
					sampleModelType = 1;
				if (sampleModel instanceof PixelInterleavedSampleModel)
					sampleModelType = 2;

				String sampleModelTypeName = " Component ";
				switch (sampleModelType) {
				case 0:
					sampleModelTypeName = " Component ";
					break;
				case 1:
					sampleModelTypeName = " Banded";
					break;
				case 2:
					sampleModelTypeName = " Pixel interleaved";
					break;
				case 3:
					sampleModelTypeName = "Single pixel packed";
					break;
				case 4:
					sampleModelTypeName = "Muti pixel packed";
					break;
				default:
					sampleModelTypeName = " Unknown";
					break;
				}
				data[2][1] = sampleModelTypeName;

				// Data type
				switch (sampleModel.getDataType()) {
				case DataBuffer.TYPE_BYTE:
					data[3][1] = " Byte";
					break;
				case DataBuffer.TYPE_DOUBLE:
					data[3][1] = " Double";
					break;
				case DataBuffer.TYPE_FLOAT:
					data[3][1] = " Float";
					break;
				case DataBuffer.TYPE_INT:
					data[3][1] = " int";
					break;
				case DataBuffer.TYPE_SHORT:
					data[3][1] = " Short";
					break;
				case DataBuffer.TYPE_USHORT:
					data[3][1] = " Unsigned short";
					break;
				case DataBuffer.TYPE_UNDEFINED:
					data[3][1] = " Undefined";
					break;
				default:
					data[3][1] = " Unknown";
					break;
				}

				// Number of bands
				final int bandCount = sampleModel.getNumBands();
				data[4][1] = Integer.toString(bandCount);

				// Width + height
				data[5][1] = Integer.toString(image.getWidth());
				data[6][1] = Integer.toString(image.getHeight());

				// Strides
				if (sampleModel instanceof ComponentSampleModel) {
					// Interleaved and banded models also take this branch because they are
					// ComponentSampleModel subclasses.
					final ComponentSampleModel comp = (ComponentSampleModel) sampleModel;
					final int scanlineStride = comp.getScanlineStride();
					data[7][0] = "Scanline stride";
					data[7][1] = Integer.toString(scanlineStride);
					final int pixelStride = comp.getPixelStride();
					data[8][0] = "Pixel stride";
					data[8][1] = Integer.toString(pixelStride);
				} else if (sampleModel instanceof SinglePixelPackedSampleModel) {
					SinglePixelPackedSampleModel spp = (SinglePixelPackedSampleModel) sampleModel;
					final int scanlineStride2 = spp.getScanlineStride();
					data[7][0] = "Scanline stride";
					data[7][1] = Integer.toString(scanlineStride2);
					// A single-pixel-packed model has no pixel stride, so the row shows N/A.
					data[8][0] = "Pixel stride";
					data[8][1] = "N/A";
				} else if (sampleModel instanceof MultiPixelPackedSampleModel) {
					MultiPixelPackedSampleModel mpp = (MultiPixelPackedSampleModel) sampleModel;
					final int scanlineStride3 = mpp.getScanlineStride();
					data[7][0] = "Scanline stride";
					data[7][1] = Integer.toString(scanlineStride3);
					final int pixelBitStride = mpp.getPixelBitStride();
					data[8][0] = "Pixel bit stride";
					data[8][1] = Integer.toString(pixelBitStride);
				}

				final TableDialog tableDialog = new TableDialog(MainWindow
						.getInstance(), "Image Properties", true, data,
						columnNames);
				SwingUtils.showWindow(tableDialog);
			}
		});
		lensToggle.setPreferredSize(SwingUtils.toggleButtonSize());
		lensToggle.setToolTipText("Lens");
		lensToggle.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/zoom.png")));
		// Goes through setLensEnabled so the toggle, the menu check item and the display panel
		// stay in step.
		lensToggle.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent arg) {
				ProjectFrame.this
						.setLensEnabled(ProjectFrame.this.lensToggle
								.isSelected());
			}
		});
		projectPrefsButton.setPreferredSize(SwingUtils.buttonSize());
		projectPrefsButton.setToolTipText("Project Preferences");
		projectPrefsButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/preferences.png")));
		projectPrefsButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this
						.showSettings("Display");
			}
		});
		dataViewerButton.setPreferredSize(SwingUtils.buttonSize());
		dataViewerButton.setToolTipText("Data Viewer");
		dataViewerButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/dataViewer.png")));
		dataViewerButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.showDataViewer();
			}
		});
		slider.setMinimum(1);
		slider.setPaintTicks(true);
		SwingUtils.setFixedWidth(slider, 160);
		sliderToggle.setPreferredSize(SwingUtils.toggleButtonSize());
		sliderToggle.setToolTipText("List / Slider");
		sliderToggle.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/slide.png")));
		sliderToggle.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent arg0) {
				// Toolbar slot 7 holds either the image combo or the slider; loadProject puts the
				// combo there, so this listener expects loadProject to have run.
				ProjectFrame.this.toolBarPanel.remove(7);
				if (ProjectFrame.this.sliderToggle.isSelected()) {
					ArrayList items = ProjectFrame.this.slideShow.getItems();
					// An empty slide show is seeded with every unfiltered layer; otherwise
					// retainItems gets the current layers, so items no longer in the project are
					// dropped.
					if (items.size() < 1) {
						items.addAll(Arrays
								.asList(ProjectFrame.this.document
										.getUnfilteredLayers()));
					} else {
						ArrayList items1 = new ArrayList(Arrays
								.asList(ProjectFrame.this.document
										.getUnfilteredLayers()));
						ProjectFrame.this.slideShow.retainItems(items1);
					}
					ProjectFrame.this.updateSlider();
					ProjectFrame.this.slideSelectButton.setEnabled(true);
					// The listener is attached only while the slider is shown, so a hidden slider
					// never changes the canvas image.
					ProjectFrame.this.slider
							.addChangeListener(ProjectFrame.this.sliderListener);
					ProjectFrame.this.slider.setValue(1);
					ProjectFrame.this.toolBarPanel.add(
							ProjectFrame.this.slider, 7);
					// setValue fires the listener only when the value actually changes, so the
					// first image is shown by a direct call here as well.
					ProjectFrame.this.onSliderChanged();
				} else {
					ProjectFrame.this.slideSelectButton.setEnabled(false);
					ProjectFrame.this.slider
							.removeChangeListener(ProjectFrame.this.sliderListener);
					// Switching the slider off puts the image combo back into slot 7.
					ProjectFrame.this.toolBarPanel.add(
							ProjectFrame.this.viewerPanel.getMainCombo(), 7);
				}
				ProjectFrame.this.toolBarPanel.revalidate();
				ProjectFrame.this.toolBarPanel.repaint();
			}
		});
		imageLabel.setText("Image :");
		areaEditorButton.setPreferredSize(SwingUtils.buttonSize());
		areaEditorButton.setToolTipText("Area Editor");
		areaEditorButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/areaEditor.png")));
		areaEditorButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				ProjectFrame.this.showAreaEditor();
			}
		});
		slideSelectButton.setEnabled(false);
		slideSelectButton.setPreferredSize(SwingUtils.buttonSize());
		slideSelectButton.setToolTipText("Image selection");
		slideSelectButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon24/slideData.png")));
		slideSelectButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent arg0) {
				// The slider range is recomputed right after showWindow returns, since the
				// selection dialog can change the item list.
				final SlideShowDialog hook = new SlideShowDialog(
						ProjectFrame.this);
				SwingUtils.showWindow(hook);
				ProjectFrame.this.updateSlider();
			}
		});
		mainSplit.add(leftSplit, JSplitPane.LEFT);
		sliderPanel.setPreferredSize(new Dimension(220, 30));
		modeCombo.setFont(new Font("Dialog", Font.BOLD, 12));
		modeCombo.setEditable(false);
		modeCombo.setMaximumRowCount(10);
		modeCombo.setPreferredSize(new Dimension(185, 28));
		// Filled with the measurement modes; loadProject selects an entry by MeasureType ordinal,
		// so the item order has to match the enum order.
		ComboBoxUtils.fill(modeCombo);
		modeCombo.setRenderer(new ModeCellRenderer());
		modeCombo.addItemListener(modeListener);
		topPanel.setLayout(gridBag);
		topPanel.setBackground(Color.orange);
		topPanel.setBorder(panelBorder);
		topPanel.setOpaque(true);
		topPanel.setPreferredSize(new Dimension(120, 42));
		sliderPanel.setLayout(sliderLayout);
		sliderLayout.setAlignment(FlowLayout.CENTER);
		sliderLayout.setHgap(0);
		sliderLayout.setVgap(0);
		sliderPanel.setOpaque(false);
		prevButton.setMinimumSize(new Dimension(20, 25));
		prevButton.setCaption("");
		prevButton.setStyle(2);
		prevButton.setFilled(true);
		prevButton.setOpaqueFace(false);
		prevButton.setBackgroundColor(SwingUtils.buttonColor);
		prevButton.setBorderShown(false);
		prevButton.setColor(81036937);
		prevButton.addClickListener(new ActionListener() {
			public final void actionPerformed(ActionEvent arg0) {
				ProjectFrame.this.selectPreviousImage();
			}
		});
		nextButton.setMinimumSize(new Dimension(20, 25));
		nextButton.setCaption("");
		nextButton.setStyle(4);
		nextButton.setFilled(true);
		nextButton.setBackgroundColor(SwingUtils.buttonColor);
		nextButton.setOpaqueFace(false);
		nextButton.setBorderShown(false);
		nextButton.setColor(81036937);
		nextButton.addClickListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				ProjectFrame.this.selectNextImage();
			}
		});
		// GridBag row: the previous arrow in column 0, the stretching mode-combo panel in column
		// 1, the next arrow in column 2.
		topPanel.add(prevButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));
		topPanel.add(nextButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));
		topPanel.add(sliderPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));
		sliderPanel.add(modeCombo, null);
		bottomPanel.add(scrollPane, BorderLayout.CENTER);

		mainSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		mainSplit.setDividerSize(12);
		mainSplit.setDividerLocation(290);
		mainSplit.setOneTouchExpandable(true);
		sideContainer.add(contentPanel, BorderLayout.CENTER);
		bottomPanel.add(topPanel, BorderLayout.NORTH);
		mainSplit.add(sideContainer, JSplitPane.RIGHT);
		leftSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		leftSplit.setDividerLocation(230);
		leftSplit.setOneTouchExpandable(true);
		leftSplit.add(tabPane, JSplitPane.TOP);
		leftSplit.add(bottomPanel, JSplitPane.BOTTOM);
		// The left split stacks the tabs above the mode panel; the right side holds the side
		// container, whose center is the content panel.
		getContentPane().add(mainSplit);
		menuBar.add(fileMenu);
		menuBar.add(projectMenu);
		menuBar.add(toolBar);
		menuBar.add(toolBarPanel);
		fileMenu.add(saveItem);
		fileMenu.add(saveAsItem);
		exportMenu.add(pngItem);
		exportMenu.add(svgItem);
		fileMenu.add(exportMenu);
		fileMenu.addSeparator();
		importMenu.add(matchingItem);
		importMenu.add(differentItem);
		fileMenu.add(importMenu);
		fileMenu.add(imageListItem);
		fileMenu.addSeparator();
		fileMenu.add(projectItem);
		projectMenu.add(lensCheckItem);
		projectMenu.add(preferencesItem);
		projectMenu.add(dataViewerItem);
		projectMenu.add(areaEditorItem);
		projectMenu.addSeparator();
		projectMenu.add(imagePropsItem);
		// Slots 0 to 6 are fixed here; loadProject adds the image combo, the slider toggle and the
		// slide-selection button at 7, 8 and 9, and the slider toggle later swaps slot 7.
		toolBarPanel.add(lensToggle, 0);
		toolBarPanel.add(projectPrefsButton, 1);
		toolBarPanel.add(dataViewerButton, 2);
		toolBarPanel.add(areaEditorButton, 3);
		toolBarPanel.add(SwingUtils.createHelpButton("Project_Window", false,
				this), 4);
		toolBarPanel.add(Box.createHorizontalStrut(8), 5);
		toolBarPanel.add(imageLabel, 6);
		setJMenuBar(menuBar);
	}

	/**
	 * Decides whether the frame may close. It compares current counts with the last snapshot, asks
	 * about saving when something differs, then commits the current view and closes the
	 * sub-windows. It reads the drawing model and the seven snapshot entries, so loadProject must
	 * have run first.
	 */
	public final boolean confirmClose() {
		if (modified) {
			// go through all graphic layers and check if the number of objects
			// changed
			final Layer[] layers = drawingModel.getObjectModel()
					.getLayers();
			boolean unchanged = true;
			// Layer 0 is skipped, as in snapshotState. A layer with no recorded count, such as one
			// added after the snapshot, does not count as a change.
			for (int i = 1; i < layers.length; i++) {
				final Layer layer = layers[i];
				final Integer count = pointCounts.get(layer.getLayerIndex());
				if (count != null) {
					final int realItemCount = layer.getChildren().size();
					if (count.intValue() != realItemCount) {
						unchanged = false;
						break;
					}
				}
			}
			// The layer counts agreed, so the stored list sizes are compared in the order
			// snapshotState wrote them.
			if (unchanged) {
				// compare the stored list sizes with the current ones
				unchanged = countSnapshot.get(0).intValue() == regions.size()
						&& countSnapshot.get(1).intValue() == pointClasses.size()
						&& countSnapshot.get(2).intValue() == gDescriptions.size()
						&& countSnapshot.get(3).intValue() == secondaryMarkers.size()
						&& countSnapshot.get(4).intValue() == segments.size()
						&& countSnapshot.get(5).intValue() == document.countAllActiveLayers()
						&& countSnapshot.get(6).intValue() == markerClasses.size();
			}
			// From here on the flag means nothing differs; false leads to the save prompt below.
			modified = unchanged;
		}
		if (!modified) {
			int n = JOptionPane.showConfirmDialog(null, "Project modified: \""
					+ getTitle() + "\". Do you wish to save changes?",
					"Save Project", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
			// With YES_NO_CANCEL, 0 is Yes and saves, and a failed save keeps the frame open. 2 is
			// Cancel and also keeps it open. No (1) or closing the dialog (-1) continues without
			// saving.
			if (n != 2 && n == 0) {
				if (!saveProject()) {
					return false;
				}
			}
			if (n == 2) {
				return false;
			}
		}

		// Closing is refused while the main window is exporting, and also when the current mode
		// panel will not commit its edits.
		if (!MainWindow.getInstance().isExporting()) {
			if (canLeaveMode()) {
				closeSubWindows();
			} else {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds everything that depends on the settings array, in this order: preferences, canvas and
	 * tabs, toolbar slots 7 to 9, calibration, drawing model and layers, class, marker, segment
	 * and region lists, slide show and multiview. Later steps need earlier ones: setCalibration
	 * needs the canvas and the preferences, and setSecondaryMarkers needs displayPanel.
	 */
	public final void loadProject() {
		final Object[] project = document.getSettings();
		// Kept as the frame bounds, which the conversion of old segment values below also uses.
		bounds = getImage().getBounds();
		// version
		final Float version = ParamKey.getVersion(project);

		// ------------------- load settings ---------------------
		final List layerList = (List) ParamKey
				.get(project, ParamKey.LAYERS.getIndex(), List.class);
		if (layerList != null) {
			// get the preferences
			final Layer layer = (Layer) layerList.get(0);
			projectPreferences = layer.getConfig();
			// Files older than 1.12 get a new vector item group with order 5. Description texts
			// stored as NullTextHolder are turned into hidden labels inside it, and the first
			// element alone decides whether the whole list is treated this way.
			if (version != null && version < 1.12) {
				final ItemGroup vectorLayer = new ItemGroup();
				vectorLayer.setOrder(5);
				vectorLayer.setHidden(false);
				layerList.add(vectorLayer);
				final ArrayList descriptions = (ArrayList) ParamKey.get(
						project, ParamKey.PROFILE_LIST.getIndex(),
						ArrayList.class);
				// turn the old description texts into labels
				if (descriptions != null) {
					if (descriptions.size() > 0
							&& descriptions.get(0) instanceof NullTextHolder) {
						for (int i = 0; i < descriptions.size(); i++) {
							// old data
							NullTextHolder descrText = (NullTextHolder) descriptions
									.get(i);
							final String text = descrText.toString();
							final RotatedLabel lbl = new RotatedLabel(text,
									null, RotatedLabel.lowerRightQuarter((Rectangle) null),
									null, 0.0);
							lbl.setSelected2(false);
							lbl.setSmoothing(0);
							lbl.setVisible(false); // make it invisible
							vectorLayer.addItem(lbl);
						}
					}
				}
			}
		}
		// When the layers gave no preferences, the separate preferences entry is tried, and
		// failing that, defaults are used.
		if (projectPreferences == null) {
			// get the preferences
			projectPreferences = (ViewerPreferences) ParamKey.get(
					project, ParamKey.PROJECT_PREFERENCES.getIndex(),
					ViewerPreferences.class);
			if (projectPreferences == null) {
				projectPreferences = new ViewerPreferences();
			}
		}
		// ------------------- create subwindows ------------------------
		contentPanel.removeAll();
		contentPanel.setBackground(projectPreferences.getBackColor());
		// The canvas shows the document's current layer, with the CanvasPanel wrapped in a
		// BorderLayout panel inside the canvas's FlowLayout.
		imageCanvas = new ImageViewer(this, document.getCurrentLayer());
		imageCanvas.setBackground(projectPreferences.getBackColor());
		imageCanvas.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		toolBar.setEditor(this);
		canvasPanel = new CanvasPanel(this);
		JPanel bar = new JPanel();
		bar.setLayout(new BorderLayout());
		bar.add(canvasPanel, BorderLayout.CENTER);
		imageCanvas.add(bar);
		displayPanel = new ImageViewPanel(this);
		displayPanel.setImageView(canvasPanel);
		tabPane.addTab("Display", new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/doc_view.png")), displayPanel);

		// ViewerPanel
		viewerPanel = new ImageSourceCombos(this);
		// Slots 7 to 9 follow the seven fixed items added in initComponents.
		toolBarPanel.add(viewerPanel.getMainCombo(), 7);
		toolBarPanel.add(sliderToggle, 8);
		toolBarPanel.add(slideSelectButton, 9);
		lensPanel = new LensControlPanel(this);
		tabPane.addTab("Lens", new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/zoom.png")), lensPanel);
		multiViewPanel = new MultiViewPanel(this);
		tabPane.addTab("MultiView", new ImageIcon(getClass().getResource(
				"/com/norvinor/resources/icon16/multiview.png")),
				multiViewPanel);

		// ------------------- initialize project settings ------------------
		// load the calibration if any
		calibration = (Calibration) ParamKey.get(project,
				ParamKey.CALIBRATION.getIndex(), Calibration.class);
		// A missing calibration is replaced inside setCalibration by a new one built from the
		// canvas image.
		setCalibration(calibration);
		drawingModel = new ProjectFileHandler(this);

		// Without stored layers or a version, the drawing model starts from reset; otherwise
		// missing layers are appended for older files. Because 1.13 is below 1.2, a file older
		// than 1.13 gets both the selection layer (order 9) and the image layer (order 6).
		if (layerList == null || version == null) {
			drawingModel.reset();
		} else {
			if (version < 1.13f) {
				// add selections layer
				final GraphicLayer selLayer = new GraphicLayer(drawingModel
						.getObjectModel());
				selLayer.setOrder(9);
				layerList.add(selLayer);
			}
			if (version < 1.2) {
				// add image layer
				final ImageLayer imageLayer = new ImageLayer(drawingModel
						.getObjectModel());
				imageLayer.setOrder(6);
				layerList.add(imageLayer);
			}
			// set the layers for the Layer model
			drawingModel.getObjectModel().setLayers(layerList);
		}
		imageCanvas.setLayerModel(drawingModel.getObjectModel());
		// descriptions
		setGDescriptions((ArrayList) ParamKey.get(project,
				ParamKey.GDESCRIPTION_LIST.getIndex(), ArrayList.class));

		// load the grid if any
		setGrid((PointSampler) ParamKey.get(project,
				ParamKey.GRID.getIndex(), PointSampler.class));

		// load the possible point count categories if any
		final ArrayList list = (ArrayList) ParamKey.get(project,
				ParamKey.POINT_COUNTING_CLASSES_LIST.getIndex(),
				ArrayList.class);
		if (list == null) {
			pointClasses = new ArrayList<ClassLabel>();
		} else {
			pointClasses = list;
		}
		if (displayPanel != null) {
			displayPanel.setPointCountItems(list);
		}

		// load the secondary markers
		setSecondaryMarkers((ArrayList) ParamKey.get(project,
				ParamKey.OBJECT_EXTRACTION_CLASSES_LIST.getIndex(),
				ArrayList.class));

		// load the main markers if any
		setMarkerClasses((ArrayList) ParamKey.get(project,
				ParamKey.MARKER_CLASSES_LIST.getIndex(), ArrayList.class));

		// load the matrix if any
		setSegments((ArrayList) ParamKey.get(project,
				ParamKey.MATRIX_LIST.getIndex(), ArrayList.class));

		// load the zones if any
		setRegions((ArrayList) ParamKey.get(project,
				ParamKey.ZONE_LIST.getIndex(), ArrayList.class));

		// load the slide show configuration if any
		final ClassSelection state = (ClassSelection) ParamKey.get(
				project, ParamKey.SLIDE_SHOW.getIndex(),
				ClassSelection.class);
		if (state == null) {
			slideShow = new ClassSelection();
		} else {
			slideShow = state;
		}

		// load the multiview info
		multiViewPanel.setState((SavedState) ParamKey.get(project,
				ParamKey.MULTIVIEW.getIndex(), SavedState.class));

		// For files older than 1.01, each stored segment value is truncated to an int and rescaled
		// to a percentage of the frame area. Example: 1000 in a 200 by 100 image gives 1000 * 100
		// / 20000 = 5.0.
		if (version != null && version < 1.01f) {
			// convert matrix values to percent
			for (int i = 0; i < segments.size(); i++) {
				Segment segment = (Segment) segments.get(i);
				final int bounds = getFrameBounds().width
						* getFrameBounds().height;
				final int tmp = (int) segment.getPercent();
				final double value = tmp * 1d;
				segment.setPercent(value * 100 / bounds);
				segment.setImage(getImage());
			}
		}
		imageCanvas.setSelection(drawingModel.getObjectModel());
		// -------------- initialize tools -----------------------
		contentPanel.add(lensPanel.createLensView());
		// The lens view added just before is child 0 of the content panel, which repaintViews
		// skips.
		contentPanel.add(imageCanvas);
		displayPanel.refreshDrawings();
		// An open settings window is rebuilt for the new data and shown again on the Display page.
		// Otherwise the new view is created, reverted and disposed at once through closeViewer.
		if (projectPreferences != null) {
			final boolean openDisplay = (projectSettingsView != null);
			if (openDisplay) {
				projectSettingsView.dispose();
			}
			projectSettingsView = new ProjectSettingsView(this);
			projectSettingsView.revertAllPages();
			if (!openDisplay) {
				closeViewer();
			} else {
				SwingUtils.showWindow(projectSettingsView);
				projectSettingsView.selectPage("Display");
			}
		}
		// When the mode is already description, the existing table is refreshed, and any failure,
		// such as the viewport holding another panel, is ignored. Otherwise selecting the combo
		// entry fires modeListener.
		if (mode == MeasureType.G_DESCRIPTION) {
			try {
				final DescriptionPanel dlg = (DescriptionPanel) getCurrentView();
				dlg.refreshTable();
			} catch (final Exception e) {
			}

		} else {
			modeCombo.setSelectedIndex(MeasureType.G_DESCRIPTION.ordinal());
		}
		// The snapshot is taken after all lists are loaded, so confirmClose treats the loaded
		// state as unmodified. setMode then commits the current panel and replaces it with a fresh
		// DescriptionPanel.
		snapshotState();
		setMode(MeasureType.G_DESCRIPTION);
	}

	public final ImageViewer getCanvas() {
		return imageCanvas;
	}

	public final boolean isMode(final MeasureType mode1) {
		boolean result = false;
		if (mode == mode1) {
			result = true;
		}
		return result;
	}

	/**
	 * Releases the project model before the frame itself.
	 */
	public final void dispose() {
		if (document != null) {
			document.dispose();
		}
		super.dispose();
	}

	protected final void finalize() throws Throwable {
		document = null;
		viewerPanel = null;
		imageCanvas = null;
		canvasPanel = null;
		drawingModel = null;
		calibration = null;
		projectPreferences = null;
		markerClasses = null;
		pointClasses = null;
		gDescriptions = null;
		secondaryMarkers = null;
		segments = null;
		differentCoordsWindow = null;
		toolBar = null;
		countSnapshot = null;
		pointCounts = null;
		grid = null;
		displayPanel = null;
		lensPanel = null;
		multiViewPanel = null;
		projectSettingsView = null;
		popupWindow = null;
		areaEditorWindow = null;
		super.finalize();
	}

	/**
	 * Closes the data viewer, the settings view, the area editor and then the rectify dialog, each
	 * only if it is open.
	 */
	public final void closeSubWindows() {
		// close all sub windows of the project
		closePopup();
		closeViewer();
		closeAreaEditor();
		closeDifferentCoordinates();
	}

	public final void closeViewer() {
		if (projectSettingsView != null) {
			projectSettingsView.dispose();
			projectSettingsView = null;
		}
	}

	public final PlanarImage getImage() {
		// obtain the source image
		return document.getMainLayer().getImage();
	}

	public final LensControlPanel getLensPanel() {
		return lensPanel;
	}

	public final DrawingToolPanel getToolBar() {
		return toolBar;
	}

	public final Rectangle getContentBounds() {
		return contentPanel.getBounds();
	}

	public final CanvasPanel getCanvasPanel() {
		return canvasPanel;
	}

	public final ImageViewPanel getDisplayPanel() {
		return displayPanel;
	}

	/**
	 * Asks the panel of the current mode to commit its edits, so the viewport child has to
	 * implement Committable. An empty viewport allows leaving.
	 */
	public final boolean canLeaveMode() {
		final JComponent tab = getCurrentView();
		if (tab != null) {
			final Committable adapter = (Committable) tab;
			return adapter.commit();
		}
		return true;
	}

	/**
	 * Refuses to switch when the current panel will not commit. Otherwise each listed mode gets a
	 * newly built panel, so unsaved edits exist only in the old panel and must be committed before
	 * the switch. A mode with no branch keeps the previous panel.
	 */
	public final boolean setMode(final MeasureType type) {
		if (!canLeaveMode()) {
			return false;
		}
		mode = type;
		toolBar.setMode(mode);
		if (mode == MeasureType.G_DESCRIPTION) {
			scrollPane.setViewportView(new DescriptionPanel(this));
		} else if (mode == MeasureType.CALIBRATION) {
			scrollPane.setViewportView(new CalibrationPanel(this));
		} else if (mode == MeasureType.NOTE) {
			scrollPane.setViewportView(new NotesPanel(this));
		} else if (mode == MeasureType.MEASURE1D) {
			scrollPane.setViewportView(new OneDimensionalPanel(this));
		} else if (mode == MeasureType.MEASURE2D) {
			scrollPane.setViewportView(new DrawingPropertiesPanel(this));
		} else if (mode == MeasureType.OBJECTEXTRACT) {
			scrollPane.setViewportView(new ClassificationTabs(this));
		} else if (mode == MeasureType.POINTCOUNT) {
			PointCountPanel panel = new PointCountPanel(this);
			scrollPane.setViewportView(panel);
			// The point-count panel is refreshed once it is in the viewport.
			panel.refresh();
		} else if (mode == MeasureType.BACKGROUND) {
			scrollPane.setViewportView(new BackgroundPanel(this));
		} else if (mode == MeasureType.VPROFILE) {
			scrollPane.setViewportView(new ProfileListPanel(this));
		} else if (mode == MeasureType.IMAGEFACTORY) {
			scrollPane.setViewportView(new ImageFactoryView(this));
		}
		toolBar.handleSelection();
		return true;
	}

	public final int getModeIndex() {
		return mode.ordinal();
	}

	/**
	 * Acts only in point-count mode; if the viewport holds anything else the cast fails and
	 * nothing is refreshed.
	 */
	public final void refreshPointCounting() {
		if (mode == MeasureType.POINTCOUNT) {
			PointCountPanel ptc;
			try {
				ptc = (PointCountPanel) getCurrentView();
			} catch (final Exception e) {
				ptc = null;
			}
			if (ptc != null) {
				ptc.updateCountLabels();
				imageCanvas.repaint();
				multiViewPanel.refreshViews();
			}
		}
	}

	/**
	 * The mode panel is the first child of the scroll pane's viewport.
	 */
	public final JComponent getCurrentView() {
		if (scrollPane.getViewport().getComponentCount() > 0) {
			JComponent dlg = (JComponent) scrollPane.getViewport()
					.getComponent(0);
			return dlg;
		} else {
			return null;
		}
	}

	/**
	 * Records the baseline that confirmClose compares against: child counts of every layer from
	 * index 1 up, keyed by layer index, plus seven list sizes in a fixed order. It runs after
	 * loading and after each save that writes the drawing file.
	 */
	private void snapshotState() {
		final ProjectFrame me = this;
		final Layer[] layers = me.drawingModel
				.getObjectModel().getLayers();
		for (int i = 1; i < layers.length; i++) {
			final Layer layer = layers[i];
			me.pointCounts.put(layer.getLayerIndex(), layer.getChildren()
					.size());
		}
		
		me.countSnapshot.clear();
		me.countSnapshot.add(me.regions.size());
		me.countSnapshot.add(me.pointClasses.size());
		me.countSnapshot.add(me.gDescriptions.size());
		me.countSnapshot.add(me.secondaryMarkers.size());
		me.countSnapshot.add(me.segments.size());
		me.countSnapshot.add(me.document.countAllActiveLayers());
		me.countSnapshot.add(me.markerClasses.size());
		// Tells confirmClose to compare against this baseline on the next close.
		me.modified = true;
	}

	public final Calibration getCalibration() {
		return calibration;
	}

	/**
	 * A null argument is replaced by a Calibration built from the canvas image. This needs
	 * imageCanvas and projectPreferences, which loadProject creates before calling here.
	 */
	public final void setCalibration(final Calibration calibration) {
		if (calibration == null) {
			this.calibration = new Calibration(imageCanvas.getImage());
		} else {
			this.calibration = calibration;
		}
		this.calibration.setMinTickLength(projectPreferences.getCalMaxLength());
		Calibration.repaintRuler(imageCanvas);
	}

	public final ViewerPreferences getProjectPreferences() {
		return projectPreferences;
	}

	/**
	 * Saves the project of this internal frame.
	 * 
	 * @return true if the project was saved
	 */
	public final boolean saveProject() {
		// The drawing file is written only when ProjectSaver accepts the project, and the baseline
		// is refreshed only when that write succeeds too; the method returns true as soon as
		// ProjectSaver succeeded.
		if (ProjectSaver.saveProject(this, false)) {
			if (drawingModel.saveFile()) {
				snapshotState();
			}
			return true;
		} else {
			JOptionPane
					.showMessageDialog(
							this,
							"This project contains somme errors ! \nUse \"Save Project As...\" to save anyway",
							"Save Project", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	public final ArrayList<ClassLabel> getPointClasses() {
		return pointClasses;
	}

	public final ArrayList<ClassLabel> getMarkerClasses() {
		return markerClasses;
	}

	/**
	 * Keeps between 1 and 254 classes. Null or empty input gets one red default marker, and a
	 * longer list is cut from the end. Example: 260 entries lose indices 259 down to 254, six in
	 * all, leaving 254, and an error dialog appears.
	 */
	public final void setMarkerClasses(final ArrayList<ClassLabel> markerClasses) {
		if (markerClasses == null) {
			this.markerClasses = new ArrayList<ClassLabel>();
			this.markerClasses.add(new ClassLabel("Default marker", Color.red));
		} else {
			this.markerClasses = markerClasses;
			if (this.markerClasses.size() < 1) {
				this.markerClasses.add(new ClassLabel("Default marker",
						Color.red));
			} else if (this.markerClasses.size() > 254) {
				for (int i = this.markerClasses.size() - 1; i >= 254; i--) {
					this.markerClasses.remove(i);
				}
				JOptionPane.showMessageDialog(this,
						"The number of the marker classes is limited to 254 !",
						"Marker Class Editor", JOptionPane.ERROR_MESSAGE);
			}
		}

		if (displayPanel != null) {
			displayPanel.setImageFactoryItems(markerClasses);
		}
	}

	public final PointSampler getGrid() {
		return grid;
	}

	/**
	 * The grid is given this frame as context before it is stored; null clears the grid.
	 */
	public final void setGrid(final PointSampler grid) {
		if (grid != null) {
			grid.setContext(this);
		}
		this.grid = grid;
	}

	/**
	 * Shows or hides the lens.
	 * 
	 * @param enabled
	 *            boolean
	 */
	public final synchronized void setLensEnabled(final boolean enabled) {
		final ProjectFrame me = this;
		// Nothing happens when the lens is already in the requested state. Otherwise the toolbar
		// toggle, menu check item and display checkbox are set first, and the lens panel follows
		// the toggle.
		if (me.lensPanel.isLensShown() != enabled) {
			me.lensToggle.setSelected(enabled);
			me.lensCheckItem.setSelected(enabled);
			me.displayPanel.setLensChecked(enabled);
			me.lensPanel.setLensShown(me.lensToggle.isSelected());
		}
	}

	/**
	 * Saves the current project to an other location
	 */
	public final void saveProjectAs() {
		// The ProjectSaver result is not checked, so a project it finds problems with can still be
		// written here. The baseline is refreshed only when the drawing file is saved.
		ProjectSaver.saveProject(this, true);
		if (drawingModel.saveFileAs()) {
			snapshotState();
		}
	}

	/**
	 * Steps the mode combo back one entry, wrapping from the first to the last, and modeListener
	 * then switches the mode. Example: with 10 entries at index 0, index 9 is selected.
	 */
	final void selectPreviousImage() {
		int id = modeCombo.getSelectedIndex() - 1;
		if (id < 0) {
			id = modeCombo.getItemCount() - 1;
		}
		modeCombo.setSelectedIndex(id);
	}

	/**
	 * Steps forward one entry, wrapping from the last to index 0.
	 */
	final void selectNextImage() {
		int id = modeCombo.getSelectedIndex() + 1;
		if (id >= modeCombo.getItemCount()) {
			id = 0;
		}
		modeCombo.setSelectedIndex(id);
	}

	public final ProjectFileHandler getDrawing() {

		return drawingModel;

	}

	/**
	 * Removes the frame from the main window only after confirmClose agreed.
	 */
	public final boolean closeWindow() {
		if (!confirmClose()) {
			return false;
		} else {
			MainWindow.getInstance().removeProject(this);
			return true;
		}
	}

	/**
	 * Shows each MeasureType with its 24-pixel icon, loaded by the type's icon name on every
	 * render, and with its text.
	 */
	final class ModeCellRenderer extends DefaultListCellRenderer {

		public ModeCellRenderer() {
		}

		public final Component getListCellRendererComponent(final JList list,
				final Object value, final int index, final boolean isSelected,
				final boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			final MeasureType type = (MeasureType) value;
			setIcon(new ImageIcon(getClass().getResource(
					"/com/norvinor/resources/icon24/" + type.getIconName())));
			setText(value == null ? "" : type.toString());
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBorder(noFocusBorder);
			return this;
		}
	}

	/**
	 * A new matching-coordinates dialog is built on every call.
	 */
	public final synchronized void showMatchingCoordinates() {
		final MatchingCoordinatesDialog hook = new MatchingCoordinatesDialog(
				this);
		hook.open();
	}

	/**
	 * One rectify dialog is kept per frame and reused until closeDifferentCoordinates disposes it.
	 */
	public final void showDifferentCoordinates() {
		if (differentCoordsWindow == null) {
			differentCoordsWindow = new RectifyDialog(this);
		}
		SwingUtils.showWindow(differentCoordsWindow);
	}

	public final void closeDifferentCoordinates() {
		if (differentCoordsWindow != null) {
			// The main window's busy state and the toolbar drag mode are reset before the dialog
			// is unloaded and disposed.
			MainWindow.getInstance().setBusy(false);
			toolBar.setDragMode(false);
			differentCoordsWindow.unloadTarget();
			differentCoordsWindow.removePoints();
			differentCoordsWindow.dispose();
			differentCoordsWindow = null;
		}
	}

	public final void showImageList() {
		SwingUtils.showWindow(new ImageListEditor(this));
	}

	/**
	 * Opens the settings view on the requested page, or switches the page when the view is already
	 * open. The page is compared by reference with the literal "Display", so a caller passing that
	 * literal leaves an open view on its current page.
	 */
	public final void showSettings(final String page) {
		if (projectSettingsView == null) {
			projectSettingsView = new ProjectSettingsView(this);
			SwingUtils.showWindow(projectSettingsView);
			projectSettingsView.selectPage(page);
			projectSettingsView.expandTree();
		} else {
			if (page != "Display") {
				projectSettingsView.selectPage(page);
			}
		}
	}

	public final void showAreaEditor() {
		if (areaEditorWindow == null) {
			areaEditorWindow = new AreaEditorDialog(this);
		}
		SwingUtils.showWindow(areaEditorWindow);
	}

	public final void closeAreaEditor() {
		if (areaEditorWindow != null) {
			toolBar.setDragMode(false);
			areaEditorWindow.dispose();
			areaEditorWindow = null;
		}
	}

	public final void showDataViewer() {
		showPopup(mode.ordinal(), 0);
	}

	/**
	 * Reuses the single data viewer and only changes its selection. The location is 600 pixels
	 * plus the left inset in from the main window's right edge, offset by the window's screen
	 * position. Example: a window at (100, 50) that is 1400 wide, with insets left 8 and top 30,
	 * gives x = 1400 - 608 - 100 = 692 and y = 30 - 50 = -20 before
	 * WindowPositioner.setLocationClamped.
	 */
	public final void showPopup(final int mode, final int dataIndex) {
		if (popupWindow == null) {
			popupWindow = new DataViewer(this, mode, dataIndex);
			popupWindow.validate();
		} else {
			popupWindow.selectIndices(mode, dataIndex);
		}
		final Point p = MainWindow.getInstance().getLocationOnScreen();
		final Insets insets = MainWindow.getInstance().getInsets();
		p.x = MainWindow.getInstance().getSize().width - (600 + insets.left)
				- Math.abs(p.x);
		p.y = insets.top - Math.abs(p.y);
		WindowPositioner.setLocationClamped(popupWindow, p);
		popupWindow.setVisible(true);
	}

	public final void closePopup() {
		if (popupWindow != null) {
			popupWindow.dispose();
			popupWindow = null;
		}
	}

	/**
	 * Tells whether the data viewer of this project is open
	 * 
	 * @return boolean - true if there is a data viewer for this
	 *         ProjectFrame
	 */
	public final boolean hasPopup() {
		if (popupWindow == null) {
			return false;
		} else {
			return true;
		}
	}

	public final DataViewer getPopup() {
		return popupWindow;
	}

	public final ArrayList<ClassLabel> getSecondaryMarkers() {
		return secondaryMarkers;
	}

	/**
	 * Null becomes an empty list. The combo is refilled and displayPanel is updated, so
	 * displayPanel must exist, as it does once loadProject has created it.
	 */
	public final void setSecondaryMarkers(final ArrayList<ClassLabel> secondaryMarkers) {
		if (secondaryMarkers == null) {
			this.secondaryMarkers = new ArrayList<ClassLabel>();
		} else {
			this.secondaryMarkers = secondaryMarkers;
		}
		ComboBoxUtils.fill(secondaryMarkerCombo, this.secondaryMarkers.toArray());
		displayPanel.setObjectExtractItems(secondaryMarkers);
	}

	public final ArrayList getGDescriptions() {
		return gDescriptions;
	}

	public final void setGDescriptions(final ArrayList gDescriptions) {
		if (gDescriptions == null) {
			this.gDescriptions = new ArrayList();
		} else {
			this.gDescriptions = gDescriptions;
		}
	}

	public final ImageSourceCombos getViewerPanel() {
		return viewerPanel;
	}

	public final ArrayList<Segment> getSegments() {
		return segments;
	}

	/**
	 * Null becomes an empty list, and the segment combo is refilled from it.
	 */
	public final void setSegments(final ArrayList<Segment> segments) {
		if (segments == null) {
			this.segments = new ArrayList<Segment>();
		} else {
			this.segments = segments;
		}
		ComboBoxUtils.fill(segmentCombo, this.segments.toArray());
	}

	/**
	 * Recalculates each segment for which viewerPanel finds an image entry; the others are
	 * skipped.
	 */
	public final void clearSegmentHighlights() {
		if (segments != null) {
			for (int ic = 0; ic < segments.size(); ic++) {
				ImageEntry img = viewerPanel.findItem(segments.get(ic));
				if (img != null) {
					segments.get(ic).recalculate();
				}
			}
		}
	}

	/**
	 * Every item listener is removed before the combo is handed out, so each caller gets a combo
	 * with no listeners and must attach its own; listeners from an earlier caller are removed as
	 * well.
	 */
	public final JComboBox getSegmentCombo() {
		final ItemListener[] comboListeners = segmentCombo.getItemListeners();
		for (int i = 0; i < comboListeners.length; i++) {
			segmentCombo.removeItemListener(comboListeners[i]);
		}
		return segmentCombo;
	}

	/**
	 * Delivers the secondary marker combo after removing its item listeners
	 * 
	 * @return JComboBox for secondary markers
	 */
	public final JComboBox getSecondaryMarkerCombo() {
		final ItemListener[] comboListeners = secondaryMarkerCombo
				.getItemListeners();
		for (int i = 0; i < comboListeners.length; i++) {
			secondaryMarkerCombo.removeItemListener(comboListeners[i]);
		}
		return secondaryMarkerCombo;
	}

	/**
	 * Delivers the zone JComboBox without the standard selection listeners
	 * 
	 * @return JComboBox
	 */
	public final JComboBox getHorizontalCombo() {
		// remove item listeners
		final ItemListener[] comboListeners = horizontalCombo.getItemListeners();
		for (int i = 0; i < comboListeners.length; i++) {
			horizontalCombo.removeItemListener(comboListeners[i]);
		}
		return horizontalCombo;
	}
	
	/**
	 * Delivers the zone JComboBox without the standard selection listeners
	 * 
	 * @return JComboBox
	 */
	public final JComboBox getWholeImageCombo() {
		// remove item listeners
		final ItemListener[] comboListeners = wholeImageCombo.getItemListeners();
		for (int i = 0; i < comboListeners.length; i++) {
			wholeImageCombo.removeItemListener(comboListeners[i]);
		}
		return wholeImageCombo;
	}

	/**
	 * Rebuilds all three region combos from scratch. The whole-image combo starts with a type 0
	 * entry, and the vertical combo starts with two type 3 entries, the second turned by -90
	 * degrees given in radians. The horizontal combo gets no built-in entry, and each built-in
	 * entry uses the rectangle (0, 0, -1, -1).
	 */
	public final void setRegions(ArrayList<RegionShape> list) {
		if (list == null) {
			regions = new ArrayList<RegionShape>();
		} else {
			regions = list;
		}
		wholeImageCombo.removeAllItems();
		horizontalCombo.removeAllItems();
		verticalCombo.removeAllItems();
		wholeImageCombo.addItem(new RegionShape("Whole Image", new Rectangle(0, 0, -1, -1), 0));
		verticalCombo.addItem(new RegionShape("Whole Image (Vertical)", new Rectangle(0, 0, -1, -1), 3));
		RegionShape region = new RegionShape("Whole Image (Horizontal)", new Rectangle(0, 0, -1, -1), 3);
		region.setFactor(Math.toRadians(-90));
		verticalCombo.addItem(region);
		// Type 3 regions go only to the vertical combo, and every other region goes to both the
		// whole-image and the horizontal combo. With a null argument the list is empty and the
		// loop does not run.
		for (int ic = 0; ic < regions.size(); ic++) {
			region = (RegionShape) list.get(ic);
			if (region.getType() == 3) { // vertical
				verticalCombo.addItem(region);
			} else {
				wholeImageCombo.addItem(region);
				horizontalCombo.addItem(region);
			}
		}
	}

	public final void setDocument(ImageProject doc) {
		this.document = doc;
	}

	/**
	 * Forces the save prompt on the next close, because confirmClose skips its comparison when the
	 * flag is false.
	 */
	public final void markUnmodified() {
		modified = false;
	}

	/**
	 * Repaints children from the last down to index 1; child 0, the lens view added first in
	 * loadProject, is left alone.
	 */
	public final void repaintViews() {
		if (contentPanel.getComponentCount() > 1) {
			for (int ic = contentPanel.getComponentCount() - 1; ic > 0; ic--) {
				contentPanel.getComponent(ic).repaint();
			}
		}
	}

	/**
	 * Child 0 of the side container is the content panel, so everything after it is removed.
	 * Enabling adds a ruler on the east and a scale ruler on the north, giving three children;
	 * disabling lets the multiview panel redo its layout.
	 */
	public final void setSideBar(boolean enabled) {
		// remove old side bar
		for (int ic = sideContainer.getComponentCount() - 1; ic > 0; ic--) {
			sideContainer.remove(ic);
		}
		if (enabled) { // add side bar
			RulerComponent sideRuler = new RulerComponent(this, 100);
			sideContainer.add(sideRuler, BorderLayout.EAST);
			ScaleRuler ruler = new ScaleRuler(this, 100);
			sideContainer.add(ruler, BorderLayout.NORTH);
		} else {
			multiViewPanel.updateLayout();
		}
		sideContainer.revalidate();
		sideContainer.repaint();
	}

	/**
	 * With more than two children, as when the rulers are shown, nothing changes. A panel is
	 * inserted at index 1, east or south; null removes whatever is at index 1.
	 */
	public final void addSidePanel(JPanel panel, boolean stickToRight) {
		if (sideContainer.getComponentCount() > 2) {
			return; // only one side panel allowed
		}
		if (panel != null) {
			sideContainer.add(panel, stickToRight ? BorderLayout.EAST
					: BorderLayout.SOUTH, 1);
		} else if (sideContainer.getComponentCount() > 1) { // remove the side panel
			sideContainer.remove(1);
		}
		sideContainer.revalidate();
		sideContainer.repaint();
	}

	public final ArrayList<RegionShape> getRegionList() {
		return regions;
	}

	/**
	 * Returns a copy of the image bounds recorded in loadProject.
	 */
	public final Rectangle getFrameBounds() {
		return new Rectangle(bounds);
	}

	public final ImageProject getDocumentRef() {
		return document;
	}

	/**
	 * Delivers the zone JComboBox without the standard selection listeners
	 * 
	 * @return JComboBox
	 */
	public final JComboBox getVerticalCombo() {
		// remove item listeners
		final ItemListener[] comboListeners = verticalCombo.getItemListeners();
		for (int i = 0; i < comboListeners.length; i++) {
			verticalCombo.removeItemListener(comboListeners[i]);
		}
		return verticalCombo;
	}

	public final MultiViewPanel getMultiViewPanel() {
		return multiViewPanel;
	}

	public final SegmentChoices getActionHandler() {
		return actionHandler;
	}

	public final ClassSelection getSlideShow() {
		return slideShow;
	}

	public final void updateBackground() {
		contentPanel.setBackground(projectPreferences.getBackColor());
	}

	/**
	 * When the slide show is active with more than one item, each gap between images gets 64 /
	 * (items - 1) slider steps, at least 2, and the maximum becomes (items - 1) * steps + 1.
	 * Example: 5 items give 16 steps per gap and a maximum of 65, and 40 items give 64 / 39 = 1,
	 * raised to 2, with a maximum of 79. Otherwise the maximum is the item count and the slider
	 * snaps to ticks one apart.
	 */
	public final void updateSlider() {
		int divCount = 1;
		int itemCount = slideShow.getItems().size();

		if (slideShow.isActive()) {
			if (itemCount > 1) {
				int div = 64 / (itemCount - 1);
				if (div < 2) {
					div = 2;
				}
				divCount = div;
				itemCount = itemCount * divCount - divCount + 1;
			}
		}
		slider.setMajorTickSpacing(divCount);
		slider.setMaximum(itemCount);
		slider.setSnapToTicks(!slideShow.isActive());
	}

	/**
	 * Maps the 1-based slider value to an image. In active slide-show mode the value falls between
	 * two neighbouring images and the canvas shows a blend of them; otherwise it selects one image
	 * directly.
	 */
	public final void onSliderChanged() {
		final int val = slider.getValue() - 1;
		final int itemCount = slideShow.getItems().size();
		if (slideShow.isActive() && itemCount > 1) {
			// itemSize is the number of steps per gap. Example: a maximum of 65 with 5 items gives
			// 65 / 4 = 16, and slider value 25 gives val 24, imageIndex 1 and alphaRaw 8 * 255 /
			// 16 = 127.
			final int itemSize = slider.getMaximum() / (itemCount - 1);

			if (itemSize <= 0) { // abort
				return;
			}
			int imageIndex = val / itemSize;
			if (imageIndex < 0 || imageIndex >= itemCount) {
				return;
			}

			// interpolate
			final ImageEntry first = (ImageEntry) slideShow.getItems().get(
					imageIndex);
			// At the last image there is no next one, so the same image is used for both.
			final ImageEntry second = (ImageEntry) slideShow.getItems().get(
					imageIndex + 1 == itemCount ? imageIndex : imageIndex + 1);
			final int alphaRaw = ((val % itemSize) * 255) / itemSize;
			final int alphaLevel = alphaRaw < 0 ? 0
					: (alphaRaw > 255 ? 255 : alphaRaw);
			final byte alpha = (byte) alphaLevel;
			final PlanarImage im1 = first.getImage();
			final PlanarImage im2 = second.getImage();
			final ImageViewer canvas = imageCanvas;
			final PlanarImage source1 = im2;
			final PlanarImage source2 = im1;

			// Holds one constant alpha value per band of the first image, and the constant image
			// is sized like that image.
			final Byte[] alphabytes = new Byte[source2.getSampleModel()
			                                   .getNumBands()];
			for (int i = 0; i < alphabytes.length; i++) {
				alphabytes[i] = alpha; // 8 bit
			}

			PlanarImage alphaImage = ColorImages.createConstant(alphabytes,
					source2.getWidth(), source2.getHeight());
			ParameterBlock pb = new ParameterBlock();
			ParameterBlock comb = new ParameterBlock();

			// When one image has fewer bands it goes through BinaryOp.toThreeBands, so both
			// composite sources match.
			PlanarImage sourceA = source2;
			PlanarImage sourceB = source1;

			// bring both images to the same number of bands
			if (sourceA.getSampleModel().getNumBands() < sourceB
					.getSampleModel().getNumBands()) {
				sourceA = BinaryOp.toThreeBands(sourceA);

			} else if (sourceB.getSampleModel().getNumBands() < sourceA
					.getSampleModel().getNumBands()) {
				sourceB = BinaryOp.toThreeBands(sourceB);

			}

			sourceB = BinaryOp.toBinaryFormat(sourceB);
			sourceA = BinaryOp.toBinaryFormat(sourceA);

			// The second image is the composite's first source, so the alpha image weights the
			// second image and the first image gets the rest; alpha grows as the slider moves
			// toward the next image.
			comb.addSource(sourceB);
			comb.addSource(sourceA);

			comb.add(alphaImage);
			comb.add(null);
			comb.add(false);
			comb.add(CompositeDescriptor.NO_DESTINATION_ALPHA);

			canvas.setImage(JAI.create("composite", comb, null));

			// Percent is alpha * 100 / 245. Example: alpha 127 gives 51, shown as 49% of the first
			// image and 51% of the second.
			final int percent = alphaLevel * 100 / 245;
			MainWindow.getInstance().setStatus(
					"Images: " + (100 - percent) + "% of " + first.getName()
							+ " and " + percent + "% of " + second.getName());
		} else {
			// Out-of-range values are ignored; otherwise slider value 1 shows item 0.
			if (val < 0 || val >= itemCount) {
				return;
			}
			final ImageEntry button = (ImageEntry) slideShow.getItems().get(
					val);
			// show image
			imageCanvas.setImage(button.getImage());
			MainWindow.getInstance().setStatus("Image: " + button.getName());
		}
	}

	/**
	 * Attached to the slider only while the slider is shown in the toolbar.
	 */
	private ChangeListener sliderListener = new ChangeListener() {
		public final void stateChanged(ChangeEvent e) {
			onSliderChanged();
		}
	};
	/**
	 * Switches mode only on selection events for a type other than the current one; this covers
	 * the programmatic selection in loadProject and the arrow buttons as well as user picks.
	 */
	private ItemListener modeListener = new ItemListener() {
		public final void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				final MeasureType type = (MeasureType) modeCombo
						.getSelectedItem();
				if (type != mode) {
					setMode(type);
				}
			}
		}
	};
}
