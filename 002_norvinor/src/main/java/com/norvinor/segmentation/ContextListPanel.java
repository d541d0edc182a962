/*
 * A Swing panel that lists the context entries held by item 1 of the object layer's descriptor
 * panel and lets the user add or delete them. Add asks for a name and, if it is not blank, opens a
 * ContextDialog for it. Delete, from the button or a released Delete key, asks for confirmation
 * and then calls deleteContexts. deleteContexts removes each chosen position from profile 1 of
 * every drawn object's outline and from the descriptor list. refreshList then reloads the JList
 * from that list, so list rows and profile slots stay matched by position.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.ComputableDescriptor;
import com.norvinor.measure.ContextDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class ContextListPanel extends ComputableDescriptor {
  private JPanel buttonPanel = new JPanel();
  private JButton deleteButton = new JButton();
  private JButton addButton = new JButton();
  private JList contextList = new JList();
  private BorderLayout borderLayout = new BorderLayout();
  private JScrollPane scrollPane = new JScrollPane();
  /**
   * Multiple-interval selection allows several contexts to be deleted in one confirmation.
   */
  private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
  private Border listBorder;
  private ProjectFrame owner;
  private GridBagLayout gridBagLayout = new GridBagLayout();

  @Override
  public void execute() {
  }

  /**
   * Builds the UI, wires the key binding and both buttons, and fills the list. owner is assigned
   * before the try block because refreshList dereferences it. Any exception is printed, which can
   * leave the panel only partly built.
   */
  public ContextListPanel(ProjectFrame owner) {
    // listener created but never registered
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    };
    setLabel("Context");
    this.owner = owner;
    try {
      listBorder = BorderFactory.createEmptyBorder(10, 5, 10, 5);

      selectionModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      this.setOpaque(false);
      this.setLayout(borderLayout);
      // Inside the anonymous listeners, this refers to the listener, so the panel is captured here
      // to serve as the dialog parent.
      final ContextListPanel self = this;
      // The Delete key, on release, goes through the same deleteSelected path as the Delete
      // button, so it also asks for confirmation.
      contextList.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
      contextList.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
        public void actionPerformed(ActionEvent ae) {
          deleteSelected();
        }
      });

      deleteButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          deleteSelected();
        }
      });

      deleteButton.setText("Delete");
      deleteButton.setFont(AppFonts.getFont10());
      addButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String contextName = (String) JOptionPane.showInputDialog(self, "Context Name: ", "Add Context Parameter", JOptionPane.PLAIN_MESSAGE, null, null, null);
          // The input dialog returns null on cancel, and names that are empty after trimming are
          // ignored, so no ContextDialog opens in either case.
          if (contextName != null && !contextName.trim().equalsIgnoreCase("")) {
            ContextDialog d = new ContextDialog(self, contextName);
            SwingUtils.showCentered(d);
          }
        }
      });
      addButton.setText("Add");
      addButton.setFont(AppFonts.getFont10());
      scrollPane.setPreferredSize(new Dimension(200, 100));
      buttonPanel.setLayout(gridBagLayout);
      contextList.setBorder(listBorder);
      contextList.setSelectionModel(selectionModel);
      buttonPanel.setOpaque(false);
      this.add(buttonPanel, BorderLayout.SOUTH);

      buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 15, 5, 0), 0, 0));

      // The Delete button is placed at grid column 2, which leaves column 1 empty between the two
      // buttons.
      buttonPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 15, 5, 15), 0, 0));
      this.add(scrollPane, BorderLayout.CENTER);

      scrollPane.getViewport().add(contextList, null);
      refreshList();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    owner=null;
    super.finalize();
  }

  /**
   * Takes an array snapshot of the descriptor panel's item 1 list, so later changes to that list
   * show only after another refresh. It also refreshes the descriptor panel's combo.
   */
  private synchronized void refreshList() {
    List descriptors = owner.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().getItem(1).getItems();
    contextList.setListData(descriptors.toArray());
    owner.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().refreshCombo();
  }

  @Override
  public void cleanup() {
  }

  @Override
  public void computeValues() {
  }

  /**
   * Does nothing when no row is selected. Otherwise nothing is removed unless the user answers
   * Yes.
   */
  private synchronized void deleteSelected() {
    if (selectionModel.isSelectionEmpty()) {
      return;
    }
    String title = "Delete Context";
    String msg = "All the selected context measure(s) will be deleted  !\n         Do you want to continue ?";
    int res = JOptionPane.showConfirmDialog(ContextListPanel.this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (res == JOptionPane.YES_OPTION) {
      int[] indices = null;
      if (!selectionModel.isSelectionEmpty()) {
        indices = contextList.getSelectedIndices();
      }
      deleteContexts(indices);
    }
  }

  /**
   * Walks the indices from last to first; getSelectedIndices returns them in ascending order, so
   * removing the highest first keeps the lower indices valid. For example, with {1, 3}, position 3
   * is removed before 1; in the other order the old row 3 would have moved to 2. For each index,
   * the matching slot is removed from every child's profile 1 and from the descriptor list, and
   * the JList is reloaded once at the end.
   */
  public synchronized void deleteContexts(int[] indices) {
    ObjectExtractLayer layer = owner.getDrawing().getObjectModel().getObjectLayer();
    for (int j = indices.length - 1; j >= 0; j--) {
      List objects = layer.getChildren();
      for (int i = 0; i < objects.size(); i++) {
        DrawnObject obj = (DrawnObject) objects.get(i);
        obj.getOutline().getProfile(1).
          remove(indices[j]);
      }
      List l = owner.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().getItem(1).getItems();
      l.remove(indices[j]);
    }
    refreshList();
  }

  /**
   * Returns the owning project frame, not a context entry.
   */
  public ProjectFrame getContext() {
    return owner;
  }

  public void refresh() {
    this.refreshList();
  }
}
