package com.norvinor.mainlib.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Length units for calibration. A calibrated scale is stored in meters per pixel; the factor of a
 * unit is its length in meters. The id of a unit is the value stored in calibration files.
 */
public enum Unit {
	/**
	 * getId() is the ordinal, so this order fixes the ids in calibration files. New units go only
	 * at the end.
	 */
	PIXEL("pix", "Pixel", 1.0),
	METER("m", "Meter", 1.0),
	MILLIMETER("mm", "Millimeter", 1.0E-3),
	MICROMETER("\u00b5m", "Micrometer", 1.0E-6),
	INCH("in", "Inch", 0.0254);

	private final String label;
	private final String name;
	private final double factor;

	private Unit(String label, String name, double factor) {
		this.label = label;
		this.name = name;
		this.factor = factor;
	}

	public final int getId() {
		return ordinal();
	}

	/** Length of one unit in meters (1 for pixels). */
	public final double getFactor() {
		return factor;
	}

	/** Expresses a length given in meters in this unit. */
	public final double convert(double value) {
		// Example: 0.002 m in MILLIMETER gives 2.0. PIXEL and METER leave the value as it is.
		return value / factor;
	}

	public final String getLabel() {
		return label;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return label;
	}

	public static Unit fromIndex(int id) {
		// An unknown id, negative or too large, falls back to PIXEL.
		return (id >= 0 && id < values().length) ? values()[id] : PIXEL;
	}

	/** The length units, pixel excluded, wrapped to show their full names. */
	public static List<Wrapper> getWrappedUnits() {
		List<Wrapper> list = new ArrayList<Wrapper>();
		for (Unit unit : values()) {
			if (unit != PIXEL) {
				list.add(new Wrapper(unit));
			}
		}
		return list;
	}
}
