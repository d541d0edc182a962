/*
 * Keeps one MeasurementList per entry of descriptorNames, in that order: Feret diameters, context,
 * texture. Also keeps a combo box listing the MeasureIndex names followed by the text of every
 * list item. startProcessing hands the drawn objects to a DescriptorThread, which reads the lists
 * through the enclosing panel and computes each requested descriptor kind in turn, reporting
 * through its status bar. The array indices 0, 1 and 2 tie each list to its computation, so the
 * order of descriptorNames must match doProcessing.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.ContextDialog;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.measure.MeasureIndex;
import com.norvinor.measure.MeasurementList;
import com.norvinor.measure.TextureMeasurePanel;
import com.norvinor.segmentation.ContextDescriptor;
import com.norvinor.segmentation.ImageSettings;

import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.JComboBox;

/**
 * Additional features computation options
 */
public final class DescriptorPanel {
	public final static String[] descriptorNames = {
			"Feret diameters (Additional)",
			"Context (Additional)", 
			"Texture (Additional)"
	};
	
	private JComboBox descriptorCombo = new JComboBox(MeasureIndex.names);
	/**
	 * Sized from descriptorNames and filled in the constructor, so every slot holds a list.
	 */
	private MeasurementList [] descriptorItems = new MeasurementList[descriptorNames.length];

	public DescriptorPanel() {
		for (int i = 0; i < descriptorItems.length; i++) {
			descriptorItems[i] = new MeasurementList(this);
		}
		descriptorCombo.setFont(AppFonts.getFont11());
		
		SwingUtils.setPreferredWidth(descriptorCombo, 185);
	}
	
	public final JComboBox getCombo() {
		// Every item listener is removed before the combo is handed out, so listeners attached by
		// an earlier caller stop firing.
		ItemListener[] listeners = descriptorCombo.getItemListeners();
        for (int i = 0; i < listeners.length; i++) {
            descriptorCombo.removeItemListener(listeners[i]);
        }        
        return descriptorCombo;
	}
	
	public final MeasurementList [] getItems() {
		return descriptorItems;
	}
	
	public final MeasurementList getItem(int index) {
		// Out-of-range indices give null, e.g. getItem(3) or getItem(-1).
		return (index >= 0 && index < descriptorNames.length) ? 
				descriptorItems[index] :
					null;
	}
	
	public final int getSelectedCount() {
		int count = 0;
        for (int i = 0; i < descriptorItems.length; i++) {
        	// Only lists reported visible count here; getTotalCount counts all of them.
        	if (descriptorItems[i].isVisible()) {
        		count += descriptorItems[i].size(); 
        	}
        }        
        return count;
	}
	
	public final int getTotalCount() {
		int count = 0;
		for (int i = 0; i < descriptorItems.length; i++) {
			count += descriptorItems[i].size(); 
		}
		return count;
	}
	
	public final void refreshCombo() {
		// The combo is refilled with the base names, then each list item's toString is appended in
		// list order.
		ComboBoxUtils.fill(descriptorCombo, MeasureIndex.names);        
        for (int i = 0; i < descriptorItems.length; i++) {
      	  ArrayList resultItems = descriptorItems[i].getItems();
  		  for (int j = 0; j < resultItems.size(); j++) {
  			descriptorCombo.addItem(resultItems.get(j).toString()); 
  		  }
        }	
	}
	
	public final boolean hasAnyEntries() {
        for (int i = 0; i < descriptorItems.length; i++) {
    	  if (descriptorItems[i].getItems().size() > 0) {
    		  return true;
    	  }
        }	
        return false;
	}

    public final synchronized void startProcessing(ArrayList<DrawnObject> drawnObjects, ProjectFrame progressDialog) {
       DescriptorThread d = new DescriptorThread(drawnObjects, progressDialog);
       d.start();
    }
    
    // ====================================================
    //  Multi-threaded computing of additional descriptors
    // ====================================================
    
    private final class DescriptorThread extends JmvThread {        
		private ArrayList<DrawnObject> images;
		private ProjectFrame progressDialog;
		private DescriptorPanel owner = DescriptorPanel.this;
    	
    	public DescriptorThread(ArrayList<DrawnObject> images, ProjectFrame progressDialog) {
    		super("Computing additional descriptors...", true, false);
    		this.images = images;
    		this.progressDialog = progressDialog;
    	}

    	@Override
    	public final void doProcessing() {
    		// Feret diameters take the list's data as an Integer patch size and run once over all
    		// objects, not once per list item.
    		if (owner.descriptorItems[0].size() > 0) {
    			getStatusBar().setMessage(
    					"Please wait... computing Feret diameters  ");
    			int patchsize = (Integer)owner.descriptorItems[0].getData();
    			for (int i = 0; i < images.size(); i++) {
    				FeatureExtractor.computeFeretDiameters(images.get(i), patchsize);
    				// Progress is the share of objects already done: 10 objects give 0, 10 … 90,
    				// so it stays below 100 inside this loop. An empty list skips the loop, so
    				// there is no division by zero.
    				getStatusBar().setProgress(i * 100 / images.size());
    			}
    		}

    		// Each context descriptor loads its own image and passes its index i to
    		// computeContext; a null image is skipped.
    		for (int i = 0; i < owner.descriptorItems[1].size(); i++) {
    			ContextDescriptor desc = (ContextDescriptor)owner.descriptorItems[1].getItems().get(i);
    			getStatusBar().setMessage(
    					"Please wait... computing " + desc.toString() + "  ");
    			PlanarImage im = ContextDialog.loadImage(desc.getImagePath(), progressDialog);
    			if (im != null) {
    				ContextDialog.computeContext(im, images, progressDialog, 
    						desc.getWindowSize(), desc.getMode(), i, this);
    				// prepare for GC
    				im.dispose();
    			}
    		}

    		// Texture descriptors take their ImageSettings from the list's data and use the image
    		// those settings hold.
    		if (owner.descriptorItems[2].size() > 0) {
    			ImageSettings settings = (ImageSettings)owner.descriptorItems[2].getData();
    			getStatusBar().setMessage("Please wait... computing texture descriptors");
    			TextureMeasurePanel.computeTextures(settings, settings.getImage(), 
    					images, this);
    		}
    	}
    }
 
}
