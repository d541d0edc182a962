/*
 * Paints the tabs of a JTabbedPane using each tab's own background color, and fills the selected
 * tab with the highlight color given to the constructor. It also reports a content border inset of
 * 1 pixel at the top and 0 on the other sides.
 */
package com.norvinor.mainlib;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * JTabbedPane UI that assigns the JTabbedPane its user-defined background color.
 */
public final class ColoredTabbedPaneUI extends BasicTabbedPaneUI {

	/** Highlighted tab */
	private Color highlight = UIManager.getColor( "TabbedPane.lightHighlight" );

	/** Spacing */
	private Insets contentInsets = new Insets( 1, 0, 0 ,0 );

	/** Constructor */
	public ColoredTabbedPaneUI( Color hightlight ) {
		
		// Replaces the UIManager default read in the field initializer.
		this.highlight = hightlight;
	}

	/** Get content border insets. */
	@Override
	protected final Insets getContentBorderInsets( int tabPlacement ) {

		return contentInsets;
	}

	/**
	 * Paints a rectangle in tabPane.
	 */
	@Override
	protected final void paintTabBackground( Graphics g, int tabPlacement, int tabIndex, 
											 int x, int y, int w, int h, boolean isSelected ) {
		// The selected tab's fill is then overridden by the highlight color.
		g.setColor(tabPane.getBackgroundAt(tabIndex));
		
		if ( isSelected ) g.setColor(highlight);

		// Fill 
		switch ( tabPlacement ) {
			// The rectangle is inset differently per placement so the fill stays inside the tab's
			// border lines.
			case LEFT 	: g.fillRect( x+1, y+1, w-2, h-3 ); break;
			case RIGHT  : g.fillRect( x,   y+1, w-2, h-3 ); break;
			case BOTTOM : g.fillRect( x+1, y,   w-3, h-1 ); break;
			default     : g.fillRect( x+1, y+1, w-3, h-1 ); break;
		}
	}
}
