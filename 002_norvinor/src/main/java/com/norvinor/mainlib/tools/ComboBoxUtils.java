/*
 * Swing combo box helpers. Each fill overload first clears the box with removeAllItems and then
 * adds entries in order. The entries come from an array, a leading item followed by an array, a
 * List, or the list returned by MeasureType.getSelectable().
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.MeasureType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public final class ComboBoxUtils {

  public static void fill(JComboBox box, Object[] items) {
    box.removeAllItems();
    for (int i = 0; i < items.length; i++) {
      box.addItem(items[i]);
    }
  }

  public static void fill(JComboBox box) {
    box.removeAllItems();
    ArrayList selectable = MeasureType.getSelectable();
    for (int i = 0; i < selectable.size(); i++) {
      box.addItem(selectable.get(i));
    }
  }

  /**
   * The first item lands at index 0, ahead of the array entries. A null items array throws only
   * after the box has already been emptied.
   */
  public static void fill(JComboBox box, Object first, Object[] items) {
    box.removeAllItems();
    box.addItem(first);
    for (int i = 0; i < items.length; i++) {
      box.addItem(items[i]);
    }
  }

  public static void fill(JComboBox box, List list) {
    box.removeAllItems();
    for (int i = 0; i < list.size(); i++) {
      box.addItem(list.get(i));
    }
  }

}
