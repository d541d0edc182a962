/*
 * Shows a view selector next to a row of progress bars, the first of which carries status
 * messages. setStatus writes to that first bar, addProgress appends further bars to the same row,
 * and removeProgressLater takes one out again after five seconds on a separate thread. Selecting
 * either view clears the status message, and isPixelInfoShown reports whether the second view is
 * selected.
 */
package com.norvinor.mainlib.tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 *  Status display : shows status messages and progress bars
 */

public final class StatusPanel extends JPanel
{
	// Combo box to select the information to be displayed
	private static String[] tabNames = new String[]{"Status", "Pixel info"};
	/**
	 * Index 1 is the pixel-info view; showPixelInfo and isPixelInfoShown both rely on that
	 * position.
	 */
	private JComboBox viewCombo = new JComboBox(tabNames);
 	/**
 	 * First bar, created determinate, that carries the status text set through setStatus.
 	 */
 	private JmvThreadProgress statusProgress = new JmvThreadProgress(false);
	private ArrayList progressBars = new ArrayList();

	private ItemListener viewListener = new ItemListener()
		{
			public final void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					// Switching views clears the current status message.
					statusProgress.setMessage("");
				}
			}
		};

	private JPanel progressPanel = new JPanel();
	private GridLayout progressLayout = new GridLayout();

	public StatusPanel()
	{
		progressBars.add(statusProgress);

		try
		{
      		this.setLayout(new BorderLayout());
  			viewCombo.setFont(AppFonts.getFont10());
			viewCombo.addItemListener(viewListener);
  			// One row and no fixed column count, so each bar added becomes a new column of equal
  			// width.
  			progressLayout.setRows(1);
   			progressPanel.setLayout(progressLayout);
			progressPanel.add(statusProgress);
			this.add(viewCombo, BorderLayout.WEST);
			this.add(progressPanel, BorderLayout.CENTER);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 *  Shows pixel info
	 */
	public final void showPixelInfo(int valuesCount)
	{
		// When the selection actually changes, this fires viewListener, which clears the status
		// message.
		viewCombo.setSelectedIndex(1);
	}

	/**
	 *  Is the pixel info combo selected
	 */
	public final boolean isPixelTracking() { return isPixelInfoShown(); }

	public final boolean isPixelInfoShown()
	{
		if(viewCombo.getSelectedIndex() == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 *  Set status text
	 */
	public final void setStatus(String text)
	{
		statusProgress.setMessage(text);
	}

 	/**
  	 *  Add a progress bar to the panel
  	 */
 	public final JmvThreadProgress addProgress(boolean indeterminate)
  	{
		JmvThreadProgress newProgress = new JmvThreadProgress(indeterminate);
		// The bar is added to the panel only; the returned reference is what callers update and
		// later pass to removeProgressLater.
		progressPanel.add(newProgress);
  		return newProgress;
  	}

 	/**
  	 *	Remove progress bar after five seconds
  	 */
 	public final void removeProgressLater(JmvThreadProgress progress)
  	{
  		// A null bar is ignored; otherwise each call starts its own thread.
  		if(progress != null)
  		{
			new ProgressRemover(progress).start();
		}
  	}

	private final class ProgressRemover extends Thread
	{
		private JmvThreadProgress progress;
 		ProgressRemover(JmvThreadProgress p)
		{
				progress = p;
		}

 		public final void run()
  		{
			try
			{
				// An interrupt only ends the wait early; the bar is still removed.
				sleep(5000L);
			}
			catch(InterruptedException e)
			{
			}
			progressPanel.remove(progress);
			// Revalidate and repaint so the grid closes the gap left by the removed bar.
			progressPanel.revalidate();
			progressPanel.repaint();
 		}

	}
}
