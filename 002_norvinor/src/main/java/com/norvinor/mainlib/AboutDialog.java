/*
 * Builds a modal dialog with four tabs: an HTML about page with a logo and clickable links, an
 * HTML license page, a table of the JVM system properties, and a plugin browser. The parented
 * constructor fills the property table and the plugin list first, then calls initComponents to lay
 * out the tabs, then packs the window. Selecting a plugin loads its class by name through a class
 * loader built from the configured plugin URLs. When that class is an ImageFactoryPluginOp, its
 * HTML description appears beside the list. Both the Close button and the window's close box
 * dispose the dialog.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.config.KeyLabel;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.BrowserUtil;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.plugins.ImageFactoryPluginOp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;


/**
 * About dialog: license, system properties and plugin descriptions.
 */
public final class AboutDialog extends JDialog implements ActionListener {

	//*** parameters 
	
	/** main panel	*/
	private JPanel 			mainPanel = new JPanel();
	/** buttons panel */
	private JPanel 			buttonPanel = new JPanel();
	/** close button */
	private JButton 		closeButton = new JButton();
	/** layout */
	private BorderLayout 	mainLayout = new BorderLayout();
	/** table displaying the system parameters */
	private JTable 			systemTable;
	/** scroll the table */
	private JScrollPane 	tableScroll = new JScrollPane();
	/** tabs */
	private JTabbedPane 	tabbedPane = new JTabbedPane();
	/** info panel */
	private JPanel 			infoPanel = new JPanel();
	/** system information panel */
	private JPanel 			systemPanel = new JPanel();
	/** border */
	private Border 			emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	/** layout */
	private FlowLayout 		buttonLayout = new FlowLayout();
	/** layout */
	private BorderLayout 	systemLayout = new BorderLayout();
	/** layout */
	private GridBagLayout 	infoLayout = new GridBagLayout();
	/** licensing */
	private JTextPane 		licenseText = new JTextPane();
	/** scroll the license */
	private JScrollPane 	licenseScroll = new JScrollPane();
	/** indicates other relevant references */
	private JTextPane 		mailText = new JTextPane();
	/** about panel */
	private JPanel 			aboutPanel = new JPanel();
	/** layout */
	private BorderLayout 	aboutLayout = new BorderLayout();
	/** NorviNor logo */
	private JLabel 			logoLabel = new JLabel();
	/** logo panel */
	private JPanel 			logoPanel = new JPanel();
	/** scroll the other relevant references */
	private JScrollPane 	mailScroll = new JScrollPane();
	/** plugins panel */
	private JPanel 			pluginsPanel = new JPanel();
	/** layout */
	private BorderLayout 	pluginsLayout = new BorderLayout();
	/** plugins list */
	private JList 			pluginList = new JList();
	/** scroll the plugin description */
	private JScrollPane 	descScroll = new JScrollPane();
	/** plugin description */
	private JTextPane 		pluginDescription = new JTextPane();
	/** sets plugin description/list */
	private JSplitPane 		splitPane = new JSplitPane();
	/** checks which plugin of the selected list */
	private DefaultListSelectionModel 	selectionModel = new DefaultListSelectionModel();
	/** plugin loader */
	private ClassLoader		pluginLoader = URLClassLoader.newInstance(AppConfig.INSTANCE.getPluginUrls());
	/**
	 * Holds the plugin list on the left side of the split pane, at a preferred size of 150 by 200
	 * set in initComponents.
	 */
	private JScrollPane pluginListScroll = new JScrollPane();
	
	/** Constructor */
	public AboutDialog() {
			
		// This constructor fills neither the system table nor the plugin list before
		// initComponents, and it does not pack; any exception is printed and the dialog keeps
		// whatever was built up to that point.
		try {
			initComponents();
		} 
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/** Constructor */
	public AboutDialog(Frame parent) {
		
		// The parent frame becomes the dialog's owner, which the modal dialog is tied to.
		super(parent);
		 
		try {
			// Each two-element row from getSystemProperties becomes one table row under the
			// Property and Value headers.
			systemTable = new JTable ( new DataTableModel(new String [] { "Property", "Value" } , AboutDialog.getSystemProperties()) );
			systemTable.getColumnModel().setColumnMargin( 5 );				
			SwingUtils.fitColumns(systemTable, 0);
			
			// The first plugin entry is left out of the list: entries {a, b, c} give an array of
			// length 2 holding b and c, copied from source index 1.
			Object [] pluginsList = new Object[AppConfig.INSTANCE.getPluginEntries().length-1];
			System.arraycopy(AppConfig.INSTANCE.getPluginEntries(), 1, pluginsList, 0, pluginsList.length);
			pluginList.setListData(pluginsList);
			
			// initComponents must run after systemTable exists, because it puts the table into its
			// scroll pane; pack then sizes the dialog from the preferred sizes set there.
			initComponents();
			pack();
		} 
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/** Component initialization. */
	private void initComponents() throws IOException {
		
		setTitle("About");
		// The close box does nothing by itself; processWindowEvent disposes the dialog on
		// WINDOW_CLOSING instead.
		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		setModal(true);
		
		mainPanel.setLayout(mainLayout);		
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		buttonLayout.setHgap( 15 );
		buttonLayout.setVgap( 10 );
		
		closeButton.setText("Close");
		closeButton.addActionListener(this);
	
		systemPanel.setBorder(emptyBorder);
		systemPanel.setLayout(systemLayout);
		infoPanel.setLayout(infoLayout);
		
		licenseText.setEditable(false);
		licenseText.setContentType("text/html");
		// setPage loads the bundled HTML resource; an IOException leaves initComponents early and
		// is printed by the constructor, so the components after this point are not added.
		licenseText.setPage(getClass().getResource("/com/norvinor/resources/license.htm"));
		licenseText.setFont( AppFonts.getFont11());
		
		mailText.setContentType("text/html");
		mailText.setEditable(false);
		mailText.setPage(getClass().getResource("/com/norvinor/resources/sendMail.htm"));
		mailText.addHyperlinkListener(new HyperlinkListener () {
			
			public void hyperlinkUpdate ( HyperlinkEvent e ) { 
				
				// Only ACTIVATED events (clicks) open a link; ENTERED and EXITED events from
				// hovering are ignored.
				if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) { 
															
					// getDescription gives the raw href text of the link, which is passed as is to
					// the browser helper.
					BrowserUtil.openLink(e.getDescription());
				}
			}
			});
		mailText.setFont(AppFonts.getFont11());
		// A non-opaque pane lets the background of the enclosing scroll pane show through.
		mailText.setOpaque(false);
		
		logoLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		logoLabel.setIcon(new ImageIcon( getClass().getResource("/com/norvinor/resources/image/about.jpg")) );
		aboutPanel.setLayout(aboutLayout);	
		licenseScroll.setPreferredSize( new Dimension( 360,350 ));
		pluginsPanel.setLayout(pluginsLayout);
		pluginListScroll.setPreferredSize(new Dimension(150,200));
		
		// Single selection means the first element of getSelectedValues is the only selected
		// plugin.
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener( new ListSelectionListener () {

			public void valueChanged(ListSelectionEvent e) {

				// Intermediate events fired while a selection is still changing are skipped, so
				// the plugin class is loaded once per final selection.
				if ( !e.getValueIsAdjusting() ) {

					if ( !selectionModel.isSelectionEmpty() ) { 
						
						// The list holds KeyLabel items whose key is used as the fully qualified
						// class name to load.
						String pluginName = ((KeyLabel)pluginList.getSelectedValues()[0]).getKey(); 
						ImageFactoryPluginOp ifo = null;
						
						try {
							Class<?> pluginClass = pluginLoader.loadClass(pluginName);
						
							// The type is checked before newInstance, so a class that is not an
							// ImageFactoryPluginOp is never instantiated or cast.
							if ( ImageFactoryPluginOp.class.isAssignableFrom( pluginClass ) ) {
								
								ifo = (ImageFactoryPluginOp)pluginClass.newInstance();
							}
						} 
						catch (ClassNotFoundException | IllegalAccessException | InstantiationException e1) {}
								
						// A missing class, a class of another type, or one that cannot be created
						// through its no-argument constructor leaves ifo null, and the previous
						// description stays on screen.
						if ( ifo != null ) {
							
							pluginDescription.setText(ifo.getPluginDescription());
						}
					}
				}
			}
		});
		
		pluginList.setSelectionModel(selectionModel);		
		// The HTML content type makes the markup returned by getPluginDescription render as
		// formatted text.
		pluginDescription.setContentType("text/html");		

		// Tabs appear in the order they are added: About, license, System Information, Plugins.
		tabbedPane.add(aboutPanel,"About");
		aboutPanel.add(logoPanel,BorderLayout.NORTH);
		logoPanel.add(logoLabel,null);
		aboutPanel.add(mailScroll, BorderLayout.CENTER);
		mailScroll.getViewport().add(mailText, null);

		tabbedPane.add(licenseScroll,"license");
		licenseScroll.getViewport().add(licenseText, null );
		
		tabbedPane.add( systemPanel , "System Information" );
		systemPanel.add( tableScroll  , BorderLayout.CENTER );
		tableScroll.setPreferredSize( new Dimension( 250,330 ));		
		
		tabbedPane.add(pluginsPanel,"Plugins");
		tableScroll.getViewport().add( systemTable, null );
		buttonPanel.add( closeButton, null );
		mainPanel.add( buttonPanel, BorderLayout.SOUTH );
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		
		pluginsPanel.add(splitPane, BorderLayout.CENTER);
		splitPane.add(descScroll, JSplitPane.RIGHT);
		splitPane.add(pluginListScroll, JSplitPane.LEFT);
		pluginListScroll.getViewport().add(pluginList);
		descScroll.getViewport().add(pluginDescription);
		// Places the divider 140 pixels from the left, giving the plugin list that width and the
		// rest to the description.
		splitPane.setDividerLocation(140);		
		
		getContentPane().add(mainPanel, null);
	}

	/** Closing this window. */
	@Override
	protected final void processWindowEvent(WindowEvent e) {
		// Disposing here is what closes the window, since the default close operation was set to
		// do nothing.
		if ( e.getID() == WindowEvent.WINDOW_CLOSING ) { dispose(); }
		super.processWindowEvent(e);
	}

	/** Releases system table. */
	@Override
	protected final void finalize() throws Throwable {
		
		systemTable = null;
		super.finalize();
	}

	/** Close button */
    public final void actionPerformed(ActionEvent e) {
        
        // Only closeButton has this dialog registered as its listener; the source check still
        // ignores any other source.
        if (e.getSource() == closeButton) dispose();        
    }

	/** Returns the system properties varaible value in an array. */
	private static Object [][] getSystemProperties() {
		
		Properties props = null;
		
		try {
			// System.getProperties can throw SecurityException, a RuntimeException, and in that
			// case the method returns null.
			props = System.getProperties();
		}
		catch ( RuntimeException e ) {}
	
		if ( props == null ) return null;
		
		// One row per property and two columns, name then value; for example, 50 properties give a
		// 50 by 2 array.
		String [][] result = new String [props.size()][2];
		Enumeration<?> names = props.propertyNames();

		// Each pass takes the next name from the enumeration and looks up its value with
		// getProperty.
		for ( int i = 0; i < result.length; i++) {
			
			result[i][0] = names.nextElement().toString();
			result[i][1] = props.getProperty(result[i][0]);
		}			
		return result;
	}
}
