package com.norvinor.mainlib.tools;

import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.HelpManager;
import com.norvinor.mainlib.MainWindow;
import com.ui.widget.button.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.Raster;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Shared helpers for sizing, setting up and showing Swing components. Several names do the same
 * job; each such name calls the one that does it.
 */
public final class SwingUtils {

	/** Background of the image browsing buttons. */
	public static Color buttonColor = UIManager.getColor("Panel.background");

	/* Standard sizes */

	/** Size of a button that shows a 24 pixel icon. */
	public static Dimension buttonSize() {
		// A 24 pixel icon plus 4 pixels on each side: 24 + 2 × 4 = 32.
		return new Dimension(32, 32);
	}

	public static Dimension getButtonSize() { return buttonSize(); }
	public static Dimension getIconButtonSize() { return buttonSize(); }
	public static Dimension toggleButtonSize() { return buttonSize(); }

	/** Size of a button that shows a 16 pixel icon. */
	public static Dimension getSmallButtonSize() {
		return new Dimension(22, 22);
	}

	/* Component widths: the preferred and minimum width change, the height stays. */

	public static void setPreferredWidth(JComponent c, int width) {
		Dimension size = c.getPreferredSize();
		// The current preferred height goes into both sizes, so call this after anything that
		// changes the height, such as a border. The maximum size is left alone.
		c.setPreferredSize(new Dimension(width, size.height));
		c.setMinimumSize(new Dimension(width, size.height));
	}

	public static void setFixedWidth(JComponent c, int width) { setPreferredWidth(c, width); }
	public static void setComboWidth(JComponent c, int width) { setPreferredWidth(c, width); }
	public static void setSpinnerWidth(JComponent c, int width) { setPreferredWidth(c, width); }
	public static void setFieldWidth(JComponent c, int width) { setPreferredWidth(c, width); }
	public static void setWidth(JComponent c, int width) { setPreferredWidth(c, width); }
	public static void setComponentWidth(JComponent c, int width) { setPreferredWidth(c, width); }

	/** Sets the width and gives the labels, if any, the small slider font. */
	public static void configureSlider(JSlider slider, int width) {
		setPreferredWidth(slider, width);
		// The label table stays null until labels are turned on with a major tick spacing set.
		// Call this after setPaintLabels to get the font.
		if (slider.getLabelTable() != null) {
			AppFonts.applySliderFont(slider);
		}
	}

	public static void sizeSlider(JSlider slider, int width) { configureSlider(slider, width); }
	public static void initSlider(JSlider slider, int width) { configureSlider(slider, width); }

	/** An integer spinner; a value outside the range is moved to its nearest bound. */
	public static void initSpinner(JSpinner spinner, int value, int min, int max, int step) {
		// Example: value 15 with range 0 to 10 gives 10. If min exceeds max, the clamped value is
		// min, which lies above max, and SpinnerNumberModel throws IllegalArgumentException.
		spinner.setModel(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step));
	}

	public static void configureSpinner(JSpinner s, int value, int min, int max, int step) { initSpinner(s, value, min, max, step); }
	public static void setupSpinner(JSpinner s, int value, int min, int max, int step) { initSpinner(s, value, min, max, step); }
	public static void setSpinnerRange(JSpinner s, int value, int min, int max, int step) { initSpinner(s, value, min, max, step); }

	/* Formatted number fields (the caller sets the formatter) */

	public static void configureField(JFormattedTextField field) {
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		// On focus loss, valid text is committed and invalid text returns to the last committed
		// value.
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public static void configureNumberField(JFormattedTextField field) { configureField(field); }

	/** The field's value, after committing valid text still being typed. */
	public static Number getNumber(JFormattedTextField field) {
		try {
			// Invalid text leaves the old value. The result is null when the field never had one.
			field.commitEdit();
		} catch (ParseException e) {
			// the last valid value stays
		}
		return (Number) field.getValue();
	}

	/* Tables */

	/** Aligns the header texts (a SwingConstants value). */
	public static void setColumnAlignment(JTable table, int alignment) {
		TableCellRenderer header = table.getTableHeader().getDefaultRenderer();
		if (header instanceof JLabel) {
			((JLabel) header).setHorizontalAlignment(alignment);
		}
	}

	/** Gives the column the width of its widest cell or header. */
	public static void fitColumns(JTable table, int column) {
		// Row -1 makes the header renderer draw the header cell. Example: header 40 px, widest
		// cell 55 px and column margin 1 give 60. The column is a view index.
		int width = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
				table, table.getColumnName(column), false, false, -1, column).getPreferredSize().width;
		for (int row = 0; row < table.getRowCount(); row++) {
			width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width);
		}
		setColumnWidth(table, column, width + table.getColumnModel().getColumnMargin() + 4);
	}

	public static void setColumnWidth(JTable table, int column, int width) {
		table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}

	public static String[] getColumnNames(TableModel model) {
		String[] names = new String[model.getColumnCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = model.getColumnName(i);
		}
		return names;
	}

	/** The values of a table keyed by class index, in index order. */
	public static ArrayList<ClassLabel> toList(Hashtable table) {
		// TreeMap sorts the keys naturally, so Integer keys 10, 2, 1 come out as 1, 2, 10. Keys of
		// mixed types throw ClassCastException.
		return new ArrayList<ClassLabel>(new TreeMap<Object, ClassLabel>(table).values());
	}

	/* Colour buttons */

	public static void initColorButton(ColorButton button) {
		button.setPreferredSize(new Dimension(40, 20));
	}

	public static void setupColorButton(ColorButton button) { initColorButton(button); }

	/** Lets the user pick the button's colour; a cancelled choice keeps the old one. */
	public static void chooseColor(ColorButton button) {
		Color color = JColorChooser.showDialog(button, "Choose a color", button.getColor());
		if (color != null) {
			button.setColor(color);
		}
	}

	public static void pickColor(ColorButton button) { chooseColor(button); }
	public static void updateColorButton(ColorButton button) { chooseColor(button); }

	/** The colour as #rrggbb. */
	public static String colorToHex(Color color) {
		// The mask drops alpha and %06x pads: Color(0, 0, 255) gives #0000ff.
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	public static String colorToString(Color color) { return colorToHex(color); }

	/** Adds the "regular", "bold" and "title" styles. */
	public static void addStyles(StyledDocument doc) {
		// bold and title inherit from regular, so regular is added first, and later changes to it
		// reach both.
		Style regular = doc.addStyle("regular", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
		StyleConstants.setFontFamily(regular, "SansSerif");
		StyleConstants.setBold(doc.addStyle("bold", regular), true);
		Style title = doc.addStyle("title", regular);
		StyleConstants.setBold(title, true);
		StyleConstants.setUnderline(title, true);
	}

	/* Windows */

	/** Centres the window on its owner (on the screen when it has none) and shows it. */
	public static void showWindow(Window window) {
		centerWindow(window);
		window.setVisible(true);
	}

	public static void showDialog(Window window) { showWindow(window); }
	public static void showCentered(Window window) { showWindow(window); }

	public static void centerWindow(Window window) {
		// A null owner centres on the screen. Centring uses the current size, so the window should
		// be packed first.
		window.setLocationRelativeTo(window.getOwner());
	}

	public static void clearWaitCursor() {
		MainWindow.getInstance().setBusy(false);
	}

	/** Frees what closed projects leave: the cached tiles and unused memory. */
	public static void cleanUp() {
		JAI.getDefaultInstance().getTileCache().flush();
		System.gc();
	}

	/* Help */

	/** A help button with the text "Help" or, for a tool bar, the help icon only; no listener. */
	public static JButton createHelpButton(boolean withText, Component owner) {
		JButton button = new JButton();
		if (withText) {
			button.setText("Help");
		} else {
			button.setIcon(new ImageIcon(SwingUtils.class.getResource("/com/norvinor/resources/icon16/help2.png")));
			button.setToolTipText("Help");
			// Only the icon form gets the fixed 32 by 32 size. The text form keeps its own.
			button.setPreferredSize(buttonSize());
		}
		return button;
	}

	/** A help button that opens the help at the given id. */
	public static JButton createHelpButton(final String helpId, boolean withText, Component owner) {
		JButton button = createHelpButton(withText, owner);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HelpManager.showHelp(helpId);
			}
		});
		return button;
	}

	public static JButton createButton(String helpId, boolean withText, Component owner) { return createHelpButton(helpId, withText, owner); }

	/* Tiles of an image */

	/** Number of the image's tiles that meet the area; a null area means all tiles. */
	public static int countTiles(PlanarImage image, Rectangle area) {
		int count = 0;
		// Tile indices run up to the max inclusive. An image of 3 by 2 tiles gives 6 with a null
		// area.
		for (int ty = image.getMinTileY(); ty <= image.getMaxTileY(); ty++) {
			for (int tx = image.getMinTileX(); tx <= image.getMaxTileX(); tx++) {
				if (area == null || area.intersects(image.getTileRect(tx, ty))) {
					count++;
				}
			}
		}
		return count;
	}

	public static int countIntersectingTiles(PlanarImage image, Rectangle area) { return countTiles(image, area); }

	/** Number of tiles in one tile row that meet the area. */
	public static int countTilesPerRow(PlanarImage image, Rectangle area) {
		int count = 0;
		for (int tx = image.getMinTileX(); tx <= image.getMaxTileX(); tx++) {
			// Unlike countTiles, area must not be null. Only the x spans of the first tile row are
			// compared, strictly, so an area starting exactly at a tile's right edge does not
			// count that tile.
			Rectangle column = image.getTileRect(tx, image.getMinTileY());
			if (area.getMaxX() > column.x && area.x < column.getMaxX()) {
				count++;
			}
		}
		return count;
	}

	/** Number of different values of the first band inside the area. */
	public static int countLevels(PlanarImage image, Rectangle area) {
		// Raster coordinates match image coordinates, so the loops use the area's own x and y. An
		// area holding only 0 and 255 gives 2.
		Rectangle bounds = area == null ? image.getBounds() : area.intersection(image.getBounds());
		Raster raster = image.getData(bounds);
		Set<Integer> levels = new HashSet<Integer>();
		for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
			for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
				levels.add(raster.getSample(x, y, 0));
			}
		}
		return levels.size();
	}

	/* Misc */

	public static long getUsedMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public static int maxSide(Rectangle r) {
		return Math.max(r.width, r.height);
	}
}
