/*
 * Non-modal dialog that holds the floating class list and passes its close request back to the
 * owning panel.
 */
package com.norvinor.mainlib;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

final class ClassListDialog extends JDialog {

    private PointCountPanel owner;

    ClassListDialog(PointCountPanel owner, Frame frame, String s, boolean flag) {
        super(frame, s, false);
        this.owner = owner;
    }

    @Override
    protected final void processWindowEvent(WindowEvent windowevent) {
        // 201 is WindowEvent.WINDOW_CLOSING, so the owner moves the class list back and disposes
        // this dialog before normal processing runs.
        if (windowevent.getID() == 201) {
            owner.closeClassList();
        }
        super.processWindowEvent(windowevent);
    }
}
