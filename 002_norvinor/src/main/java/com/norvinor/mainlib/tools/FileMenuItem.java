/*
 * Menu entry standing for one file path: it shows the file name, with a project icon when the name
 * ends in ".jmv" and a photo icon otherwise, and clicking it asks the main window's project
 * manager to open that path.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public final class FileMenuItem extends JMenuItem {
    private File file;

    public FileMenuItem(String f) {
        file = new File(f);
        URL u = getClass().getResource((file.getName().endsWith(".jmv"))?"/com/norvinor/resources/icon16/project.png":"/com/norvinor/resources/icon16/photo.png");
        this.setIcon(new ImageIcon(u));
        this.setText(file.getName());
        this.addActionListener(openListener);
    }

    /**
     * Get path of represented file.
     * @return file path
     */
    public String getFilePath() {
        return file.getPath();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it; the source check keeps the cast from failing if it is attached
     * elsewhere.
     */
    private ActionListener openListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof FileMenuItem) {
                FileMenuItem item = (FileMenuItem)e.getSource();

                MainWindow.getInstance().getProjectManager().openFile(item.getFilePath());
            }
        }
    };
}
