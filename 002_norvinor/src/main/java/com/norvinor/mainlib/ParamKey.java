package com.norvinor.mainlib;

/**
 * The slots of the settings array saved with a project. Older files store the version first and
 * then one object per slot, so VERSION is slot 0 and the others follow in saving order.
 */
public enum ParamKey {
	VERSION,
	IMAGE_LIST,
	LAYERS,
	CALIBRATION,
	POINT_COUNTING_CLASSES_LIST,
	GRID,
	OBJECT_EXTRACTION_CLASSES_LIST,
	MARKER_CLASSES_LIST,
	GDESCRIPTION_LIST,
	MATRIX_LIST,
	ZONE_LIST,
	PROFILE_LIST,
	SLIDE_SHOW,
	MULTIVIEW,
	PROJECT_PREFERENCES;

	/** Position of the slot in the settings array. */
	public final int getIndex() {
		// Slots are read by position, so reordering or inserting constants misreads saved files.
		return ordinal();
	}

	/**
	 * Returns the value of a slot when it holds an instance of the expected class, and null when
	 * the array is too short or the slot holds something else (an older file, or false for a value
	 * that could not be saved).
	 */
	public static Object get(Object[] values, int key, Class expected) {
		if (values == null || key < 0 || key >= values.length) {
			return null;
		}
		Object value = values[key];
		// isInstance is false for null, so an empty slot also gives null.
		return expected.isInstance(value) ? value : null;
	}

	public static Float getVersion(Object[] values) {
		// null when the slot is missing or does not hold a Float.
		return (Float) get(values, VERSION.getIndex(), Float.class);
	}
}
