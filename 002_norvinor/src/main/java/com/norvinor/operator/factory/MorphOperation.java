/*
 * Lists the morphology choices, each with a display title and a JAI operation name. NONE carries
 * no operation name, so callers must handle null. toString gives the title, so the values returned
 * by getOperations can fill a combo box directly.
 */
package com.norvinor.operator.factory;

/**
 * The operations of the morphology factory entry, with the JAI operation each one names.
 */
public enum MorphOperation {
	NONE("None", null),
	ERODE("Erode", "ErodeGray"),
	DILATE("Dilate", "DilateGray"),
	OPEN("Open", "Open"),
	CLOSE("Close", "Close"),
	INTGRAD("Internal gradient", "InternalGradient"),
	EXTGRAD("External gradient", "ExternalGradient"),
	BLACKTOP("Black top-hat", "BlackTopHat"),
	WHITETOP("White top-hat", "WhiteTopHat");

	private final String title;
	private final String operationName;

	private MorphOperation(String title, String operationName) {
		this.title = title;
		this.operationName = operationName;
	}

	public static Object[] getOperations() {
		return values();
	}

	public String getOperationName() {
		return operationName;
	}

	@Override
	public String toString() {
		return title;
	}
}
