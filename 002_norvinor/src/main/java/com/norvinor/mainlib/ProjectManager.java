package com.norvinor.mainlib;

import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.JInternalFrame;

/**
 * Opens projects and images in project frames, and keeps the preferences dialog through the
 * preferences manager. Singleton pattern.
 */
public final class ProjectManager {

	private static ProjectManager instance;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ProjectManager getInstance() {
		if (instance == null) {
			instance = new ProjectManager();
		}
		return instance;
	}

	private ProjectManager() {
	}

	public void load() {
		PreferencesManager.getInstance().load();
	}

	public void release() {
		PreferencesManager.getInstance().release();
	}

	public void applyLookAndFeel() {
		PreferencesManager.getInstance().applyLookAndFeel();
	}

	/**
	 * Opens a saved project (.jmv) or an image as a new project, in a frame on the desktop. A file
	 * already open has its frame selected.
	 */
	public void openFile(String path) {
		InternalFrameManager windowManager = MainWindow.getWindowManager();
		if (windowManager.hasFrameNamed(path)) {
			ArrayList frames = windowManager.getFrames();
			for (int i = 0; i < frames.size(); i++) {
				ProjectFrame frame = (ProjectFrame) frames.get(i);
				// The match is an exact, case-sensitive comparison of the path string.
				if (path.equals(frame.getDocumentRef().getFilePath())) {
					try {
						// The frame is de-iconified before it is selected; a vetoed change is
						// ignored.
						frame.setIcon(false);
						frame.setSelected(true);
					} catch (Exception e) {
					}
				}
			}
			return;
		}
		if (path.toLowerCase().endsWith(".jmv")) {
			Object[] settings = ProjectFileHandler.loadProject(path);
			// null or empty means the project could not be loaded; nothing is opened.
			if (settings == null || settings.length < 1) {
				return;
			}
			// The IMAGE_LIST slot is expected to hold the project itself.
			ImageProject project = (ImageProject) settings[ParamKey.IMAGE_LIST.getIndex()];
			project.setSettings(settings);
			// The project is opened only when its main image reloads.
			if (project.reloadMainSource()) {
				ColorImages.openDocument(project);
				ArrayList visibleLayers = project.getVisibleLayers();
				if (visibleLayers.size() > 0) {
					// Temporary images of the visible layers are saved by a separate task.
					project.new SaveTempImagesTask(visibleLayers).start();
				}
			}
		} else {
			PlanarImage image = ColorImages.loadImage(path);
			if (image == null) {
				return;
			}
			// Retiled when conversion is needed or tiles are not 512 x 512, the tile size also
			// used for warped images.
			if (ColorImages.needsConversion(image) || image.getTileWidth() != 512 || image.getTileHeight() != 512) {
				image = ColorImages.convertToTiled(image);
			}
			ImageProject project = new ImageProject(image);
			project.setFilePath(path);
			ColorImages.openDocument(project);
		}
		// Reached only after a file was opened or tried; the early returns skip it.
		MainWindow.getInstance().refreshReopenMenu();
	}

	/** Opens the image as a new project with the given name. */
	public void addImage(String name, PlanarImage image) {
		ImageProject project = new ImageProject(image);
		project.setFilePath(name);
		ColorImages.openDocument(project);
	}
}
