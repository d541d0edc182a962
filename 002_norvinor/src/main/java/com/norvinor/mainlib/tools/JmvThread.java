/*
 * Runs a subclass's doProcessing on its own thread, using a progress panel taken from the main
 * window's status bar at construction to show messages, elapsed time and an optional stop control.
 * The worker reports text through setMessage or setErrorMessage. An interruptible worker must poll
 * checkStoppedThread, because a click on the progress bar only changes the shared volatile state
 * once the user confirms the stop. run ends by choosing one final status line and asking the
 * status bar to remove the panel later.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.MainWindow;

import javax.swing.JOptionPane;

/**
 * Background task thread that reports its progress and completion
 * in the application status bar.
 */
public abstract class JmvThread extends Thread {
	
    /**
     * run moves the state from UNKNOWN to RUNNING; a stop request moves it to
     * INTERRUPTION_PENDING, then to INTERRUPTED or back to RUNNING.
     */
    private static final int         STATUS_UNKNOWN = 0x00;
    private static final int   		STATUS_RUNNING = 0x01;
    private static final int         STATUS_INTERRUPTION_PENDING = 0x02;
    private static final int         STATUS_INTERRUPTED = 0x03;
    
    
    private boolean		failed;
    /**
     * Volatile because the stop dialog on the event thread writes it while the worker reads it.
     */
    private volatile int 		state;
    private JmvThreadProgress        statusBar;
    private String            message, startMessage;
    private long			startTime;
    private float			elapsedSeconds;
    private boolean           interruptible;
    
    public JmvThread(String message, boolean useCompactBar, boolean interruptible) {
    	this.startMessage = message;
    	failed = false;
    	state = STATUS_UNKNOWN;
        this.interruptible = interruptible;
    	statusBar = MainWindow.getInstance().getStatusBar2().addProgress(useCompactBar);
    }

	/**
	 * Runs the processing and reports its result and elapsed time
	 * in the status bar.
	 */
	@Override
	public void run() {
		// Without a progress panel the thread returns without processing.
		if(statusBar == null)
			return;
    	MainWindow     mviosWindow = MainWindow.getInstance();
        state = STATUS_RUNNING;
     	mviosWindow.setBusy(true);
     	
	    if(interruptible)
	        statusBar.addInterruptionListener(this);
	    resetTimer();
	    statusBar.setMessage(startMessage);
	   
	    try {
			doProcessing();
		} catch(Exception e) {
		    message = "Process interrupted : unidentified error during the process";
		    failed = true;
		} // catch anything in a thread
	    // Milliseconds are cut to hundredths of a second: 1234 ms becomes 123, then 1.23 seconds.
	    elapsedSeconds = Math.round((System.currentTimeMillis() - startTime)/10) / (float)100.0;
	    if(message == null)
		    setMessage("Completed");
		
	    if(interruptible)
	        statusBar.removeInterruptionListener(this);
	    mviosWindow.setBusy(false);
        // A failure outranks an interruption, and runs shorter than 0.01 s show the message
        // without a time.
        if(elapsedSeconds < 0.01 || failed) {
            statusBar.setMessage(new StringBuilder().append(message).append(".").toString());
        }
        else if(state == STATUS_INTERRUPTED) {
            statusBar.setMessage(new StringBuilder().append("Process interrupted").toString());
        }
        else
            statusBar.setMessage(new StringBuilder().append(message).append(" in ").append(elapsedSeconds).append(" seconds").toString());
        mviosWindow.getStatusBar2().removeProgressLater(statusBar);
    }
    
    public void resetTimer() {
        startTime = System.currentTimeMillis() - 1;
    }
    
    public abstract void doProcessing();


    public void setMessage(String processMessage) {
    	this.message = processMessage;
    	// Before run starts the message is only printed; during the run it is stored and appears
    	// when run finishes.
    	if(state == STATUS_UNKNOWN)
    		System.out.println(message);
    }
    
    public void setErrorMessage(String errorMessage) {
    	this.message = errorMessage;
    	failed = true;
    	if(state == STATUS_UNKNOWN)
    		System.err.println(message);
    }
    
    /** 
     * Requests a thread interruption = Stop the job.
     * The user is asked to confirm before the thread is marked as interrupted.
     */
    public void interruptionRequested() {
        if(state == STATUS_UNKNOWN || state == STATUS_INTERRUPTED)
            return;
        state = STATUS_INTERRUPTION_PENDING;
        int         n = JOptionPane.showConfirmDialog(MainWindow.getInstance(),
            "Do you really want to stop this process?", "Stop process",
            JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, resumes the run.
        if(n != 0) {
            state = STATUS_RUNNING;
            return;
        }
        state  = STATUS_INTERRUPTED;
    }

    /**
     * Called from doProcessing: while the confirmation dialog is open it waits in 100 ms steps,
     * and it returns true only if the stop was confirmed; an interrupt during the sleep ends the
     * wait early, and a still-pending state then yields false.
     */
    public boolean checkStoppedThread() {
        while(state == STATUS_INTERRUPTION_PENDING) {
            try {
                sleep(100);
      	    } catch(InterruptedException e) {
                break;
      	    }
        }
        if(state == STATUS_INTERRUPTED)
            return true;
        return false;
    }
    
	public JmvThreadProgress getStatusBar() {
		return statusBar;
	}
	
	public String getStartMessage() {
    	return startMessage;
    }
}
