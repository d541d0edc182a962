/*
 * Singleton that tracks the open ProjectFrames on the main window's desktop, with one Window-menu
 * check box per frame. addFrame registers a frame, sizes and maximises it, records its file as
 * recent and creates its menu item; removeFrame and closeAll undo this. All menu items share one
 * ButtonGroup, so one is checked at a time. MainWindow.updateWindowMenu is called after each
 * change to the items, and populateMenu copies them into a menu. The layout methods size and place
 * frames from the desktop's current width and height.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;

public final class InternalFrameManager {
  private Vector<ProjectFrame> frames;
  private ArrayList<WindowMenuItem> menuItems = new ArrayList<WindowMenuItem>();
  private static InternalFrameManager instance;
  private ButtonGroup menuGroup = new ButtonGroup();

  /**
   * Lazily creates the single instance; synchronized so that concurrent first calls share one
   * instance.
   */
  public synchronized static InternalFrameManager getInstance() {
    if (instance == null) {
      instance = new InternalFrameManager();
    }
    return instance;
  }

  private InternalFrameManager() {
    frames = new Vector<ProjectFrame>();
  }

  /**
   * Returns a copy, so callers cannot change the tracked list.
   */
  public final ArrayList<ProjectFrame> getFrames() {
    return new ArrayList<ProjectFrame>(frames);
  }

  /**
   * Frames that are not iconified, in registration order.
   */
  public final ArrayList<JInternalFrame> getVisibleFrames() {
    ArrayList<JInternalFrame> icons = new ArrayList<JInternalFrame>();
    for (int i = 0; i < frames.size(); i++) {
      JInternalFrame f = getFrameAt(i);
      if (!f.isIcon()) {
        icons.add(f);
      }
    }
    return icons;
  }

  /**
   * Restores each frame and sizes it to two thirds of the desktop, offsetting each by 25 x 15.
   * Example: on a 900x600 desktop, frames are 600x400 at (10,10), (35,25), (60,40). Vetoed state
   * changes are ignored.
   */
  public final void cascadeFrames() {

    int w = MainWindow.getInstance().getDesktop().getWidth();
    int h = MainWindow.getInstance().getDesktop().getHeight();
    int frameWidth = (w << 1) / 3;
    int frameHeight = (h << 1) / 3;

    int x = 10, y = 10;
    for (int i = 0; i < frames.size(); i++) {
      JInternalFrame f = getFrameAt(i);
      try {
        f.setIcon(false);
        f.setMaximum(false);
      }
      catch (Exception ex) {
      }
      f.setSize(frameWidth, frameHeight);
      f.setLocation(x, y);
      x += 25;
      y += 15;
      f.show();
    }
  }

  /**
   * Stacks the visible frames at full width, each h / count high (integer division). Example:
   * height 600 with 4 frames gives 150 each, at y 0, 150, 300, 450. With one frame or none,
   * nothing moves.
   */
  public final void tileFrames() {

    ArrayList<JInternalFrame> icons = getVisibleFrames();
    if (icons.size() <= 1) {
      return;
    }

    int w = MainWindow.getInstance().getDesktop().getWidth();
    int h = MainWindow.getInstance().getDesktop().getHeight();
    int frameWidth = w;
    int frameHeight = h / icons.size();

    int x = 0, y = 0;
    for (int i = 0; i < icons.size(); i++) {
      JInternalFrame f = icons.get(i);
      try {
        f.setMaximum(false);
      }
      catch (Exception ex) {
      }
      f.setSize(frameWidth, frameHeight);
      f.setLocation(x, y);
      y += frameHeight;
      f.show();
    }
  }

  public final void iconifyOthers(JInternalFrame f) {
    JInternalFrame f2;
    for (int i = 0; i < frames.size(); i++) {
      f2 = getFrameAt(i);
      if (!f2.equals(f)) {
        try {
          f2.setIcon(true);
        }
        catch (Exception ex) {
        }
      }
    }
  }

  public final void iconifyAll() {
    for (int i = 0; i < frames.size(); i++) {
      JInternalFrame f = getFrameAt(i);
      try {
        f.setIcon(true);
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Walks backwards so removing index i does not shift frames still to be visited. The first frame
   * that refuses to close stops the walk and returns false; frames already closed stay closed and
   * the menu items are left untouched. A frame whose close throws is skipped.
   */
  public final boolean closeAll() {
    ProjectFrame f;
    for (int i = frames.size() - 1; i >= 0; i--) {
      f = frames.elementAt(i);
      try {
        if (!f.confirmClose()) {
          return false;
        }
        frames.removeElementAt(i);
        f.closeSubWindows();
        f.dispose();
      }
      catch (Exception ex) {
      }
    }
    menuItems.clear();
    MainWindow.getInstance().updateWindowMenu();
    SwingUtils.cleanUp();
    return true;
  }

  /**
   * Sizes the frame to two thirds of the desktop, then maximises it. The recent-file entry uses
   * the given file or, if it is null, the document's path.
   */
  public final void addFrame(ProjectFrame frame, File file) {
    frames.addElement(frame);
    JInternalFrame f = (JInternalFrame) frame;
    f.setSize( (MainWindow.getInstance().getDesktop().getWidth() << 1) / 3,
              (MainWindow.getInstance().getDesktop().getHeight() << 1) / 3);
    f.setLocation(10, 10);
    try {
      f.setIcon(false);
      f.setMaximum(true);
      f.setSelected(true);
      f.show();
      f.setMaximum(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    AppConfig.addRecentFile( (file == null) ? frame.getDocumentRef().getFilePath() : file.getPath());
    menuItems.add(new WindowMenuItem(frame));
    MainWindow.getInstance().updateWindowMenu();
  }

  /**
   * Exact string comparison against each document's path; path must not be null.
   */
  public final boolean hasFrameNamed(String path) {
    for (int i = 0; i < frames.size(); i++) {
      if (path.equals(frames.get(i).getDocumentRef().getFilePath())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Out-of-range indices give null instead of throwing.
   */
  private ProjectFrame getFrameAt(int i) {
    ProjectFrame f = null;
    try {
      f = frames.elementAt(i);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
    }
    return f;
  }

  /**
   * Frames that are not ProjectFrames are only disposed. Otherwise the first matching entry and
   * its menu item are removed.
   */
  public final void removeFrame(JInternalFrame f) {
    if (f instanceof ProjectFrame) {
      for (int i = 0; i < frames.size(); i++) {
        if (f.equals( (ProjectFrame) frames.elementAt(i))) {
          frames.removeElementAt(i);
          break;
        }
      }
      menuItems.remove(getMenuItem( (ProjectFrame) f));
      MainWindow.getInstance().updateWindowMenu();
    }
    f.dispose();
    SwingUtils.cleanUp();
  }

  public final void select(ProjectFrame frame) { refreshMenuItem(frame); }

  public final void refreshMenuItem(ProjectFrame frame) {
    for (int i = 0; i < menuItems.size(); i++) {
      if (frame.equals(menuItems.get(i).getFrame())) {
        menuItems.get(i).refresh();
      }
    }
  }

  /**
   * Finds the menu item of a frame
   */
  private WindowMenuItem getMenuItem(ProjectFrame frame) {
    WindowMenuItem toRemove = null;
    for (int i = 0; i < menuItems.size(); i++) {
      if (frame.equals(menuItems.get(i).getFrame())) {
        toRemove = menuItems.get(i);
        break;
      }
    }
    return toRemove;
  }

  public final void populateMenu(JMenu menu) {
    menu.removeAll();
    for (int i = 0; i < menuItems.size(); i++) {
      menu.add(menuItems.get(i));
    }
  }

  /**
   * Check-box item labelled with the document's file name and added to the shared group; choosing
   * it restores, maximises and selects its frame.
   */
  private final class WindowMenuItem
      extends JCheckBoxMenuItem {

    private ProjectFrame frame;

    private ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ac) {
        try {
          frame.setIcon(false);
          frame.setMaximum(true);
          frame.setSelected(true);
        }
        catch (PropertyVetoException ex) {
          ex.printStackTrace();
        }
      }
    };

    WindowMenuItem(ProjectFrame frame) {
      this.frame = frame;
      setText(frame.getDocumentRef().getFileName());
      menuGroup.add(this);
      setSelected(true);
      addActionListener(actionListener);
    }

    /**
     * Checks this item with its action listener detached; the shared group unchecks the others.
     */
    public final void refresh() {
      this.removeActionListener(actionListener);
      setSelected(true);
      this.addActionListener(actionListener);
    }

    public final ProjectFrame getFrame() {
      return frame;
    }
  }
}
