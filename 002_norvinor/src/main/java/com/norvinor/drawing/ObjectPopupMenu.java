/*
 * Builds a context menu for an ImageViewer's selection, with delete, stacking, lens and thumbnail
 * toggles and a properties entry. updateState enables items according to the current selection and
 * copies the lens and thumbnail states into the check items, so the menu shows the state as of its
 * last call. Each handler reads the selection again from the editor and acts on it, or on the
 * editor's document.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.LensControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ObjectPopupMenu extends JPopupMenu {
   
   /**
    * Supplies both the selection and the document whose lens and thumbnail display the check items
    * switch.
    */
   private ImageViewer editor = null;

	private JMenuItem deleteItem = new JMenuItem();
	private JMenuItem toFrontItem = new JMenuItem();
	private JMenuItem toBackItem = new JMenuItem();
	private JMenuItem propertiesItem = new JMenuItem();
   private JCheckBoxMenuItem showLensItem = new JCheckBoxMenuItem();
   private JCheckBoxMenuItem showThumbnailItem = new JCheckBoxMenuItem();
	
	//Construct the menu
	public ObjectPopupMenu(ImageViewer editor) {
      
      this.editor = editor;
		
      try {
		  this.jbInit();
		}
		catch(Exception e) {e.printStackTrace();}
	}

	//Component initialization
	private void jbInit() {
		
      deleteItem.setText("Delete");

		toFrontItem.setText("To front");
		toFrontItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnBringToFront(e);
			}
		});

		toBackItem.setText("To back");
		toBackItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnSendToBack(e);
			}
		});

		propertiesItem.setText("Properties");
		propertiesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnProperties(e);
			}
		});

		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnDelete(e);
			}
		});
      
      showLensItem.setText("Show Lens");
		showLensItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnShowLens(e);
			}
		});

      showThumbnailItem.setText("Show Tumbnail");
		showThumbnailItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnShowThumbnail(e);
			}
		});

      // Items appear as Delete, the two stacking items, the two toggles and Properties, with each
      // group split by a separator.
      this.add(deleteItem);
      this.addSeparator();
      this.add(toFrontItem);
      this.add(toBackItem);
      this.addSeparator();
      this.add(showLensItem);
      this.add(showThumbnailItem);
      this.addSeparator();
      this.add(propertiesItem);
	}

   public final void updateState() {
      
      // No selection disables everything except the toggles. One selected Figure enables every
      // item. One selected object that is not a Figure enables only Delete and Properties. Two or
      // more selected objects enable only Delete.
      deleteItem.setEnabled(true);
      toFrontItem.setEnabled(false);
		toBackItem.setEnabled(false);
		propertiesItem.setEnabled(false);
      
      List selObjs = editor.getSelection().getSelected();

		if (selObjs.size() == 1) {
         
         if (selObjs.get(0) instanceof Figure) {

            toFrontItem.setEnabled(true);
            toBackItem.setEnabled(true);
         }

         propertiesItem.setEnabled(true);

      } else if (selObjs.size() == 0)
         deleteItem.setEnabled(false);
      
      LensControlPanel lensControlPanel = editor.getDocument().getLensPanel();

      // The check marks are copied from the document on each call, so toggles changed elsewhere
      // show up the next time the menu is updated.
      showLensItem.setSelected(lensControlPanel.isLensShown());
      showThumbnailItem.setSelected(editor.getDocument().getDisplayPanel().isThumbnailVisible());
   }

	final void OnDelete(ActionEvent e) {

		editor.getSelection().deleteSelected();
	}

	final void OnBringToFront(ActionEvent e) {

      List selObjs = editor.getSelection().getSelected();

		// The size check repeats the gating done in updateState, so an empty or multiple selection
		// is ignored. The single object is cast to Figure2 and moved by its own layer.
		if (selObjs.size() != 1) return;
		
		// Get selected figure
		Figure2 figure = (Figure2)selObjs.get(0);

		// Reorder figure
		figure.getLayer().bringToFront(figure);
	}

	final void OnSendToBack(ActionEvent e) {

      List selObjs = editor.getSelection().getSelected();

		if (selObjs.size() != 1) return;
		
		// Get selected figure
		Figure2 figure = (Figure2)selObjs.get(0);

		// Reorder figure
		figure.getLayer().sendToBack(figure);
	}

	final void OnProperties(ActionEvent e) {

		// Get selected figure

      List selObjs = editor.getSelection().getSelected();
      
		if (selObjs.size() != 1) return;
		
		// Refresh
		Figure2 figure = (Figure2)selObjs.get(0);

		// Re-checks for a single selection and then asks the figure to refresh itself.
		figure.refresh();
	}
   
   final void OnShowLens(ActionEvent e) {
      
      // The item's check state has already toggled when the action fires, so it is passed on as
      // the new setting.
      editor.getDocument().setLensEnabled(showLensItem.isSelected());
   }
   
   final void OnShowThumbnail(ActionEvent e) {
      
      editor.getDocument().getDisplayPanel().setThumbnailVisible(showThumbnailItem.isSelected());
   }

}
