/*
 * When run, fills the file chooser's file-name box with the given name, but only if the box is
 * empty or null, so a name the user already typed stays.
 */
package com.norvinor.mainlib.tools;

import javax.swing.plaf.basic.BasicFileChooserUI;

final class FileNameThread extends Thread {
    private final String fileName;
    private final BasicFileChooserUI chooser;
    
    FileNameThread(final SaveFileChooser owner, final BasicFileChooserUI chooser, 
            final String fileName) {
        super();
        this.chooser =chooser;
        this.fileName =fileName;
    }
    
    public final void run()
    {
        String text =null;
        
        text =chooser.getFileName();
        if((text == null) || (text.length() == 0))
            chooser.setFileName(fileName);
    }
}
