package com.norvinor.operator.factory;

/**
 * The operations of the binary factory entry, with the JAI operation each one runs.
 */
public enum BinaryOperation {
	/**
	 * Entries with a null operation name run no JAI operation, and fromName never returns them.
	 */
	NONE("None", null, false),
	GRAY_CONVERT("Convert to gray levels", null, false),
	COLOR_CONVERT("Convert to color", null, false),
	/**
	 * Each operation name must equal a registered GlobalName, for example "NotBinary".
	 */
	NOT("Invert", "NotBinary", false),
	DISTANCE("Distance map", "Distance", true),
	BORDER("Border kill", "BorderKill", true),
	FILL("Holes fill", "HolesFill", true),
	RECONSTRUCT("Reconstruct by marker", "ReconstructByMarker", true);

	private final String displayName;
	private final String operationName;
	private final boolean threaded;

	private BinaryOperation(String displayName, String operationName, boolean threaded) {
		this.displayName = displayName;
		this.operationName = operationName;
		this.threaded = threaded;
	}

	public static Object[] getOptions() {
		return values();
	}

	/** The operation that runs the named JAI operation, or null. */
	public static BinaryOperation fromName(String opName) {
		// Matching ignores case, and the first match wins. An unknown or null name gives null.
		for (BinaryOperation op : values())
			if (op.operationName != null && op.operationName.equalsIgnoreCase(opName))
				return op;
		return null;
	}

	public String getOperationName() {
		return operationName;
	}

	/** True for the long operations that run on their own thread. */
	public boolean isThreaded() {
		return threaded;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
