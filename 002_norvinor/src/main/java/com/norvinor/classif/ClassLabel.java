package com.norvinor.classif;

import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A named class label with a display color, an id, an optional note
 * and a visibility flag.
 * 
 */
public final class ClassLabel implements Serializable {

    private static final long serialVersionUID = -8930415222556840367L;
    /**
     * Shared by all instances and never decremented, so ids keep rising after labels are dropped
     * unless setCount resets them.
     */
    private static int count = 0;     //count number of instances of this class
    private String name = null; //label
    private Color color;
    private final int id;
    private String note = null;
    private boolean hidden = false;

    public ClassLabel() {
        // The counter is bumped before use, so ids and default names start at 1.
        count++;
        name =  new String("Class " + count );
        id = count;
        // The first 36 labels take fixed colors from the tables below, indexed by count - 1.
        if (count < 37) {
            int[] red = {255, 0, 255, 0, 255, 128, 64, 255, 0, 128, 236, 189, 250, 154, 221, 255, 128, 255,
                0, 128, 228, 131, 189, 0, 36, 66, 40, 132, 156, 135, 98, 194, 217, 251, 255, 0};

            int[] green = {3, 255, 245, 0, 0, 0, 128, 128, 0, 0, 83, 228, 202, 172, 160, 128, 128, 200,
                187, 88, 93, 209, 89, 255, 137, 114, 202, 106, 235, 85, 216, 226, 182, 247, 195, 173};

            int[] blue = {0, 0, 55, 255, 255, 0, 64, 0, 128, 128, 153, 170, 87, 216, 246, 128, 64, 188,
                236, 189, 39, 96, 212, 255, 176, 215, 204, 221, 255, 70, 182, 84, 172, 176, 142, 95};

            color = new Color(red[count - 1], green[count - 1], blue[count - 1]);

        } else {
            // Past 36 labels the hue is a random angle; the three channels are cosines 120 degrees
            // apart, giving 0..256.
            double ang = (Math.random() * 2 * Math.PI);

            // At ang = 0 red is 128 * 2 = 256, outside the 0..255 range Color accepts, so this can
            // throw.
            color = new Color(new Double(128 * (1 + Math.cos(ang))).intValue(),
                    new Double(128 * (1 + Math.cos(ang + 2 * Math.PI / 3))).intValue(),
                    new Double(128 * (1 + Math.cos(ang + -2 * Math.PI / 3))).intValue());
        }
    }
    
    /**
     * @param name
     * @param color
     */
    public ClassLabel( String name , Color color){
        // Shares the id counter with the default constructor, so ids stay unique across both.
        count ++;
        this.name=name;
        this.id = count;
        this.color = color;
        this.note = null;
    }
    
    /**
     * @return current value of the instance counter, also used as id of the latest class
     */
    public static int getCount(){
        return count;
    }

    public final Color getColor() {
        return color;
    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }

    public final boolean isSameAs(ClassLabel c) {
        // Compares name and color only; the id and note are ignored. Throws if c is null.
        if (name.equals(c.name) && color.equals(c.color)) {
            return true;
        } else {
            return false;
        }
    }

    public final void setName(String name) {
        this.name = name;

    }

    public final int getId() {
        return id;
    }
    
    /**
     * 
     * @param count
     */
    public static void setCount(int count) {
        // Sets the base for the next id; the next label created gets count + 1.
        ClassLabel.count = count;
    }

    public final String getNote() {
        return note;
    }

    public final boolean isVisible() {
        if (hidden) {
            return false;
        }
        return true;
    }

    public final void setNote(String n) {
        this.note = n;
    }

    public final void setVisible(boolean visible) {
        hidden = !visible;
    }
    
    /**
     * maps the id of every class of the given measure type that is checked in the display panel to its name
     * @param mType measure type selecting the list of classes
     * @param app
     * @return table of class id to class name
     */
    public static Hashtable buildIdMap(int mType, ProjectFrame app) {
    	ArrayList cList;
    	// The measure type selects which project list of labels is used; any unlisted type falls
    	// back to the marker classes.
    	if (mType == MeasureType.OBJECTEXTRACT.getCode()){
    		cList = app.getSecondaryMarkers();
    	}else if (mType == MeasureType.POINTCOUNT.getCode()){
    		cList = app.getPointClasses();
    	}else{
    		cList = app.getMarkerClasses();
    	}
    	ImageViewPanel ivp = app.getDisplayPanel();
        Hashtable l;
        l = new Hashtable(cList.size());
        for (int i = 0; i < cList.size(); i++) {
        	ClassLabel cc = (ClassLabel)cList.get(i);
            // Only labels checked in the display panel for this measure type are kept, so the map
            // can be empty.
            if (ivp.isItemChecked(mType, cc.id)) {
                l.put(new Integer(cc.id), cc.name);
            }
        }
        return l;
    }
}
