/*
 * Borderless, non-resizable window holding only a progress bar with range 0 to 100 that paints a
 * text string. setMessage sets that text and redraws the bar at once.
 */
package com.norvinor.mainlib.tools;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

public final class ProgressDialog extends JDialog {
    private BorderLayout layout = new BorderLayout();
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressDialog(int min, int max) {
        try {
            this.setUndecorated(true);
            this.getContentPane().setLayout(layout);
            this.progressBar.setStringPainted(true);
            this.setResizable(false);
            this.getContentPane().add(progressBar,  BorderLayout.CENTER);
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
   }
/**
 * Set message to be displayed.
 *
 * @param message String
 */
    public void setMessage(String message) {
        this.progressBar.setString(message);
        // Re-packing resizes the window when the new text needs more width.
        this.pack();
        // paintImmediately draws synchronously instead of queueing a repaint, so the message
        // appears even while the calling thread stays busy.
        this.progressBar.paintImmediately(0, 0, this.progressBar.getWidth(),
                                          this.progressBar.getHeight());
    }
}
