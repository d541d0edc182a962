/*
 * Pairs a display label with a key: toString returns the label, while equals compares only keys,
 * so instances with different labels but equal keys are equal.
 */
package com.norvinor.mainlib.config;

public final class KeyLabel {

	private String label;
	private String key;

	public KeyLabel(String label, String key) {
		this.label = label;
		this.key = key;
	}

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyLabel) {
            KeyLabel kl = (KeyLabel)obj;
            
            return key.equals(kl.key);
        }
        
        return super.equals(obj);
    }

    @Override
    public final String toString() {
        return label;
    }

    public final String getKey() {
        return key;
    }

}
