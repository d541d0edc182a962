/*
 * Callbacks for when a Figure2 element is added, removed or changed.
 */
package com.norvinor.drawing;

public interface ElementListener {
   public void onAdded(final Figure2 element);
   public void onRemoved(final Figure2 element);
   public void onChanged(Figure2 element);
}
