/*
 * Builds one status bar cell: a message label and, for multi-step tasks, a progress bar that also
 * acts as a stop button. Running threads register as interruption listeners, and a mouse press on
 * the bar asks each registered thread to request interruption.
 */
package com.norvinor.mainlib.tools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class JmvThreadProgress extends JPanel {
	
    private JLabel              		messageLabel;
    private JProgressBar                progressBar;
	/**
	 * A Vector, so that threads adding or removing themselves from other threads are synchronized
	 * on each call.
	 */
	private Vector<JmvThread>	    	interruptionListeners;
	private GridBagLayout				mainPanelLayout;

    public JmvThreadProgress(boolean multiStepsProgress) {
    	interruptionListeners = new Vector<JmvThread>();
		mainPanelLayout = new GridBagLayout();
       	messageLabel = new JLabel();
        progressBar = new JProgressBar();
        try {
        	this.setLayout(mainPanelLayout);
        	Font	font = AppFonts.getFont10();
            messageLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(1, 4, 1, 1)
            ));
            messageLabel.setFont(font);
            messageLabel.setText("");
            // Small preferred widths, the layout stretches the label and the bar
            Dimension dim = messageLabel.getPreferredSize();
            dim.width = 25;
            messageLabel.setPreferredSize(dim);
            progressBar.setFont(font);
            dim = progressBar.getPreferredSize();
            dim.width = 15;
            progressBar.setPreferredSize(dim);
			progressBar.setStringPainted(true);
            progressBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            progressBar.setToolTipText("Click to stop the running process");
			progressBar.addMouseListener(new InterruptionClickListener());
			// Weights 0.8 and 0.2 split the extra width four to one between the label and the bar.
			this.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.8, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// Without this flag the bar is never added, so it can neither show progress nor
			// receive stop clicks.
			if(multiStepsProgress) {
			this.add(progressBar, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setMessage(String message) {
        messageLabel.setText(message);
    }
    
    public void setUnknownProgress(boolean flag) {
    	progressBar.setIndeterminate(flag);
    }
    
    public void setProgress(int value) {
    	// Integer.MAX_VALUE acts as a sentinel that empties the bar and hides its percentage text.
    	if(value == Integer.MAX_VALUE) {
    		progressBar.setValue(progressBar.getMinimum());
			progressBar.setStringPainted(false);
    	}
    	else {
			progressBar.setStringPainted(true);
    		progressBar.setValue(value);
		}
    }
    
    public void addInterruptionListener(JmvThread imvts) {
    	interruptionListeners.add(imvts);
    }

    /**
     * Returns false when the thread was not registered.
     */
    public boolean removeInterruptionListener(JmvThread imvts) {
        return interruptionListeners.remove(imvts);
    }
    
	private final class InterruptionClickListener extends MouseAdapter {
    	
		@Override
		public final void mousePressed(MouseEvent e) {
			// Iteration is fail-fast: interruptionRequested opens a modal dialog, and if a thread
			// finishes meanwhile and removes itself, the next step throws and the remaining
			// listeners are skipped.
			Iterator<JmvThread> iterator = interruptionListeners.iterator();
			while(iterator.hasNext()) {
				try {
				    iterator.next().interruptionRequested();
				}
				catch(ConcurrentModificationException exc) {
				    System.err.println("Process completed before interruption could be requested.");
				    return;
				}
			}
		}
    }
}
