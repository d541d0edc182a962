/*
 * Popup menu for one ImageViewer whose items act on the viewer's document. They hide the thumbnail
 * through the display panel, move the canvas panel to its origin or center, or open the Thumbnail
 * settings. Each item's listener calls the matching public method, and every method dereferences
 * the viewer given at construction, so that viewer must not be null.
 */
package com.norvinor.mainlib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu with Hide Thumbnail, Move to Origin, Move to Center and Options.
 */
public final class ThumbnailPopupMenu
        extends JPopupMenu
{
    private JMenuItem optionsItem = new JMenuItem();
    private JMenuItem hideThumbnailItem = new JMenuItem();
    private JMenuItem moveToOriginItem = new JMenuItem();
    private JMenuItem moveToCenterItem = new JMenuItem();
    /**
     * Set once in the constructor; every action reaches the document through it.
     */
    private ImageViewer owner = null;

    /**
     * Builds the popup menu for the given viewer.
     * 
     * @param paramViewer
     */
    public ThumbnailPopupMenu(final ImageViewer paramViewer) {
        super();
        this.owner = paramViewer;
        // Any exception during setup is only printed, leaving the menu partly built.
        try {
            // the structure of popup menu is arranged
            final ThumbnailPopupMenu popup = this;

            optionsItem.setText("Options");
            // The Options item opens the Thumbnail settings page rather than showing the thumbnail
            // directly.
            optionsItem.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent evt) {
                    popup.showThumbnail();
                }
            });

            hideThumbnailItem.setText("Hide Thumbnail");
            hideThumbnailItem.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    popup.hideThumbnail();
                }
            });

            moveToOriginItem.setText("Move to Origin");
            moveToOriginItem.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    popup.moveToOrigin();
                }
            });

            moveToCenterItem.setText("Move to Center");
            moveToCenterItem.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    popup.moveToCenter();
                }
            });

            // On-screen order: hide, separator, the two move items, separator, options.
            popup.add(hideThumbnailItem);
            popup.addSeparator();
            popup.add(moveToOriginItem);
            popup.add(moveToCenterItem);
            popup.addSeparator();
            popup.add(optionsItem);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showThumbnail() {
        this.owner.getDocument().showSettings("Thumbnail");
    }

    public final void hideThumbnail() {
        // Only hides; this menu offers no item that shows the thumbnail again.
        this.owner.getDocument().getDisplayPanel().setThumbnailVisible(false);
    }

    public final void moveToCenter() {

        this.owner.getDocument().getCanvasPanel().moveToCenter();
    }

    public final void moveToOrigin() {
        this.owner.getDocument().getCanvasPanel().moveToOrigin();
    }
}
