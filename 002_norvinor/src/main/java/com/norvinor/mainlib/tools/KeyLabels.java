/*
 * Lists 48 key labels in order: digits 0 to 9, letters A to Z, then F1 to F12.
 */
package com.norvinor.mainlib.tools;

import java.awt.event.KeyEvent;

public final class KeyLabels {
    public static String[] getLabels() {
        String      keys[] = new String[10 + 26 + 12];
        int         i=0;

	// 10 digits
        for(int nKey = KeyEvent.VK_0; nKey <= KeyEvent.VK_9; nKey++) {
            // VK_0 to VK_9 and VK_A to VK_Z equal their ASCII codes, so the cast yields the
            // character itself.
            keys[i++] = String.valueOf((char)nKey);
        }

	// 26 letters
        for(int nKey = KeyEvent.VK_A; nKey <= KeyEvent.VK_Z; nKey++) {
            keys[i++] = String.valueOf((char)nKey);
        }
	// Function keys
	for(int nKey = 1; nKey <= 12; nKey++) {
	    keys[i++] = new StringBuilder().append("F").append(nKey).toString();
	}
	return keys;
    }
}
