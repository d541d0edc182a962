package com.norvinor.mainlib;

import java.util.ArrayList;

/**
 * The working modes of a project and the kinds of drawing layers. The declaration order is relied
 * on: mode indexes and data-viewer combo indexes are compared with ordinal(), and the layer code
 * of a type is its ordinal.
 */
public enum MeasureType {
	G_DESCRIPTION("General description", "description.png"),
	CALIBRATION("Calibration", "calibration.png"),
	NOTE("Notes", "note.png"),
	MEASURE1D("1D measurements", "measure1d.png"),
	MEASURE2D("2D measurements", "measure2d.png"),
	OBJECTEXTRACT("Object extraction", "objectExtract.png"),
	POINTCOUNT("Point counting", "pointCount.png"),
	BACKGROUND("Background", "background.png"),
	IMAGEFACTORY("Image factory", "imageFactory.png"),
	VPROFILE("Vertical profiles", "vprofile.png"),
	// temporary layers, not offered as modes
	TEMPDRAGLAYER("Drag layer", "selection.png"),
	TEMPCLASSIFLAYER("Classification layer", "classColor.png");

	private final String label;
	private final String iconName;

	private MeasureType(String label, String iconName) {
		this.label = label;
		this.iconName = iconName;
	}

	/** Code of the layer kept for this type (Layer.getLayerIndex). */
	public final int getCode() {
		// Inserting or reordering constants shifts the codes of every later type.
		return ordinal();
	}

	public final String getLabel() {
		return label;
	}

	public final String getIconName() {
		return iconName;
	}

	@Override
	public final String toString() {
		return label;
	}

	public static MeasureType fromIndex(int index) {
		// An index outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
		return values()[index];
	}

	/** Labels of the selectable modes, indexed by ordinal. */
	public static String[] names() {
		ArrayList<MeasureType> list = getSelectable();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			// The position in the list equals the ordinal, because the selectable modes are the
			// leading constants.
			names[i] = list.get(i).label;
		}
		return names;
	}

	/** The modes a project can be switched to, in declaration order. */
	public static ArrayList<MeasureType> getSelectable() {
		ArrayList<MeasureType> list = new ArrayList<MeasureType>();
		for (MeasureType type : values()) {
			// Everything up to VPROFILE; the temporary layers declared after it are left out.
			if (type.ordinal() <= VPROFILE.ordinal()) {
				list.add(type);
			}
		}
		return list;
	}
}
