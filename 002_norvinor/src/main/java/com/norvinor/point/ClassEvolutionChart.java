/*
 * Draws a stacked column chart of how class proportions change as points are counted, reading the
 * point markers and class labels from the application's project on every repaint. paint first
 * sorts the point layer's children by margin through sortByPosition. For each point whose class is
 * checked in the display panel, it then draws a one-pixel column whose colored segments show each
 * class's share of all points counted so far. A pixel axis with ticks sits below the columns, and
 * the component widens itself when there are more points than pixels so that a surrounding scroll
 * pane can scroll.
 */
package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.PointMarker;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.PointCountPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;

public final class ClassEvolutionChart extends JComponent {
    private PointCountPanel app;

    public ClassEvolutionChart(PointCountPanel application) {
        this.app = application;
        // 90 pixels tall: paint uses getHeight() - 20 for the columns, leaving 20 pixels below for
        // the axis ticks and labels.
        setPreferredSize(new Dimension(100, 90));
    }

    @Override
    public final void paint(Graphics g) {
        List points = this.app.getProject().getDrawing().getObjectModel().getPointLayer().getChildren();
        // Each counted point takes one pixel column, so 300 points in a 100-pixel-wide view set
        // the preferred width to 320, and revalidate lets the parent layout grow the component.
        if (points.size() > getWidth()) {
            setPreferredSize(new Dimension(points.size() + 20, 90));
            revalidate();
        }
        sortByPosition(points);
        ArrayList classes = this.app.getProject().getPointClasses();
        ImageViewPanel displayPanel = this.app.getProject().getDisplayPanel();
        // Maps a class id to its index in cColor and cCount, so the column segments are stacked in
        // the project's class order.
        Hashtable classesHash = new Hashtable();
        Color[] cColor = new Color[classes.size()];
        int[] cCount = new int[classes.size()];
        int pos = 0;
        int height = getHeight() - 20;
        int width = getWidth();
        g.setColor(Color.lightGray);
        g.fillRect(0, 0, width, getHeight());
        for (int i = 0; i < classes.size(); i++) {
            ClassLabel info = (ClassLabel) classes.get(i);
            int id = info.getId();
            cColor[i] = info.getColor();
            cCount[i] = 0;
            classesHash.put(new Integer(id), new Integer(i));
        }
        for (int i2 = 0; i2 < points.size(); i2++) {
            PointMarker pm = (PointMarker) points.get(i2);
            int classId = pm.getIndex();
            if (displayPanel.isPointCountChecked(classId)) {
                // Starting out of range makes a point whose class id is not in the hash skip
                // drawing: get returns null, intValue throws, and the empty catch keeps this
                // default.
                int classPos = cCount.length + 1;
                try {
                    classPos = ((Integer) classesHash.get(new Integer(classId))).intValue();
                } catch (Exception e) {
                }
                if (classPos < cCount.length) {
                    cCount[classPos] = cCount[classPos] + 1;
                    int sum = 0;
                    for (int i3 = 0; i3 < cCount.length; i3++) {
                        sum += cCount[i3];
                    }
                    // one vertical line per point, stacked by the running share of each class
                    float cumul = 0;
                    for (int i4 = 0; i4 < cCount.length; i4++) {
                        if (cCount[i4] != 0) {
                            // For example, with counts A=2 and B=1 and a height of 70, A spans 0
                            // to about 46.7 and B spans 46.7 to 70; the counts cover only points
                            // seen so far, so each column is a running share.
                            float size = ((float) cCount[i4] / sum) * height;
                            g.setColor(cColor[i4]);
                            g.drawLine(pos, (int) cumul, pos, (int) (cumul + size));
                            cumul += size;
                        }
                    }
                    // pos advances only for drawn points, so unchecked or unknown classes leave no
                    // gap between columns.
                    pos++;
                }
            }
        }
        g.setColor(Color.black);
        g.drawLine(0, height, width, height);
        // Major ticks and numeric labels come every 50 pixels; each label is shifted 10 pixels
        // left and clamped at 0 so that the first one stays visible.
        for (int i5 = 0; i5 < width; i5 += 50) {
            g.drawLine(i5, height, i5, height + 5);
            int px = i5 - 10;
            if (px < 0) {
                px = 0;
            }
            g.drawString(new StringBuilder().append(i5).toString(), px, getHeight() - 2);
        }
        for (int i6 = 0; i6 < width; i6 += 10) {
            g.drawLine(i6, height, i6, height + 3);
        }
    }

    /**
     * Sorts the given list in place; it does nothing for a null, empty or one-element list, or
     * when the first element is not a PointMarker, because the comparator casts every element.
     */
    public static void sortByPosition(List points) {
        if (points != null && points.size() > 1 && (points.get(0) instanceof PointMarker)) {
            Collections.sort(points, new PointOrderComparator());
        }
    }
}
