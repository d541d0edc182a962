package com.norvinor.mainlib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Popup menu of a zoom view, a view of the MultiViewPanel or the lens: the image it shows, its
 * drawings and its zoom lock.
 */
public final class ZoomPanelPopup extends JPopupMenu {
	/**
	 * Exactly one of view and lens is set, depending on the constructor. Every handler tests view
	 * for null to choose between them, and lensImages is set only together with lens.
	 */
	private ZoomPanel view;
	private LensControlPanel lens;
	private JComboBox lensImages;
	private JMenu imageMenu = new JMenu("Image");
	private JCheckBoxMenuItem drawingsItem = new JCheckBoxMenuItem("Show Drawings");
	private JCheckBoxMenuItem syncItem = new JCheckBoxMenuItem("Synchronize");

	public ZoomPanelPopup(ZoomPanel view) {
		this.view = view;
		init();
	}

	/** The popup of the lens of the viewer. */
	public ZoomPanelPopup(ImageViewer viewer) {
		this.lens = viewer.getDocument().getLensPanel();
		this.lensImages = viewer.getDocument().getViewerPanel().getAuxImageCombo();
		init();
	}

	private void init() {
		drawingsItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				if (view != null) {
					view.setOverlayVisible(drawingsItem.isSelected());
				} else {
					lens.setShowDrawings(drawingsItem.isSelected());
				}
			}
		});
		syncItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				if (view != null) {
					view.setZoomLocked(syncItem.isSelected());
				} else {
					lens.setSynchronized(syncItem.isSelected());
				}
			}
		});
		add(imageMenu);
		addSeparator();
		add(drawingsItem);
		add(syncItem);
	}

	/** Takes the image list and the check marks from the view before the menu is shown. */
	public final void updateItems() {
		// Rebuilt at each showing, so images added or removed since the last one are listed.
		imageMenu.removeAll();
		// A view lists its owner's images. The lens lists the viewer's auxiliary images, and the
		// selection of that combo is the lens image.
		final JComboBox images = (view != null) ? view.getOwner().getImageCombo() : lensImages;
		// The check mark compares by identity, so shown must be the very ImageEntry object held by
		// the combo.
		Object shown = (view != null) ? view.getImage() : images.getSelectedItem();
		for (int i = 0; i < images.getItemCount(); i++) {
			// Every combo item is expected to be an ImageEntry.
			final ImageEntry entry = (ImageEntry) images.getItemAt(i);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(entry.toString(), entry == shown);
			item.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					if (view != null) {
						view.setImage(entry);
					} else {
						images.setSelectedItem(entry);
					}
				}
			});
			imageMenu.add(item);
		}
		drawingsItem.setSelected((view != null) ? view.isOverlayVisible() : lens.isShowDrawings());
		syncItem.setSelected((view != null) ? view.isZoomLocked() : lens.isSynchronized());
	}
}
