/*
 * Holds the program's settings in a static Properties table backed by a defaults table, which
 * answers any key that was never set. Every value is stored as text: put and toText turn colours,
 * flags and flag arrays into text, and the typed getters parse it back, so a key must be read in
 * the form it was stored. load replaces the table with the contents of settings.properties and
 * builds the plugin loader; write stores the table at exit or after a project is saved. The
 * template and filter lists are read once from their serialized files when first asked for, and
 * rewritten on each set.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.tools.FileMenuItem;
import com.norvinor.measure.LineMeasures;
import com.norvinor.measure.MeasureIndex;
import com.norvinor.measure.MeasureParams;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * The program's settings. They are kept in settings.properties in the user's application
 * directory; load() reads them at start and save() writes them at exit. A key never set gives its
 * default. Templates and user filters are kept as serialized lists in the same directory.
 */
public final class AppConfig {

	/**
	 * Taken once when the class loads; the default of the locale key is its language tag.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.getDefault();

	public static final Color defaultBackColor = Color.gray;
	public static final Color defaultThumbLineColor = Color.red;
	public static final Color defaultPointerColor1 = Color.red;
	public static final Color defaultPointerColor2 = Color.white;
	public static final Color defaultZoomLineColor = Color.red;
	public static final Color defaultNoteLineColor = Color.yellow;
	public static final Color defaultMeasure1dLineColor = Color.green;
	public static final Color defaultMeasure2dLineColor = Color.cyan;
	public static final Color defaultPointPointerColor1 = Color.red;
	public static final Color defaultPointPointerColor2 = Color.white;

	/** Every measure is shown until the user hides some. */
	public static final boolean[] defaultNoteSelectMeasures = allTrue(NotesPanel.columnNames.length);
	public static final boolean[] defaultMeasure1dSelectMeasures = allTrue(LineMeasures.columnNames.length);
	public static final boolean[] defaultMeasure2dSelectMeasures = allTrue(MeasureParams.PARAM_NAMES.length);
	public static final boolean[] defaultObjSelectMeasures = allTrue(MeasureIndex.names.length);

	/** The plugins found in the plugin directory; both names hold the same loader. */
	public static PluginLoader INSTANCE;
	public static PluginLoader pluginSettings;

	/**
	 * The recent list lives in keys recent0 to recent7, with recent0 the newest.
	 */
	private static final int MAX_RECENT_FILES = 8;
	/**
	 * Never written to disk; it only backs properties, so unset keys fall back to these values.
	 */
	private static final Properties DEFAULTS = new Properties();
	private static Properties properties = new Properties(DEFAULTS);
	/**
	 * Cached lists, null until their getter first reads them.
	 */
	private static ArrayList primaryTemplates, secondaryTemplates, userFilters;

	static {
		// Pairs of a key and its default value, read two at a time below, so the array must have
		// an even length.
		Object[] defaults = {
			"di_handlesize", 6, "di_backcolor", defaultBackColor, "di_opacity", 1f,
			"di_antialiasing", false, "di_interpolation", 0, "di_automove", false,
			"di_thumblinecolor", defaultThumbLineColor, "di_thumblinewidth", 1, "di_thumbwidth", 150,
			"di_pointerColor1", defaultPointerColor1, "di_pointerColor2", defaultPointerColor2,
			"zo_magwidth", 200, "zo_magheight", 200, "zo_constrain", true, "zo_linewidth", 1,
			"zo_linecolor", defaultZoomLineColor, "zo_interpolationtype", 1, "zo_roundShape", false,
			"cal_keepPos", false, "cal_maxlength", 200, "cal_upyaxis", false,
			"note_linewidth", 2, "note_linecolor", defaultNoteLineColor, "note_SelectMeasures", defaultNoteSelectMeasures,
			"meas1d_linewidth", 2, "meas1d_linecolor", defaultMeasure1dLineColor,
			"meas1d_SelectMeasures", defaultMeasure1dSelectMeasures,
			"meas2d_linewidth", 1, "meas2d_linecolor", defaultMeasure2dLineColor, "meas2d_filled", false,
			"meas2d_SelectMeasures", defaultMeasure2dSelectMeasures,
			"obj_linewidth", 1, "obj_filled", false, "obj_SelectMeasures", defaultObjSelectMeasures,
			"pt_gridtype", 1, "pt_filled", true, "pt_fixwidth", 10, "pt_borderlinewidth", 2,
			"pt_limitPoint", false, "pt_limitCount", 250,
			"pt_pointerColor1", defaultPointPointerColor1, "pt_pointerColor2", defaultPointPointerColor2,
			"pr_lineWidth", 1, "CacheMemory", 64, "locale", DEFAULT_LOCALE.toLanguageTag(),
			"date", "dd.MM.yy, hh:mm a", "UILookFeel", systemLookAndFeelName() };
		for (int i = 0; i < defaults.length; i += 2) {
			// Converted by the same toText that put uses, so the typed getters parse defaults and
			// stored values alike.
			DEFAULTS.setProperty((String) defaults[i], toText(defaults[i + 1]));
		}
	}

	/* Life cycle */

	/** Reads the stored settings, if any, and finds the plugins. Call once at start. */
	public static void load() {
		File file = new File(getAppDirectory(), "settings.properties");
		// A fresh table, so anything set before load is dropped.
		properties = new Properties(DEFAULTS);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				// A read error is only printed; any key not read falls back to its default.
				properties.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Plugins are looked for in the plugins folder under the application directory.
		INSTANCE = pluginSettings = new PluginLoader(getAppDirectory() + File.separator + "plugins");
	}

	/** Writes the settings at exit, marking the session as ended normally. */
	public static void save() {
		// Set before writing so the saved file holds the flag.
		setShutdown(true);
		write();
	}

	/** After a project is written: records it as the most recent file and writes the settings. */
	public static void save(String projectPath) {
		addRecentFile(projectPath);
		write();
	}

	private static void write() {
		// Creates the application directory if it is missing; a failed write is only printed.
		new File(getAppDirectory()).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(getAppDirectory(), "settings.properties"))) {
			// store writes only the keys set in properties and not the defaults, so a changed
			// default still applies to every unset key.
			properties.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setShutdown(boolean shutdown) {
		properties.setProperty("shutdown", String.valueOf(shutdown));
	}

	/** Restores the default look and feel. */
	public static void loadDefaults() {
		// Removing the key lets the default, the name of the system look and feel, answer again;
		// the same holds for the keys removed below.
		properties.remove("UILookFeel");
	}

	public static void resetLocalePrefs() {
		properties.remove("locale");
		properties.remove("date");
	}

	public static void resetMemoryPrefs() {
		properties.remove("CacheMemory");
	}

	/* Recent files and directories */

	/** Puts the file first in the recent list; the oldest files drop off the end. */
	public static void addRecentFile(String path) {
		if (path == null) return;
		List<String> files = getRecentFiles();
		// Removed first, so a file opened again moves to the front instead of appearing twice.
		files.remove(path);
		files.add(0, path);
		// Rewrites all eight slots and removes those past the list's end; with eight files stored,
		// adding a ninth drops the oldest.
		for (int i = 0; i < MAX_RECENT_FILES; i++) {
			if (i < files.size()) {
				properties.setProperty("recent" + i, files.get(i));
			} else {
				properties.remove("recent" + i);
			}
		}
	}

	private static List<String> getRecentFiles() {
		List<String> files = new ArrayList<String>();
		// Stops at the first empty slot, so entries after a gap are not read.
		for (int i = 0; i < MAX_RECENT_FILES && properties.getProperty("recent" + i) != null; i++) {
			files.add(properties.getProperty("recent" + i));
		}
		return files;
	}

	/** A menu item per recent file, the most recent first. */
	public static List getReopenItems() {
		List items = new ArrayList();
		for (String path : getRecentFiles()) {
			items.add(new FileMenuItem(path));
		}
		return items;
	}

	/** The most recently used file, or null. */
	public static String getLastPath() {
		return properties.getProperty("recent0");
	}

	public static String getLastDirectory() {
		String last = getLastPath();
		// Example: a last file /data/a.prj gives the folder /data.
		return last == null ? getDefaultDirectory() : new File(last).getParent();
	}

	public static String getDefaultDirectory() {
		return System.getProperty("user.home");
	}

	public static String getAppDirectory() {
		// The .norvinor folder in the user's home; the settings, templates, filters and plugins
		// all live there.
		return System.getProperty("user.home") + File.separator + ".norvinor";
	}

	/* Typed keys */

	public static String getString(String key) {
		// Falls back to DEFAULTS; null when the key has neither a stored nor a default value.
		return properties.getProperty(key);
	}

	public static void setString(String key, String value) {
		properties.setProperty(key, value);
	}

	public static String getProperty(String key) { return getString(key); }
	public static void setProperty(String key, String value) { setString(key, value); }

	public static int getInt(String key) {
		// Integer.parseInt throws NumberFormatException on a missing value or on text that is not
		// a number.
		return Integer.parseInt(getString(key));
	}

	public static void setInt(String key, int value) {
		put(key, value);
	}

	public static float getFloat(String key) {
		return Float.parseFloat(getString(key));
	}

	public static boolean getBoolean(String key) {
		// Only the text true, in any case, gives true; a missing key gives false.
		return Boolean.parseBoolean(getString(key));
	}

	public static Color getColor(String key) {
		// The text is the ARGB integer that toText writes, and the true flag keeps its alpha byte;
		// Color.red is stored as -65536.
		return new Color(Integer.parseInt(getString(key)), true);
	}

	/** The stored flags, cut or padded with true to the given length. */
	public static boolean[] getBooleanArray(String key, int length) {
		// The padding means flags added after a list was stored start out true: stored true,false
		// read with length 4 gives true,false,true,true.
		boolean[] values = allTrue(length);
		// The key must have a value, stored or default, because split is called on it.
		String[] items = getString(key).split(",");
		for (int i = 0; i < length && i < items.length; i++) {
			values[i] = Boolean.parseBoolean(items[i]);
		}
		return values;
	}

	public static Locale getLocale(String key) {
		return Locale.forLanguageTag(getString(key));
	}

	public static void setLocale(String key, Locale locale) {
		setString(key, locale.toLanguageTag());
	}

	/** Stores a number, flag, colour or array of flags. */
	public static void put(String key, Object value) {
		properties.setProperty(key, toText(value));
	}

	private static String toText(Object value) {
		if (value instanceof Color) {
			return String.valueOf(((Color) value).getRGB());
		}
		if (value instanceof boolean[]) {
			// Arrays.toString gives [true, false]; dropping the brackets and spaces leaves
			// true,false, the form getBooleanArray splits.
			String text = Arrays.toString((boolean[]) value);
			return text.substring(1, text.length() - 1).replace(" ", "");
		}
		// Numbers, booleans and strings keep their usual text form.
		return String.valueOf(value);
	}

	private static boolean[] allTrue(int length) {
		boolean[] values = new boolean[length];
		Arrays.fill(values, true);
		return values;
	}

	private static String systemLookAndFeelName() {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			// Finds the display name of the platform's look and feel; if it is not installed, the
			// name of the current one is used.
			if (info.getClassName().equals(UIManager.getSystemLookAndFeelClassName())) {
				return info.getName();
			}
		}
		return UIManager.getLookAndFeel().getName();
	}

	/* Templates and user filters */

	/** Segmentation templates (SegmentRecord). */
	public static ArrayList getPrimaryTemplates() {
		// Read from disk only once; later calls return the same cached list object.
		return primaryTemplates = primaryTemplates != null ? primaryTemplates : readList("templates1.ser");
	}

	public static void setPrimaryTemplates(ArrayList templates) {
		// Updates the cache and overwrites the file in one step.
		writeList("templates1.ser", primaryTemplates = templates);
	}

	/** Object extraction templates (Template). */
	public static ArrayList getSecondaryTemplates() {
		return secondaryTemplates = secondaryTemplates != null ? secondaryTemplates : readList("templates2.ser");
	}

	public static void setSecondaryTemplates(ArrayList templates) {
		writeList("templates2.ser", secondaryTemplates = templates);
	}

	/** The object extraction templates, after "None". */
	public static JComboBox createTemplateCombo() {
		return createCombo(getSecondaryTemplates());
	}

	/** The segmentation templates, after "None". */
	public static JComboBox createBackgroundCombo() {
		return createCombo(getPrimaryTemplates());
	}

	private static JComboBox createCombo(List templates) {
		JComboBox combo = new JComboBox();
		// None comes first, so a combo index is one more than the template's index in its list.
		combo.addItem("None");
		for (Object template : templates) {
			combo.addItem(template);
		}
		return combo;
	}

	public static ArrayList getUserFilters() {
		return userFilters = userFilters != null ? userFilters : readList("filters.ser");
	}

	public static void saveUserFilters(ArrayList filters) {
		writeList("filters.ser", userFilters = filters);
	}

	private static ArrayList readList(String name) {
		File file = new File(getAppDirectory(), name);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				// Any read or class error is printed, and an empty list is returned and then
				// cached by the getter.
				return (ArrayList) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing file gives a new empty list.
		return new ArrayList();
	}

	private static void writeList(String name, ArrayList list) {
		new File(getAppDirectory()).mkdirs();
		// Every element must be serializable, or the write fails and the error is only printed.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getAppDirectory(), name)))) {
			out.writeObject(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
