/*
 * Builds the application's single top-level frame: a desktop pane for internal frames in the
 * centre, a status panel at the bottom, and File, Options, Windows and Help menus wired to shared
 * action singletons. getInstance creates the instance lazily, and the private constructor also
 * stores the frame and project managers in static fields that the static helpers read.
 * Window-closing events pass through exitApplication, which can veto the close. TIFF conversion
 * and image saving run on background JmvThread subclasses that report progress through the same
 * status panel, which also shows status and error messages.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.actions.AboutAction;
import com.norvinor.mainlib.actions.ExitAction;
import com.norvinor.mainlib.actions.ImportAction;
import com.norvinor.mainlib.actions.ImportProjectAction;
import com.norvinor.mainlib.actions.NewFromTemplateAction;
import com.norvinor.mainlib.actions.NewProjectAction;
import com.norvinor.mainlib.actions.OpenAction;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.StatusPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.media.jai.JAI;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * This is main application window that contains the main menu and internal
 * frames.
 */
public final class MainWindow extends JFrame {

    /**
     * Changes only through setClosing and is reported by isClosing.
     */
    private boolean closing = false;
    private DropDesktopPane desktop = new DropDesktopPane();
    private AboutAction aboutAction = AboutAction.getInstance();
    private JPanel contentPane;
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu = new JMenu();
    private JMenuItem exitItem = new JMenuItem();
    private JMenu helpMenu = new JMenu();
    private JMenuItem aboutItem = new JMenuItem();
    private JMenuItem importItem = new JMenuItem();
    private BorderLayout layout = new BorderLayout();
    private JMenu optionsMenu = new JMenu();
    private JMenu windowsMenu = new JMenu();
    private JMenuItem newItem = new JMenuItem();
    private JMenuItem cascadeItem = new JMenuItem();
    private JMenuItem convertItem = new JMenuItem();
    private JMenuItem tileVerticalItem = new JMenuItem();
    private JMenuItem tileHorizontalItem = new JMenuItem();
    private JMenuItem iconifyAllItem = new JMenuItem();
    private JMenuItem closeAllItem = new JMenuItem();
    private JMenuItem preferencesItem = new JMenuItem();
    private JMenuItem helpContentsItem = new JMenuItem();
    private JMenuItem openItem = new JMenuItem();
    private JMenuItem newFromTemplateItem = new JMenuItem();
    private JMenuItem printItem = new JMenuItem();
    private JMenu newProjectMenu = new JMenu();
    /**
     * Created once by getInstance and used by the static helpers, so calling showStatus or
     * getProjectFrame builds the window if it does not exist yet.
     */
    private static MainWindow instance;
    private StatusPanel statusBar = new StatusPanel();
    private JMenu reopenMenu = new JMenu();
    /**
     * These two are static but assigned in the private constructor, so getProjectManager and
     * getWindowManager return null until getInstance has run once.
     */
    private static ProjectManager projectManager2;
    private static InternalFrameManager windowManager;
    private JMenu projectsMenu = new JMenu();
    /**
     * Holds only the most recently started save thread.
     */
    private SaveImageThread exportThread;

    /**
     * Gets the single MainWindow instance.
     *
     * @return MainWindow instance
     */
    public static synchronized MainWindow getInstance() {
        // Synchronized lazy creation keeps one instance even when several threads ask at once.
        // Later calls return the stored window.
        if (instance == null) {
            instance = new MainWindow();
        }
        return instance;
    }

    /**
     * These aliases all return the same singleton as getInstance.
     */
    public static MainWindow getFrame() { return getInstance(); }
    public static MainWindow getMainFrame() { return getInstance(); }
    public static MainWindow getMainWindow() { return getInstance(); }

    /**
     * Creates a new main window instance (call {@link #getInstance} to get the
     * single MainWindow instance)
     */
    private MainWindow() {
        // Monitor window events.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Any exception during setup is printed and swallowed, so getInstance can still return a
        // partly built window.
        try {
            windowManager = InternalFrameManager.getInstance();
            projectManager2 = ProjectManager.getInstance();
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Initializes this class
     */
private void jbInit() {
	// Builds the whole interface in one pass. It sets the frame properties, gives each menu entry
	// its text, icon, mnemonic and action or listener, then assembles the menus and places the
	// desktop and status panel.
	contentPane = (JPanel) getContentPane();
	contentPane.setLayout(layout);
	setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	setState(java.awt.Frame.NORMAL);
	setTitle(NorviNorApp.title);
	URL url2 = this.getClass().getResource("/com/norvinor/resources/icon/logoApp16.gif"); //$NON-NLS-1$
	// The logo is looked up on the classpath and the frame icon is left unset when the resource is
	// missing.
	ImageIcon icon = url2 == null ? null : new ImageIcon(url2);
	if (icon != null) {
	    setIconImage(icon.getImage());
	}

	desktop.setBackground(Color.black);

	fileMenu.setText("File"); //$NON-NLS-1$
	exitItem.setAction(ExitAction.getInstance());
	exitItem.setMnemonic('E');
	exitItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/blank16.gif"))); //$NON-NLS-1$
	helpMenu.setText("Help"); //$NON-NLS-1$
	aboutItem.setAction(aboutAction);
	aboutItem.setText("About JMicroVision..."); //$NON-NLS-1$
	aboutItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/about.png"))); //$NON-NLS-1$
	aboutItem.setMnemonic('A');
	optionsMenu.setText("Options"); //$NON-NLS-1$
	newProjectMenu.setText("New Project"); //$NON-NLS-1$
	newProjectMenu.setIcon(new ImageIcon(
		this.getClass().getResource("/com/norvinor/resources/icon16/document_new.png"))); //$NON-NLS-1$
	newProjectMenu.setMnemonic('N');
	newItem.setAction(NewProjectAction.getInstance());
	newItem.setMnemonic('I');
	newFromTemplateItem.setAction(NewFromTemplateAction.getInstance());
	newFromTemplateItem.setMnemonic('D');
	printItem.setAction(ImportProjectAction.getInstance());
	printItem.setMnemonic('P');
	openItem.setAction(OpenAction.getInstance());
	openItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/open.png"))); //$NON-NLS-1$
	openItem.setMnemonic('O');
	importItem.setAction(ImportAction.getInstance());
	importItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/blank16.gif"))); //$NON-NLS-1$
	importItem.setMnemonic('I');
	reopenMenu.setText("Reopen"); //$NON-NLS-1$
	reopenMenu.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/blank16.gif"))); //$NON-NLS-1$
	reopenMenu.setMnemonic('R');
	convertItem.setMnemonic('C');
	convertItem.setText("Convert Images to Tiled Tiff"); //$NON-NLS-1$
	convertItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/convert.png"))); //$NON-NLS-1$
	// Each click starts a new TiffConvertThread, so choosing and converting files does not run on
	// the event thread.
	convertItem.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		new TiffConvertThread().start();
	    }
	});
	projectsMenu.setText("Projects"); //$NON-NLS-1$
	projectsMenu.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/window.png"))); //$NON-NLS-1$
	projectsMenu.setMnemonic('P');
	windowsMenu.setText("Windows"); //$NON-NLS-1$
	cascadeItem.setMnemonic('C');
	cascadeItem.setText("Cascade"); //$NON-NLS-1$
	cascadeItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/windows.png"))); //$NON-NLS-1$
	// Cascade, horizontal tiling, iconify and close-all are delegated to the shared
	// InternalFrameManager. Vertical tiling is done here in tileFramesVertically.
	cascadeItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		windowManager.cascadeFrames();
	    }
	});
	tileVerticalItem.setMnemonic('V');
	tileVerticalItem.setText("Tile Vertically"); //$NON-NLS-1$
	tileVerticalItem.setIcon(new ImageIcon(
		this.getClass().getResource("/com/norvinor/resources/icon16/window_split_hor.png"))); //$NON-NLS-1$
	tileVerticalItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		tileFramesVertically();
	    }
	});
	tileHorizontalItem.setMnemonic('H');
	tileHorizontalItem.setText("Tile Horizontally"); //$NON-NLS-1$
	tileHorizontalItem.setIcon(
		new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/window_split_ver.png"))); //$NON-NLS-1$
	tileHorizontalItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		windowManager.tileFrames();
	    }
	});
	iconifyAllItem.setMnemonic('I');
	iconifyAllItem.setText("Iconify All"); //$NON-NLS-1$
	iconifyAllItem
		.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/blank16.gif"))); //$NON-NLS-1$
	iconifyAllItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		windowManager.iconifyAll();
	    }
	});
	closeAllItem.setMnemonic('O');
	closeAllItem.setText("Close All"); //$NON-NLS-1$
	closeAllItem
		.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/blank16.gif"))); //$NON-NLS-1$
	closeAllItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		windowManager.closeAll();
	    }
	});
	preferencesItem.setMnemonic('P');
	preferencesItem.setText("Preferences"); //$NON-NLS-1$
	preferencesItem
		.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/preferences.png"))); //$NON-NLS-1$
	preferencesItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		projectManager2.applyLookAndFeel();
	    }
	});
	// This entry gets no listener here. addHelpListener must be called later to connect it to the
	// help broker.
	helpContentsItem.setMnemonic('C');
	helpContentsItem.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/help2.png"))); //$NON-NLS-1$
	helpContentsItem.setText("Contents & Index"); //$NON-NLS-1$

	// New Project groups newItem, printItem (bound to the project import action) and the template
	// action. File then holds the open, import and reopen entries, conversion and exit, with
	// separators between the blocks.
	newProjectMenu.add(newItem);
	newProjectMenu.add(printItem);
	newProjectMenu.add(newFromTemplateItem);
	fileMenu.add(newProjectMenu);
	fileMenu.addSeparator();
	fileMenu.add(openItem);
	fileMenu.add(importItem);
	fileMenu.add(reopenMenu);
	fileMenu.addSeparator();
	fileMenu.add(convertItem);
	fileMenu.addSeparator();
	fileMenu.add(exitItem);
	windowsMenu.add(projectsMenu);
	windowsMenu.addSeparator();
	windowsMenu.add(cascadeItem);
	windowsMenu.add(tileVerticalItem);
	windowsMenu.add(tileHorizontalItem);
	windowsMenu.add(iconifyAllItem);
	windowsMenu.add(closeAllItem);
	optionsMenu.add(preferencesItem);
	helpMenu.add(helpContentsItem);
	helpMenu.addSeparator();
	helpMenu.add(aboutItem);
	menuBar.add(fileMenu);
	menuBar.add(optionsMenu);
	menuBar.add(windowsMenu);
	menuBar.add(helpMenu);
	setJMenuBar(menuBar);
	contentPane.add(desktop, BorderLayout.CENTER);
	contentPane.add(statusBar, BorderLayout.SOUTH);
}

    /**
     * Places all internal frames side by side over the whole desktop width.
     */
    private void tileFramesVertically() {
	// Splits the desktop width evenly among the frames and gives each one the full height. With
	// zero or one frame nothing changes. For a 1000 x 600 desktop and three frames, frameWidth is
	// 333, so frames start at x 0, 333 and 666 and a one-pixel strip stays free on the right.
	ArrayList frames = windowManager.getFrames();
	if (frames.size() > 1) {
	    int width = getInstance().getDesktop().getWidth();
	    int height = getInstance().getDesktop().getHeight();
	    int frameWidth = width / frames.size();
	    int x = 0;
	    for (int i = 0; i < frames.size(); i++) {
		JInternalFrame frame = (JInternalFrame) frames.get(i);
		try {
		    // The frame leaves its maximized state before it is resized. A veto is ignored, and
		    // sizing goes ahead anyway.
		    frame.setMaximum(false);
		} catch (Exception exception) {
		}
		frame.setSize(frameWidth, height);
		frame.setLocation(x, 0);
		x += frameWidth;
		frame.show();
	    }
	}
    }

    /**
     * Exit the application.
     *
     * @return false if can not be exited
     */
    public boolean exitApplication() {
	// All internal frames are closed first. If the manager reports that this failed, exit is
	// abandoned before anything is saved.
	if (!windowManager.closeAll()) {
	    return false;
	}
	// Configuration is saved and the JAI tile cache flushed before the output stream is closed and
	// the VM exits. Errors while closing the output are ignored so they cannot block the exit.
	AppConfig.save();
	JAI.getDefaultInstance().getTileCache().flush();
	try {
	    NorviNorApp.output.flush();
	    NorviNorApp.output.close();
	} catch (Exception exception) {
	}
	System.exit(0);
	return true;
    }

    /**
     * Returns the main desktop pane.
     */
    public synchronized JDesktopPane getDesktop() {
	return desktop;
    }

    /**
     * Listen for event to close properly the application (without problem in
     * memory cache).
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
	// The constructor's enableEvents call routes window events here. A closing event is dropped
	// when exitApplication returns false, so the window stays open. When exit succeeds,
	// System.exit ends the process before super runs. All other events pass through unchanged.
	if (e.getID() == WindowEvent.WINDOW_CLOSING && exitApplication() == false) {
	    return;
	}

	super.processWindowEvent(e);
    }

    /**
     * Rebuilds and refreshes the Reopen menu.
     */
    public void refreshReopenMenu() {
	// Clearing first stops entries from piling up when the menu is refreshed again. Each stored
	// item must be a JMenuItem or the cast fails.
	reopenMenu.removeAll();
	List items = AppConfig.getReopenItems();
	for (int i = 0; i < items.size(); i++) {
	    reopenMenu.add((JMenuItem) items.get(i));
	}
    }

    /**
     * Rebuilds and refresh the project menu.
     */
    public void populateProjectsMenu() {
	windowManager.populateMenu(projectsMenu);
    }

    public void updateWindowMenu() { populateProjectsMenu(); }

    /**
     * Removes a frame from the window manager and disposes it
     */
    public static void removeFrame(JInternalFrame frame) {
	windowManager.removeFrame(frame);
    }

    public void removeProject(ProjectFrame frame) { removeFrame(frame); }

    /**
     * Returns the selected project frame, or null when none is.
     */
    public static ProjectFrame getProjectFrame() {
	// Only a selected frame that is a ProjectFrame counts. No selection, or a selected internal
	// frame of another type, gives null.
	JInternalFrame frame = getInstance().desktop.getSelectedFrame();
	return frame instanceof ProjectFrame ? (ProjectFrame) frame : null;
    }

    /**
     * These accessors call straight through getProjectFrame, so they assume a project frame is
     * selected.
     */
    public DrawingToolPanel getToolBar() { return getProjectFrame().getToolBar(); }
    public DrawingToolPanel getToolManager() { return getToolBar(); }
    public ImageSourceCombos getSourceCombos() { return getProjectFrame().getViewerPanel(); }
    public InternalFrameManager getSelectionHandler() { return windowManager; }

    /**
     * Saves the image found in the viewer in a background thread.
     */
    public void saveImage(ImageViewer imageViewer, int mode) {
	// A null viewer is ignored. Otherwise the save runs on a new thread whose reference replaces
	// any earlier one.
	if (imageViewer == null) {
	    return;
	}
	(exportThread = new SaveImageThread(imageViewer, mode)).start();
    }

    public void exportImage(ImageViewer imageViewer, int mode) { saveImage(imageViewer, mode); }

    /**
     * Returns true while an image is being saved.
     */
    public boolean isExporting() {
	// False before the first save and once the latest save thread has finished.
	return exportThread != null && exportThread.isAlive();
    }

    /**
     * Gets the application project manager.
     */
    public static ProjectManager getProjectManager() {
	return projectManager2;
    }

    public ProjectManager getProject() { return projectManager2; }

    /**
     * Loads the main window.
     */
    public void refresh() {
	AppConfig.setShutdown(false);
	refreshReopenMenu();
	projectManager2.load();
	projectManager2.release();
    }

    /**
     * Gets the application window manager.
     */
    public static InternalFrameManager getWindowManager() {
	return windowManager;
    }

    /**
     * Return the image saver
     */
    public ImageUtils createImageSaver() {
	// Every call returns a new ImageUtils bound to this window, including the calls from
	// getFileManager and SaveImageThread.
	return new ImageUtils(this);
    }

    public ImageUtils getFileManager() { return createImageSaver(); }

    /**
     * Returns true if the desktop pane is closing.
     */
    public boolean isClosing() {
	return closing;
    }

    /**
     * Gets the status bar.
     */
    public StatusPanel getStatusBar2() {
	return statusBar;
    }

    public StatusPanel getStatusBar() { return statusBar; }
    public StatusPanel getOptions() { return statusBar; }

    /**
     * Shows the wait cursor while busy.
     */
    public void setBusy(boolean busy) {
	setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Runs the convert chooser off the event thread. The save step runs only when openFile reports
     * a selection, and progress is set to 100 whether or not anything was converted.
     */
    private final class TiffConvertThread extends JmvThread {
	public TiffConvertThread() {
		super("Converting to Tiled TIFF ...", true, true); //$NON-NLS-1$
	}

	@Override
	public void doProcessing() {
		ImageConvertChooser chooser = new ImageConvertChooser(MainWindow.this, this);
		if (chooser.openFile()) {
			chooser.saveFileAs();
		}
		// 100% done
		getStatusBar().setProgress(100);
	}
    }

    public void addHelpListener() {
	// Connects the Contents entry to the help broker. Each call adds another listener.
	helpContentsItem.addActionListener(new CSH.DisplayHelpFromSource(HelpManager.getHelpBroker()));
    }

    /**
     * Signal the event desktop pane is closing.
     */
    public void setClosing(boolean closing) {
	this.closing = closing;
    }

    /**
     * Saves one viewer's image in the background and passes the mode given to saveImage on as the
     * page argument. The status bar shows indeterminate progress during the save and is then set
     * to 100.
     */
    private final class SaveImageThread extends JmvThread {

	private ImageViewer image;
	private int page;

	public SaveImageThread(ImageViewer image, int mode) {
		super("Please wait... saving image...", true, false); //$NON-NLS-1$
		this.image = image;
		this.page = mode;
	}

	@Override
	public void doProcessing() {
		getStatusBar().setUnknownProgress(true);
		createImageSaver().saveImage(image, page);
		getStatusBar().setUnknownProgress(false);
		getStatusBar().setProgress(100);
	}
    }

    /**
     * Shows the given status in the main window.
     *
     * @param status The status description
     */
    public static final void showStatus(String status) {
	// Static, so any code can report status. It goes through getInstance and therefore creates the
	// window if none exists.
	getInstance().statusBar.setStatus(status);
    }

    public void setStatus(String status) { showStatus(status); }

    /**
     * Shows the out of memory error dialog.
     */
    public static final void showOutOfMemoryError() {
	// Shows a modal error dialog over the main window telling the user to restart.
	JOptionPane.showMessageDialog(getInstance(), "Java Runtime out of memory (see help to increase memory).\n" //$NON-NLS-1$
		+ "               JMicroVision needs to be restarted.", //$NON-NLS-1$
		"Out of Memory error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }

    /**
     * More aliases that forward to the two error helpers.
     */
    public static void showOutOfMemory() { showOutOfMemoryError(); }
    public static void reportOutOfMemory() { showOutOfMemoryError(); }
    public static void handleOutOfMemory() { showOutOfMemoryError(); }
    public static void reportError(String action) { showProcessingError(action); }

    /**
     * Reports a processing failure on the status bar rather than in a dialog. A null action gives
     * a generic message. For action "Filtering" the status reads "Filtering unexpected processing
     * error".
     */
    public static final void showProcessingError(String action) {
	String message;
	if (action == null) {
	    message = "Unknowned processing error"; //$NON-NLS-1$
	} else {
	    message = action + " unexpected processing error"; //$NON-NLS-1$
	}
	getInstance().statusBar.setStatus(message);
    }
}
