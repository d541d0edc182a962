/*
 * Edits the viewer's list of segmentation regions in a non-modal dialog. When the dialog opens,
 * each RegionShape from the viewer becomes a drawing figure tied to the drawing's drag layer and
 * is kept in the areas list, which the JList displays. The shape buttons put the canvas into draw
 * mode with a new, numbered figure. When the canvas reports that figure as added, AreaListener
 * passes it to addArea, so it joins the list and becomes selected. The list selection decides
 * which figures sit on the drag layer and which are selected on the canvas. Closing, by button or
 * window, runs saveAreas, which checks bounds, turns the figures back into regions and hands them
 * to the viewer.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.AbstractOverlayLayer;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DragLayer;
import com.norvinor.drawing.Ellipse;
import com.norvinor.drawing.ElementListener;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Flag;
import com.norvinor.drawing.Labeled;
import com.norvinor.drawing.Note;
import com.norvinor.drawing.ProjectFileHandler;
import com.norvinor.drawing.PolylineShape;
import com.norvinor.drawing.RectangleFigure;
import com.norvinor.drawing.RotatableBox;
import com.norvinor.drawing.TextFigure;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.ViewerPreferences;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.DrawingToolPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The modal flag passed in the public constructor is false, so the viewer stays usable while areas
 * are drawn on its canvas. The JList shows a snapshot of areas, so each edit to areas is followed
 * by refreshList.
 */
public final class AreaEditorDialog extends JDialog {
   /**
    * Installed on the list in the constructor. getSelectedAreas and warnIfNoSelection read
    * emptiness from this model rather than from the JList.
    */
   private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
   /**
    * Shared by every figure this dialog loads or creates, so canvas add and remove events for
    * those figures come back into addArea and removeArea.
    */
   private AreaEditorDialog.AreaListener areaListener = new AreaEditorDialog.AreaListener();
   private ProjectFrame viewer;
   private JPanel contentPanel = new JPanel();
   private BorderLayout borderLayout = new BorderLayout();
   private JPanel shapeButtonPanel = new JPanel();
   private JList areaList = new JList();
   private JPanel actionPanel = new JPanel();
   private JButton deleteButton = new JButton();
   private JButton renameButton = new JButton();
   private GridBagLayout actionLayout = new GridBagLayout();
   /**
    * Holds the area figures in list order; each is cast to Labeled, Figure2 or Figure where used.
    * It stays null until loadAreas runs.
    */
   private ArrayList areas;
   private JScrollPane listScrollPane = new JScrollPane();
   private Border paddingBorder;
   private Border listBorder;
   private JButton moveDownButton = new JButton();
   private JButton moveUpButton = new JButton();
   private JButton closeButton = new JButton();
   private JButton circleButton = new JButton();
   private JButton polylineButton = new JButton();
   private JButton rectangleButton = new JButton();
   private JButton profileButton = new JButton();
   private ActionListener shapeListener = null;
   private FlowLayout shapeLayout = new FlowLayout();
   private JButton drawButton = new JButton();
   private Component spacer = Box.createHorizontalStrut(10);
   private JButton rotateButton = new JButton();
   private JPanel topPanel = new JPanel();
   private JPanel profilePanel = new JPanel();
   private FlowLayout profileLayout = new FlowLayout();
   private GridBagLayout topLayout = new GridBagLayout();
   private Component profileSpacer = Box.createHorizontalStrut(30);
   /**
    * Skips the intermediate events fired while a drag-selection is still adjusting, so
    * onSelectionChanged runs once per finished change.
    */
   private ListSelectionListener selectionListener = new ListSelectionListener() {
      public final void valueChanged(ListSelectionEvent event) {
         if(!event.getValueIsAdjusting()) {
            AreaEditorDialog.this.onSelectionChanged();
         }

      }
   };

   /**
    * Builds only the widgets; viewer and areas stay null on this path.
    */
   private AreaEditorDialog() {
      try {
         this.initComponents();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * areas are loaded before refreshList, because refreshList only shows what areas holds. The
    * custom selection model gets its listener and then replaces the list's default model.
    */
   public AreaEditorDialog(ProjectFrame viewer) {
      super(MainWindow.getMainFrame(), "Area Editor", false);

      try {
         this.initComponents();
         // The list's preferred size is set before pack(), so the dialog is sized around a 180x200
         // list.
         this.listScrollPane.setPreferredSize(new Dimension(180, 200));
         this.viewer = viewer;
         this.loadAreas();
         this.refreshList();
         this.selectionModel.addListSelectionListener(this.selectionListener);
         this.areaList.setSelectionModel(this.selectionModel);
         this.pack();
      } catch (Exception exception) {
         ;
      }

   }

   /**
    * Lays out three regions: a top strip with the Area shape buttons and the Profile Area button,
    * the scrolled area list in the centre, and a column of action buttons on the east side.
    */
   private void initComponents() {
      this.paddingBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
      this.listBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.contentPanel.setLayout(this.borderLayout);
      // The user can pick several, non-adjacent areas. Delete and 2D Drawing act on all of
      // them; rename, move and rotate need exactly one.
      this.selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // The close box does nothing by itself. processWindowEvent catches the closing event and
      // runs saveAreas, which calls closeAreaEditor only when the bounds check passes.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // Bound on key release. Delete pressed while the list has focus goes through the same
      // confirm dialog as the Delete button.
      this.areaList.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
      this.areaList.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.deleteSelected();
         }
      });
      this.shapeButtonPanel.setLayout(this.shapeLayout);
      this.areaList.setBorder(this.listBorder);
      this.actionPanel.setLayout(this.actionLayout);
      // One listener serves all four shape buttons; createShapeFromButton tells them apart by
      // event source.
      this.shapeListener = new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.createShapeFromButton(event);
         }
      };
      this.rectangleButton.setPreferredSize(SwingUtils.getIconButtonSize());
      this.rectangleButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/square.png")));
      this.rectangleButton.addActionListener(this.shapeListener);
      this.circleButton.setPreferredSize(SwingUtils.getIconButtonSize());
      this.circleButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/circle.png")));
      this.circleButton.addActionListener(this.shapeListener);
      this.polylineButton.setPreferredSize(SwingUtils.getIconButtonSize());
      this.polylineButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/polyline.png")));
      this.polylineButton.addActionListener(this.shapeListener);
      this.profileButton.setPreferredSize(SwingUtils.getIconButtonSize());
      this.profileButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon24/profileArea.png")));
      this.profileButton.addActionListener(this.shapeListener);
      // 0 is FlowLayout.LEFT, which keeps the shape icons left-aligned in their titled panel.
      this.shapeLayout.setAlignment(0);
      this.deleteButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.deleteSelected();
         }
      });
      this.deleteButton.setText("Delete");
      this.deleteButton.setToolTipText("Delete the selected areas");
      this.deleteButton.setFont(AppFonts.getFont10());
      this.renameButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.renameSelected();
         }
      });
      this.renameButton.setText("Rename");
      this.renameButton.setToolTipText("Rename the selected area");
      this.renameButton.setFont(AppFonts.getFont10());
      this.listScrollPane.setBorder(this.paddingBorder);
      this.moveDownButton.setToolTipText("Move Down");
      this.moveDownButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/arrow_down.png")));
      this.moveDownButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.moveSelectedDown(event);
         }
      });
      this.moveUpButton.setToolTipText("Move Up");
      this.moveUpButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/arrow_up.png")));
      this.moveUpButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.moveSelectedUp(event);
         }
      });
      this.closeButton.setText("Close");
      this.closeButton.setFont(AppFonts.getFont10());
      this.closeButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.saveAreas();
         }
      });
      this.drawButton.setFont(AppFonts.getFont10());
      this.drawButton.setToolTipText("Create a 2D drawing from the selected area");
      this.drawButton.setText("2D Drawing");
      this.drawButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            AreaEditorDialog.this.createDrawing();
         }
      });
      this.rotateButton.setFont(AppFonts.getFont10());
      // Starts disabled. onSelectionChanged and addArea enable it only when exactly one
      // RotatableBox is selected.
      this.rotateButton.setEnabled(false);
      this.rotateButton.setText("Rotate");
      this.rotateButton.setToolTipText("Rotate a profile area");
      this.rotateButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            ArrayList selected;
            // Acts only on a single selected profile area. Any other selection is ignored without
            // a message, unlike rename and move.
            if((selected = AreaEditorDialog.this.getSelectedAreas()).size() == 1 && selected.get(0) instanceof RotatableBox) {
               ((RotatableBox)selected.get(0)).refresh();
            }
         }
      });
      this.shapeButtonPanel.setBorder(new TitledBorder("Area"));
      this.profilePanel.setLayout(this.profileLayout);
      this.topPanel.setLayout(this.topLayout);
      this.profilePanel.setBorder(new TitledBorder("Profile Area"));
      this.profileLayout.setAlignment(0);
      this.topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.contentPanel.add(this.actionPanel, "East");
      this.contentPanel.add(this.listScrollPane, "Center");
      this.listScrollPane.getViewport().add(this.areaList, (Object)null);
      this.shapeButtonPanel.add(this.rectangleButton);
      this.shapeButtonPanel.add(this.circleButton);
      this.shapeButtonPanel.add(this.polylineButton);
      this.profilePanel.add(this.profileButton);
      // The gridy values set the vertical order, whatever the add order: Rename 0, Delete 1,
      // Rotate 2, 2D Drawing 3, up 4, down 5, Close 6. Anchor 10 is GridBagConstraints.CENTER.
      this.actionPanel.add(this.renameButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(7, 5, 0, 10), 0, 0));
      this.actionPanel.add(this.drawButton, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(7, 5, 0, 10), 0, 0));
      this.actionPanel.add(this.deleteButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(7, 0, 0, 5), 0, 0));
      this.actionPanel.add(this.moveUpButton, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(15, 0, 0, 5), 0, 0));
      this.actionPanel.add(this.moveDownButton, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(7, 0, 10, 5), 0, 0));
      // Only Close has a vertical weight (1.0) and anchor 15 (SOUTH). The extra height goes to its
      // cell, and Close sits at the bottom of the column.
      this.actionPanel.add(this.closeButton, new GridBagConstraints(0, 6, 1, 1, 0.0D, 1.0D, 15, 0, new Insets(40, 0, 15, 5), 0, 0));
      this.actionPanel.add(this.rotateButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(7, 0, 0, 5), 0, 0));
      this.getContentPane().add(this.topPanel, "North");
      this.getContentPane().add(this.contentPanel, "Center");
      // The strut in column 2 takes all the extra width (weight 1.0). This keeps the two titled
      // panels, anchored WEST (17), on the left.
      this.topPanel.add(this.spacer, new GridBagConstraints(2, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
      this.topPanel.add(this.profilePanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
      this.topPanel.add(this.shapeButtonPanel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
      this.profilePanel.add(this.profileSpacer);
   }

   @Override
   protected final void processWindowEvent(WindowEvent event) {
      // 201 is WindowEvent.WINDOW_CLOSING. The event still reaches the superclass, but with
      // DO_NOTHING_ON_CLOSE that alone does not hide the dialog, so a rejected save leaves it
      // open.
      if(event.getID() == 201) {
         this.saveAreas();
      }

      super.processWindowEvent(event);
   }

   @Override
   protected final void finalize() throws Throwable {
      // Drops the references to the areas and the viewer before the superclass finalizer runs.
      this.areas = null;
      this.viewer = null;
      super.finalize();
   }

   /**
    * Works in two passes over areas. The first pass collects the names of every non-rectangle area
    * whose bounds are not fully inside the viewer's frame bounds. Rectangles (order 0) are exempt
    * because they are clipped in the second pass. If no names are found, the second pass turns
    * each area into a RegionShape, drops the ones that are too small and detaches every figure
    * from the drag layer. It then passes the regions to the viewer, repaints, refreshes the
    * multi-view panel and calls closeAreaEditor.
    */
   public final void saveAreas() {
      DragLayer dragLayer = this.viewer.getDrawing().getObjectModel().getDragLayer();
      ArrayList regions = new ArrayList(this.areas.size());
      String invalidNames = "";

      int index;
      Labeled area;
      for(index = 0; index < this.areas.size(); ++index) {
         // Example: a circle whose bounds run 3 pixels past the right edge is listed here. A
         // rectangle in the same place passes, and is clipped below.
         if((area = (Labeled)this.areas.get(index)).getOrder() != 0 && !this.viewer.getFrameBounds().contains(((Figure2)area).getBounds2())) {
            invalidNames = invalidNames + area.getText2() + ", ";
         }
      }

      if(invalidNames.trim() != "") {
         // Strips the trailing ", " added after the last name, so "Circle 1, Polygon 2, " becomes
         // "Circle 1, Polygon 2".
         String names = invalidNames.substring(0, invalidNames.length() - 2);
         // Message type 0 is JOptionPane.ERROR_MESSAGE. Nothing is saved or detached, and the
         // editor stays open for changes.
         JOptionPane.showMessageDialog(this, "Cannot save when an area has a region outside the image !\nPlease change: " + names, "Save Area", 0);
      } else {
         for(index = 0; index < this.areas.size(); ++index) {
            Figure2 figure = (Figure2)this.areas.get(index);
            Rectangle bounds = figure.getBounds2();
            // For non-rectangles this equals the bounds, because the first pass already rejected
            // any that extend outside the frame.
            Rectangle clipped = this.viewer.getFrameBounds().intersection(bounds);
            int type;
            // Profile areas are kept whatever their size; other areas must be at least 5x5 inside the image
            if((type = ((Labeled)figure).getOrder()) == 3 || clipped.width >= 5 && clipped.height >= 5) {
               // Example: a rectangle whose clipped part is 4x30 fails the 5-pixel width test and
               // gets no region, but its figure is still detached below.
               RegionShape region;
               if(type == 2) {
                  // Polygons keep their point array alongside the clipped bounds.
                  region = new RegionShape(figure.toString(), clipped, ((Note)figure).getPoints());
               } else if(type == 3) {
                  // Profile areas use the box's own rectangle, not the clipped bounds, with each
                  // side raised to at least 1 (a 0x7 box becomes 1x7). The box's angle is stored
                  // through setFactor.
                  Rectangle boxBounds;
                  (boxBounds = ((RotatableBox)figure).getRectangle()).width = boxBounds.width < 1 ? 1 : boxBounds.width;
                  boxBounds.height = boxBounds.height < 1 ? 1 : boxBounds.height;
                  (region = new RegionShape(figure.toString(), boxBounds, type)).setFactor(((RotatableBox)figure).getAngle());
               } else {
                  region = new RegionShape(figure.toString(), clipped, type);
               }

               regions.add(region);
            }

            // Every figure leaves the drag layer, whether or not it produced a region.
            dragLayer.detach(figure);
         }

         this.viewer.setRegions(regions);
         this.viewer.getCanvas().repaint();
         this.viewer.getMultiViewPanel().refresh();
         this.viewer.closeAreaEditor();
      }
   }

   /**
    * Replaces the JList contents with an array copied from areas. Later changes to areas show only
    * after the next call.
    */
   private synchronized void refreshList() {
      if(this.areas == null) {
         this.areaList.removeAll();
      } else {
         this.areaList.setListData(this.areas.toArray());
      }

   }

   /**
    * Each region becomes a figure through toDrawing, gets the shared listener and is assigned the
    * drag layer, in the viewer's order. Rebuilding areas from the viewer means figures from an
    * earlier load are not reused.
    */
   private void loadAreas() {
      ArrayList regionList = this.viewer.getRegionList();
      this.areas = new ArrayList(regionList.size());

      for(RegionShape region : (ArrayList<RegionShape>)regionList) {
         Figure figure;
         (figure = region.toDrawing()).addListener(this.areaListener);
         figure.setLayer(this.viewer.getDrawing().getObjectModel().getDragLayer());
         this.areas.add(figure);
      }

   }

   /**
    * Does nothing when there is no drawing. Otherwise it switches the toolbar into drawing mode
    * and clears the canvas selection. It then creates an empty figure of the chosen kind, named
    * with nextNameIndex, adds it to the drawing and sets draw mode so the user can draw it. The
    * figure joins areas only through the listener's onAdded, not here.
    */
   public final synchronized void createShapeFromButton(ActionEvent event) {
      if(this.viewer.getDrawing() != null) {
         this.viewer.getToolBar().setDrawingMode(true);
         ProjectFileHandler canvas;
         (canvas = this.viewer.getDrawing()).getObjectModel().setSelection((List)null);
         Figure figure = null;
         if(event.getSource().equals(this.rectangleButton)) {
            figure = new TextFigure("Rectangle " + this.nextNameIndex(0));
         } else if(event.getSource().equals(this.circleButton)) {
            figure = new Flag("Circle " + this.nextNameIndex(1));
         } else if(event.getSource().equals(this.polylineButton)) {
            figure = new Note("Polygon " + this.nextNameIndex(2));
         } else if(event.getSource().equals(this.profileButton)) {
            figure = new RotatableBox("Profile area " + this.nextNameIndex(3));
         }

         if(figure != null) {
            figure.addListener(this.areaListener);
            canvas.addObject(figure);
            canvas.getObjectModel().setMode(Canvas.DRAW_MODE);
         }
      }

   }

   // Area types: 0 rectangle, 1 circle, 2 polygon, 3 profile area
   private int nextNameIndex(int type) {
      // Counts the existing areas of the given type and adds one. With two polygons already
      // listed, the next name is "Polygon 3"; with none, it is "Polygon 1".
      int count = 1;

      for(int index = 0; index < this.areas.size(); ++index) {
         Labeled area = (Labeled)this.areas.get(index);
         if(area.getOrder() == type) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Asks for confirmation first; answer 0 is YES_OPTION. Each selected figure has the shared
    * listener removed before it leaves areas and the drag layer, so it no longer reports to this
    * dialog.
    */
   public final void deleteSelected() {
      if(!this.warnIfNoSelection("Delete Area")) {
         int answer = JOptionPane.showConfirmDialog(this, "All the selected areas will be deleted  !\n         Do you want to continue ?", "Delete Area", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
         if(answer == 0) {
            DragLayer dragLayer = this.viewer.getDrawing().getObjectModel().getDragLayer();
            ArrayList selected;
            // Walks the selection from the end. The selected list is a separate copy, so removing
            // entries from areas does not disturb the loop.
            int index = (selected = this.getSelectedAreas()).size() - 1;

            while(index >= 0) {
               Figure figure = (Figure)selected.get(index);
               figure.removeListener(this.areaListener);
               this.areas.remove(figure);
               dragLayer.removeElement(figure);
               --index;
            }

            this.refreshList();
         }
      }

   }

   /**
    * Called from AreaListener when a figure is removed from the canvas. Unlike deleteSelected, it
    * does not ask for confirmation or touch the drag layer.
    */
   public final void removeArea(Figure2 figure) {
      ((Figure)figure).removeListener(this.areaListener);
      this.areas.remove(figure);
      this.refreshList();
   }

   /**
    * Needs exactly one selected area. With two or more selected, an error box says so. With none,
    * warnIfNoSelection has already shown its own message.
    */
   public final void renameSelected() {
      ArrayList selected = this.getSelectedAreas();
      if(!this.warnIfNoSelection("Rename Area")) {
         if(selected.size() == 1) {
            try {
               Labeled area = (Labeled)selected.get(0);
               String name;
               // -1 is JOptionPane.PLAIN_MESSAGE, and the field starts with the current name.
               // Cancel (null) or a name of only spaces leaves the area unchanged.
               if((name = (String)JOptionPane.showInputDialog(this, "Rename Area: ", "Rename", -1, null, null, area.getText2())) == null || name.trim().equalsIgnoreCase("")) {
                  return;
               }

               area.setText3(name);
               this.refreshList();
               return;
            } catch (Exception exception) {
               ;
            }
         } else {
            JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Rename Area", 0);
         }
      }

   }

   /**
    * Copies the JList's selected values, in list order, into a new list, so callers may change
    * areas while walking it. When nothing is selected the result is an empty list, not null.
    */
   public final ArrayList getSelectedAreas() {
      ArrayList selected = new ArrayList();
      if(!this.selectionModel.isSelectionEmpty()) {
         Object[] values = this.areaList.getSelectedValues();
         int count = values.length;

         for(int index = 0; index < count; ++index) {
            selected.add(values[index]);
         }

         return selected;
      } else {
         return selected;
      }
   }

   /**
    * Shows an error box and returns true when nothing is selected, so callers go on only when it
    * returns false.
    */
   private boolean warnIfNoSelection(String title) {
      if(this.selectionModel.isSelectionEmpty()) {
         JOptionPane.showMessageDialog(this, "No area is selected !", title, 0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reached through AreaListener.onAdded once a figure lands on the canvas. It clears the canvas
    * selection, turns drawing mode off, appends the figure and selects it in the list. The
    * selection listener is detached around setSelectedValue, so onSelectionChanged does not
    * rearrange the drag layer here. That is why the Rotate button is set by hand.
    */
   public final void addArea(Labeled area) {
      this.viewer.getDrawing().getObjectModel().select((Figure2)null);
      this.viewer.getToolBar().setDrawingMode(false);
      this.areas.add(area);
      this.selectionModel.removeListSelectionListener(this.selectionListener);
      this.refreshList();
      this.areaList.setSelectedValue(area, true);
      this.rotateButton.setEnabled(area instanceof RotatableBox);
      this.selectionModel.addListSelectionListener(this.selectionListener);
   }

   /**
    * Rotate is disabled first and enabled again only for a single RotatableBox. For a non-empty
    * selection, every area is taken off the drag layer and deselected, and then only the selected
    * ones are put back. One goes through DrawingToolPanel.selectGraphic; several go through the
    * object model's selection. An empty selection leaves the layer as it was.
    */
   public final void onSelectionChanged() {
      this.rotateButton.setEnabled(false);
      DragLayer dragLayer = this.viewer.getDrawing().getObjectModel().getDragLayer();
      ArrayList selected;
      int count;
      if((count = (selected = this.getSelectedAreas()).size()) > 0) {
         for(int index = 0; index < this.areas.size(); ++index) {
            Figure2 figure = (Figure2)this.areas.get(index);
            dragLayer.removeElement(figure);
            figure.setSelected(false);
         }

         if(count == 1) {
            Figure2 figure = (Figure2)selected.get(0);
            dragLayer.add(figure);
            DrawingToolPanel.selectGraphic(figure, this.viewer);
            if(figure instanceof RotatableBox) {
               this.rotateButton.setEnabled(true);
            }
         } else {
            for(Figure2 figure : (ArrayList<Figure2>)selected) {
               dragLayer.add(figure);
            }

            this.viewer.getDrawing().getObjectModel().setSelection(selected);
         }
      }

   }

   /**
    * Adds one outline per selected area to the 2D measurement layer, walking the selection from
    * last to first. Each outline is styled with the project's measurement line width, colour and
    * fill preferences. Circles become an Ellipse with the same bounds and polygons a PolylineShape
    * over their points. Profile areas become a PolylineShape through the path's line-to vertices,
    * and every other order a RectangleFigure.
    */
   public final void createDrawing() {
      ArrayList selected = this.getSelectedAreas();
      if(!this.warnIfNoSelection("Export Area")) {
         AbstractOverlayLayer overlay = this.viewer.getDrawing().getObjectModel().getMeasure2dLayer();
         ViewerPreferences preferences = this.viewer.getProjectPreferences();

         for(int index = selected.size() - 1; index >= 0; --index) {
            Labeled area;
            if((area = (Labeled)selected.get(index)).getOrder() == 1) {
               Ellipse ellipse;
               (ellipse = new Ellipse(preferences.getMeasure2dLineWidth(), preferences.getMeasure2dLineColor(), preferences.isMeasure2dFilled())).setBounds(((Flag)area).getBounds2());
               overlay.add((Figure2)ellipse);
            } else if(area.getOrder() == 2) {
               PolylineShape polyline = new PolylineShape(preferences.getMeasure2dLineWidth(), preferences.getMeasure2dLineColor(), preferences.isMeasure2dFilled(), true);
               float[] points = ((Note)area).getPoints();
               // The polyline gets its own array rather than the one returned by getPoints.
               float[] copy = new float[points.length];
               System.arraycopy(points, 0, copy, 0, points.length);
               polyline.setPoints(copy);
               overlay.add((Figure2)polyline);
            } else if(area.getOrder() == 3) {
               PolylineShape polyline = new PolylineShape(preferences.getMeasure2dLineWidth(), preferences.getMeasure2dLineColor(), preferences.isMeasure2dFilled(), true);
               Shape shape;
               List coordinates;
               if((shape = ((RotatableBox)area).getShape2()) != null) {
                  // Collect the line-to vertices of the rotated outline
                  coordinates = new ArrayList();
                  PathIterator iterator = shape.getPathIterator(null);
                  float[] segment = new float[6];

                  while(!iterator.isDone()) {
                     // Only segment type 1, PathIterator.SEG_LINETO, is kept, so the move-to start
                     // and the close segment add nothing. The list is flattened as [x1, y1, x2,
                     // y2, ...].
                     switch(iterator.currentSegment(segment)) {
                     case 1:
                        coordinates.add(Float.valueOf(segment[0]));
                        coordinates.add(Float.valueOf(segment[1]));
                     }

                     iterator.next();
                  }
               } else {
                  coordinates = null;
               }

               // Unboxed into a float array in the same x, y order that setPoints receives.
               float[] points = new float[coordinates.size()];

               for(int pointIndex = 0; pointIndex < points.length; ++pointIndex) {
                  points[pointIndex] = ((Float)coordinates.get(pointIndex)).floatValue();
               }

               polyline.setPoints(points);
               overlay.add((Figure2)polyline);
            } else {
               // Reached by order 0 and by any value other than 1, 2 or 3; the cast expects a
               // TextFigure.
               RectangleFigure rectangle;
               (rectangle = new RectangleFigure(preferences.getMeasure2dLineWidth(), preferences.getMeasure2dLineColor(), preferences.isMeasure2dFilled())).setRect(((TextFigure)area).getBounds2());
               overlay.add((Figure2)rectangle);
            }
         }

      }
   }

   /**
    * Swaps the single selected area with the next one and selects it at its new index; the last
    * row stays put. Example: with [A, B, C] and B selected, areas becomes [A, C, B] and row 2 is
    * selected, which fires onSelectionChanged for B.
    */
   private void moveSelectedDown(ActionEvent event) {
      ArrayList selected;
      if((selected = this.getSelectedAreas()).size() == 1) {
         int position;
         if((position = this.areas.indexOf(selected.get(0))) >= 0 && position < this.areas.size() - 1) {
            Object next = this.areas.set(position + 1, selected.get(0));
            this.areas.set(position, next);
            this.refreshList();
            this.areaList.setSelectedIndex(position + 1);
         }
      } else {
         JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Move Area", 0);
      }

   }

   /**
    * Mirrors moveSelectedDown, with row 0 staying put. Example: [A, B, C] with C selected becomes
    * [A, C, B] with row 1 selected. saveAreas builds the viewer's regions in this order.
    */
   private void moveSelectedUp(ActionEvent event) {
      ArrayList selected;
      if((selected = this.getSelectedAreas()).size() == 1) {
         int position;
         if((position = this.areas.indexOf(selected.get(0))) > 0) {
            Object previous = this.areas.set(position - 1, selected.get(0));
            this.areas.set(position, previous);
            this.refreshList();
            this.areaList.setSelectedIndex(position - 1);
         }
      } else {
         JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Move Area", 0);
      }

   }

   /**
    * Forwards canvas events for Labeled figures to the dialog: onAdded goes to addArea and
    * onRemoved to removeArea. Figures that are not Labeled are ignored.
    */
   final class AreaListener implements ElementListener {
      private AreaEditorDialog dialog;

      AreaListener() {
         this.dialog = AreaEditorDialog.this;
      }

      public final void onAdded(Figure2 figure) {
         if(figure instanceof Labeled) {
            this.dialog.addArea((Labeled)figure);
         }

      }

      /**
       * No list update is needed on change; saveAreas reads each figure's current bounds when it
       * runs.
       */
      public final void onChanged(Figure2 figure) {
      }

      public final void onRemoved(Figure2 figure) {
         if(figure instanceof Labeled) {
            this.dialog.removeArea(figure);
         }

      }
   }
}
