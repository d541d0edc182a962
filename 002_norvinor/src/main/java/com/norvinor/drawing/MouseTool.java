package com.norvinor.drawing;

import java.awt.event.MouseEvent;

/** Handles mouse events for a figure. */
public interface MouseTool {
  /**
   * Mouse callbacks a figure handler receives.
   */
  void onPress(MouseEvent e);

  void onRelease(MouseEvent e);
  
  boolean onClick(MouseEvent e);
}
