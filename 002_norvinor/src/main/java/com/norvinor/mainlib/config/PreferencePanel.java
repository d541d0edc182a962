package com.norvinor.mainlib.config;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A generic panel for all kind of preferences
 */
public abstract class PreferencePanel extends JPanel {
	/**
	 * Incremental number of created instances
	 */
	private static int instanceCount = 0;

	/**
	 * Default constructor
	 */
	public PreferencePanel() {
		// prepare a prefix for all parameters
		String prefix = this.getClass().getName() + instanceCount++;
	}

	/**
	 * Save current state of the panel
	 */
	public abstract void apply();

	/**
	 * Back to factory settings
	 */
	public abstract void resetToDefaults();

	/**
	 * Load the saved settings
	 */
	public final void reset() {
		// Reloads the widgets from the current preferences without touching the saved attributes,
		// then lets the subclass clear its dirty state.
		load(false);
		refresh();
	}

	/**
	 * Load the saved settings
	 * @param fromPreferences if true, get the parameters from preferences.
	 * Otherwise, get them from the attributes already present in the panel.
	 */
	protected abstract void load(boolean fromPreferences);

	/**
	 * Save settings to the preference file
	 */
	public abstract void store();

	/**
	 * Refresh all the views of the panel
	 */
	protected abstract void refresh();

	/**
	 * The title displayed in the preference dialog for this panel
	 */
	private String title = null;

	/**
	 * Set the title
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		// The title is what toString returns, so it is the label shown for this panel in the
		// preference dialog tree.
		this.title = title;
	}

	/**
	 * The dirty flag
	 */
	private boolean dirty = false;

	/**
	 * Flag allowing the applying of the panel settings
	 * @return boolean true if dirty
	 */
	public final boolean isDirty() {
		return dirty;
	}

	/**
	 * Set the dirty flag
	 * @param dirty true if dirty
	 */
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Childen of this preference panel
	 */
	private List children = null;

	/**
	 * Add a child
	 * @param child the child
	 */
	public final void addChild(PreferencePanel child) {
		// instanciate the list on demand only
		if (children == null)
			children = new ArrayList();
		// Duplicates are not filtered; adding the same child twice lists it twice.
		children.add(child);
	}

	/**
	 * Return the children
	 * @return PreferencePanel[] the children array
	 */
	public final PreferencePanel[] getChildren() {
		// catch empty case
		if (children == null)
			return null;
		// otherwise return the array
		PreferencePanel[] array = new PreferencePanel[children.size()];
		// Returns null, not an empty array, when no child was ever added; callers must check for
		// null.
		children.toArray(array);
		return array;
	}

	/**
	 * Override toString()
	 * @return String the title for the dialog viewer
	 */
	public String toString() {
		// Null until setTitle is called, so a tree node shows "null" for an untitled panel.
		return this.title;
	}

	/**
	 * Retrieve the panel key
	 * @return String the key
	 */
	public abstract String getKey();
}
