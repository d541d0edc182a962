package com.norvinor.mainlib.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Utility methods to position Swing components (typically JFrames,
 * JInternalFrames and JDialogs).
 */
public abstract class WindowPositioner {
    /**
     * Prevent instantiation
     */
    private WindowPositioner() {
    }
    
    /**
     * Centers the component in the given rectangle, then clamps it to the primary screen size so
     * that its top-left corner is never negative. For example, a 400-wide window in an 800-wide
     * rectangle at x=100 gets nX = 100 + 200 = 300.
     */
    private static void centerInRect(Component component, int rectZeroX, int rectZeroY, int rectWidth, int rectHeight) {
        int windowW     = component.getSize().width;
        int windowH     = component.getSize().height;
        int nX          = 0;
        int nY          = 0;
            
        nX = rectZeroX + (rectWidth - windowW)/2;
        nY = rectZeroY + (rectHeight - windowH)/2;
        
    	Dimension    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	// The far edges are pulled back first and the zero clamps are applied last, so a window
    	// larger than the screen ends up at 0 rather than at a negative offset.
    	if(nX + windowW >= screenSize.width)
    	    nX = screenSize.width - windowW;
    	if(nY + windowH >= screenSize.height)
    	    nY = screenSize.height - windowH;
        if(nX < 0)
            nX = 0;
        if(nY < 0)
            nY = 0;

        component.setLocation(nX, nY);
    }
    
  /**
   * Offsets a component to a position by calculating the window's preferred
   * size and ensuring the component is fully visible on the screen
   * containing that position.
   * <p>
   * If the location is null, the component is centered on the screen.
   *
   * @param   component     Component to display and position.
   * @param   relocatePoint Location to display window at. If null, window
   *   is centered on the screen.
   */
    public static void setLocationClamped(Component component, Point relocatePoint) {
        if(component == null)
            return;
        
        if(relocatePoint == null) {
            centerOnScreen(component);
            return;
        }

        Toolkit             defToolkit      = Toolkit.getDefaultToolkit();
        GraphicsEnvironment myEnvironment   = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[]    myDevices       = myEnvironment.getScreenDevices();
        Rectangle           screenBounds    = null;
        GraphicsConfiguration curConfig     = null;
        
        // 1/ Try to resolve the bounding box of relocate point screen
        //     (that can be a second or third screen, with a different offset)
        // 2/ Take screen bounds, and note that bounds.x can be non-zero for multiscreens
        for(int i=0; i < myDevices.length; i++)
            if((myDevices[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
                && (myDevices[i].getDefaultConfiguration().getBounds().contains(relocatePoint))) {
                curConfig = myDevices[i].getDefaultConfiguration();
                break;
            }
        Insets       bounds = null;
        if(curConfig != null) {
            bounds = defToolkit.getScreenInsets(curConfig);
            screenBounds = curConfig.getBounds();
        }
        else {
            bounds = new Insets(0,0, 0, 0);
            screenBounds = new Rectangle(defToolkit.getScreenSize());
        }
        
        // Insets such as a taskbar shrink the usable area. The bounds origin is kept, because
        // secondary screens can start at a non-zero x or y.
        int         screenW     = screenBounds.width - Math.abs(bounds.left + bounds.right);
    	int         screenH     = screenBounds.height - Math.abs(bounds.top + bounds.bottom);
        Dimension   windowSize  = component.getPreferredSize();
        
    	// The extra 2 pixels leave a small gap before the right or bottom edge. Note that
    	// relocatePoint is changed in place, so the caller's Point is modified.
    	if(relocatePoint.x + windowSize.width > screenBounds.x+screenW)
    	    relocatePoint.x = screenBounds.x + screenW - (windowSize.width+2);
    	if(relocatePoint.y + windowSize.height > screenBounds.y+screenH)
    	    relocatePoint.y = screenBounds.y + screenH - (windowSize.height+2);
      // The lower bounds are checked after the upper ones, so a window wider than the screen is
      // aligned to the screen's left or top edge.
      if(relocatePoint.x < screenBounds.x)
    		relocatePoint.x = screenBounds.x;
      if(relocatePoint.y < screenBounds.y)
    		relocatePoint.y = screenBounds.y;
            
    	component.setLocation(relocatePoint);
    }

    /**
     * Centers a form or dialog on the destination component.
     * <p>
     * If the destination component is null, the component is centered
     * on its parent Frame or Dialog if present, or on the screen.
     * The resulting location is kept within the screen.
     *
     * @param   component     Component to display and position.
     * @param   relocateTo    Component to center the child window on.
     */
    public static void centerOn(Component component, Component relocateTo) {
        if(relocateTo == null) {
 			// Walks up the parent chain to the nearest Frame or Dialog. The cast to Window holds
 			// because both of those types are Windows.
 			Container		globalParent = component != null ? component.getParent() : null;
 			while((!(globalParent instanceof java.awt.Frame) && !(globalParent instanceof java.awt.Dialog))
 			        && (globalParent != null)) {
 				globalParent = globalParent.getParent();
 			}
    		Window		parentWin = (Window)globalParent;
            if(parentWin != null) {
                centerOn(component, parentWin);
                return;
            }
            else {
                centerOnScreen(component);
                return;
            }
        }
        
        // getLocation is relative to the parent of relocateTo, so this matches screen position
        // only when relocateTo is a top-level window.
        Point       parentPosition  = relocateTo.getLocation();
        Dimension   parentSize      = relocateTo.getSize();
        centerInRect(component, parentPosition.x, parentPosition.y, parentSize.width, parentSize.height);
    }
        
    /**
     * Centers a form or dialog on the absolute center of the screen.
     *
     * @param   component     Component to display and position.
     */
    public static void centerOnScreen(Component component) {
        Dimension   parentSize  = Toolkit.getDefaultToolkit().getScreenSize();
        centerInRect(component, 0, 0, parentSize.width, parentSize.height);
    }
    
    /**
     * Returns the screen size.
     */
    public static Dimension getScreenSize2() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

}
