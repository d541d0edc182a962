/*
 * Keeps a set of ZoomPanel views in viewsPanel, lays them out in a single row or column and hands
 * that grid to the owner frame as a side panel, with a toolbar and control panel to create,
 * resize, configure and close them. The edit-view combo selects either "All" (index 0) or one
 * view: selectedView is null for "All", and the sync, drawings, image and zoom controls then act
 * on every view, otherwise only on that view. While updatingUi is true the controls are being
 * filled from view state, so their listeners must not write back. hasViews is set when views are
 * created or restored; the last removal clears it, sets the canvas multi-view mode to 0 and clears
 * the side panel.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.ViewerPreferences;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Multiviews panel.
 *
 */
public final class MultiViewPanel extends JScrollPane {

	/**
	 * Supplies the viewer's image combo, the canvas whose multi-view mode is switched, the
	 * preferences and the side-panel slot that shows viewsPanel.
	 */
	private ProjectFrame owner = null;
	/**
	 * Null means "All": control changes are applied to every view in viewsPanel.
	 */
	private ZoomPanel selectedView = null;
	/**
	 * Guards every bulk operation on views; components in viewsPanel are cast to ZoomPanel
	 * throughout.
	 */
	private boolean hasViews = false;

	/**
	 * Set around programmatic control updates so the image, sync, drawings and zoom handlers skip
	 * pushing values back to the views.
	 */
	private boolean updatingUi = false;

	private JPanel controlPanel = new JPanel();
	private JSlider zoomSlider = new JSlider();
	private JCheckBox syncCheckBox = new JCheckBox();
	private JLabel imageLabel = new JLabel();
	/**
	 * Replaced in the constructor by the viewer panel's top source combo, so this combo and the
	 * viewer share one component.
	 */
	private JComboBox imageCombo = new JComboBox();
	private JCheckBox drawingsCheckBox = new JCheckBox();
	private JSpinner sizeSpinner = new JSpinner();
	/**
	 * Its title is rewritten by zoomListener on every slider change.
	 */
	private TitledBorder zoomBorder = new TitledBorder("Zoom : 100%");

	/**
	 * Only SELECTED events are handled, so the DESELECTED event that accompanies a change does not
	 * reapply the image twice.
	 */
	private ItemListener imageListener = new ItemListener() {

		public final void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				onImageSelected();
			}
		}
	};

	/**
	 * Switches the edit target; for "All" it shows a checkbox as ticked only if every view agrees,
	 * then resolves selectedView in updateSelection.
	 */
	private ItemListener viewListener = new ItemListener() {

		public final void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				int num = viewCombo.getSelectedIndex();
				String txt = "";
				if (num == 0) {
					txt = " All views ";

					// refresh ui
					updatingUi = true;

					selectedView = null;

					// Both start true and drop to false as soon as one view is unlocked or hides
					// its drawings; with no views both stay ticked.
					boolean z = true;
					boolean drawn = true;
					for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
						ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
						if (!p.isZoomLocked()) {
							z = false;
						}
						if (!p.isOverlayVisible()) {
							drawn = false;
						}
					}

					syncCheckBox.setSelected(z);
					drawingsCheckBox.setSelected(drawn);
					// The slider is usable for "All" only when at least one view is not
					// zoom-locked.
					zoomSlider.setEnabled(!z);
					updatingUi = false;

				} else {
					// Index 2, for example, gives the title " View 2 ".
					txt = new StringBuilder(" View ").append(num).append(" ").toString();
				}

				viewBorder.setTitle(txt);

				controlPanel.repaint();

				// Called last so selectedView is resolved and, for a single view, its settings are
				// copied into the controls.
				updateSelection();

			}
		}
	};

	/**
	 * Pushes the slider level to the target views unless a refresh is in progress, then always
	 * rebuilds the border title from the selected view's scale, or the first view's for "All".
	 */
	private ChangeListener zoomListener = new ChangeListener() {

		public final void stateChanged(ChangeEvent e) {
			int s = zoomSlider.getValue();
			if (hasViews && (!updatingUi)) {
				if (selectedView == null) {
					for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
						((ZoomPanel) viewsPanel.getComponent(i)).setZoomLevel(s);
					}
				} else {
					selectedView.setZoomLevel(s);
				}
			}
			// Stays 0 when there are no views, so the title then shows a zero percentage.
			double scale = 0;
			if (selectedView == null) {
				if (viewsPanel.getComponentCount() > 0) {
					scale = ((ZoomPanel) viewsPanel.getComponent(0)).getScale();
				}
			} else {
				scale = selectedView.getScale();
			}

			// The scale is shown as a percentage, so a scale of 1.5 is formatted from 150.0.
			zoomBorder.setTitle(new StringBuilder("Zoom : ").append(NumberFormats.formatPlain(scale * 100.0)).append("% ").toString());

			zoomSlider.repaint();
		}
	};

	/**
	 * Resizes every view to a square of the spinner's size and revalidates so the grid lays them
	 * out again.
	 */
	private ChangeListener sizeListener = new ChangeListener() {

		public final void stateChanged(ChangeEvent e) {
			int n = viewsPanel.getComponentCount();
			if (n > 0) {
				int s = getViewSize();
				for (int i = 0; i < n; i++) {
					ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
					p.setPreferredSize(new Dimension(s, s));
				}
				viewsPanel.revalidate();
				viewsPanel.repaint();
			}
		}
	};

	private GridBagLayout controlLayout = new GridBagLayout();
	private Component spacer = Box.createVerticalStrut(8);
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel toolbar = new JPanel();
	private GridBagLayout toolbarLayout = new GridBagLayout();
	private TitledBorder viewBorder = new TitledBorder("");
	private JLabel editViewLabel = new JLabel();
	/**
	 * Index 0 is "All"; index i addresses the view at component position i - 1.
	 */
	private JComboBox viewCombo = new JComboBox(new String[]{"All"});
	private JLabel sizeLabel = new JLabel();
	private JPanel viewsPanel = new JPanel();
	private JCheckBox verticalCheckBox = new JCheckBox();
	private GridLayout viewsLayout = new GridLayout();
	private JButton newViewButton = new JButton();
	private JButton closeButton = new JButton();

	/**
	 * Creates a new multiviews panel.
	 */
	public MultiViewPanel(ProjectFrame owner) {
		super();

		this.owner = owner;
		// The instance created at the field is discarded; the listener is registered on the shared
		// combo before jbInit places it in the control panel.
		imageCombo = owner.getViewerPanel().getTopSourceCombo();
		imageCombo.addItemListener(imageListener);
		try {
			// A failure is only printed, leaving the panel partly built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		owner = null;

		selectedView = null;
		imageCombo = null;

		super.finalize();
	}

	private void jbInit() throws Exception {

		viewBorder = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "All View ");
		controlPanel.setLayout(controlLayout);
		zoomSlider.setBorder(zoomBorder);
		syncCheckBox.setText("Synchronize");
		syncCheckBox.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				boolean z = syncCheckBox.isSelected();
				zoomSlider.setEnabled(!z);
				if (hasViews && !updatingUi) {
					if (selectedView == null) {
						for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
							((ZoomPanel) viewsPanel.getComponent(i)).setZoomLocked(z);
						}
					} else {
						selectedView.setZoomLocked(z);
					}
				}
			}
		});
		imageLabel.setText("Image:");
		drawingsCheckBox.setText("Show Drawings");
		drawingsCheckBox.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				boolean visible = drawingsCheckBox.isSelected();
				if (hasViews && !updatingUi) {
					if (selectedView == null) {
						for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
							((ZoomPanel) viewsPanel.getComponent(i)).setOverlayVisible(visible);
						}
					} else {
						selectedView.setOverlayVisible(visible);
					}
				}
			}
		});
		// The range -100 to 100 is set after the value, so the slider starts at 0 in the middle of
		// its range.
		zoomSlider.setValue(0);
		zoomSlider.setMinimum(-100);
		zoomSlider.setMaximum(100);
		SwingUtils.configureSlider(zoomSlider, 80);

		zoomSlider.addChangeListener(zoomListener);

		mainPanel.setLayout(mainLayout);

		toolbar.setLayout(toolbarLayout);
		controlPanel.setBorder(viewBorder);
		editViewLabel.setText("Edit view :");
		sizeLabel.setText("Size :");
		SwingUtils.configureSpinner(sizeSpinner, 250, 150, 800, 25);

		sizeSpinner.addChangeListener(sizeListener);
		verticalCheckBox.setText("Vert. / Horiz.");
		verticalCheckBox.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				updateLayout();
			}
		});

		viewsPanel.setLayout(viewsLayout);
		viewsLayout.setHgap(2);
		viewsLayout.setVgap(2);
		viewCombo.addItemListener(viewListener);
		newViewButton.setText("New Multiview");

		newViewButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				// Choices run from 0 to 8 views, with 3 preselected; choosing 0 makes createViews
				// remove the existing views without adding any.
				Integer[] n = new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

				ImageIcon imgIcon = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/multiview.png"));
				Integer selectedValue = (Integer) JOptionPane.showInputDialog(newViewButton, "Number of views : ", "Multiview", JOptionPane.PLAIN_MESSAGE, imgIcon, n, 3);

				// The dialog returns null when cancelled, and nothing changes.
				if (selectedValue != null) {
					createViews(selectedValue);
				}
			}
		});
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				closeViews();
			}
		});

		// The whole panel scrolls inside this pane's viewport; viewsPanel is never added here,
		// only passed to the owner.
		this.getViewport().add(mainPanel, null);
		mainPanel.add(toolbar, BorderLayout.NORTH);
		mainPanel.add(controlPanel, BorderLayout.CENTER);
		// Toolbar row 0 holds the new-view button and the size controls; row 1 holds the edit-view
		// label, combo and layout checkbox.
		toolbar.add(sizeLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
		toolbar.add(sizeSpinner, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
		toolbar.add(editViewLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		toolbar.add(viewCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
		controlPanel.add(syncCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		controlPanel.add(drawingsCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		toolbar.add(newViewButton, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		// The only component with vertical weight, placed in row 4 so it absorbs spare height
		// below the close button.
		controlPanel.add(spacer, new GridBagConstraints(3, 4, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		controlPanel.add(imageCombo, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
		controlPanel.add(imageLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		controlPanel.add(zoomSlider, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		controlPanel.add(closeButton, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		toolbar.add(verticalCheckBox, new GridBagConstraints(3, 1, 2, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 5), 0, 0));
	}

	/**
	 * Repaints a specific frame region.
	 */
	public final void repaintRegion(Rectangle region) {
		// Each view converts the model rectangle to its own device coordinates; views with
		// drawings hidden are skipped.
		if (hasViews) {

			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel zoom = (ZoomPanel) viewsPanel.getComponent(i);
				if (zoom.isOverlayVisible()) {
					zoom.repaint(zoom.modelToDeviceRect(region));
				}
			}
		}
	}

	/**
	 * Repaints all elements.
	 */
	public final void repaintAll() {
		if (hasViews) {
			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel zoom = (ZoomPanel) viewsPanel.getComponent(i);
				zoom.repaint();
			}
		}
	}

	/**
	 * Gets multi views states.
	 */
	public final ViewState[] getViewStates() {
		// One entry per view in grid order, capturing label, image, zoom level and the overlay and
		// lock flags; empty when no views exist.
		ViewState[] s = new ViewState[viewsPanel.getComponentCount()];
		for (int i = 0; i < s.length; i++) {
			ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
			s[i] = new ViewState(p.getLabelValue(),
					p.getImage(),
					p.getZoomLevel(),
					p.isOverlayVisible(),
					p.isZoomLocked());
		}
		return s;
	}

	/**
	 * Sets multi views state by restoring views, scale and size
	 */
	public final void setState(SavedState multiViewState) {
		// A null state leaves the panel untouched.
		if (multiViewState != null) {

			// The listener is detached so setting the size does not resize the views that are
			// about to be discarded.
			sizeSpinner.removeChangeListener(sizeListener);
			// The saved index holds the view size and the enabled flag holds the layout checkbox.
			sizeSpinner.setValue(multiViewState.getIndex());
			sizeSpinner.addChangeListener(sizeListener);

			verticalCheckBox.setSelected(multiViewState.isEnabled());

			viewsPanel.removeAll();
			ViewState[] s = multiViewState.getItems();
			if (s.length > 0) {
				hasViews = true;

				int size = getViewSize();

				for (int i = 0; i < s.length; i++) {

					ZoomPanel zoom = new ZoomPanel(MultiViewPanel.this, s[i].getLabelValue(),
							s[i].getImage(),
							s[i].isOverlayVisible(),
							s[i].isZoomLocked(),
							s[i].getZoomLevel());

					zoom.setPreferredSize(new Dimension(size, size));

					viewsPanel.add(zoom);
				}

				// The canvas mode is raised from 0 to 1 only; any other non-zero mode is kept.
				if (owner.getCanvas().getMultiViewMode() == 0) {
					owner.getCanvas().setMultiViewMode(1);
				}
			}

			// The grid is laid out first, then the combo is rebuilt for the new count, then the
			// selection is resolved against it.
			updateLayout();

			updateViewCombo();
			updateSelection();
		}
	}

	/**
	 * Reloads all views.
	 */
	public final void reloadViews() {
		if (hasViews) {
			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
				p.resetImage();
			}
		}
	}

	/**
	 * Repaints all views that show drawings.
	 */
	public final void repaintVisible() {
		if (hasViews) {
			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel zoom = (ZoomPanel) viewsPanel.getComponent(i);
				if (zoom.isOverlayVisible()) {
					zoom.repaint();
				}
			}
		}
	}

	/**
	 * Refreshes all views.
	 */
	public final void refreshViews() {
		if (hasViews) {
			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel zoom = (ZoomPanel) viewsPanel.getComponent(i);
				zoom.applyZoom();
			}
		}
	}

	/**
	 * Refreshes and repaints all views.
	 */
	public final void refresh() {
		refreshViews();
		repaintAll();
	}

	/**
	 * Applies new view preferences.
	 */
	public final void applyConfig() {
		ViewerPreferences viewPrefs = owner.getProjectPreferences();
		if (hasViews) {
			for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
				ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
				p.setBackgroundColor(viewPrefs.getBackColor());
				p.setInterpolation(viewPrefs.getInterpolation());
			}
		}
	}

	/**
	 * Action done when a new image is selected.
	 */
	public final void onImageSelected() {
		// Skipped during showViewSettings, which sets this combo from a view's image; a null entry
		// is ignored.
		if (hasViews && !updatingUi) {
			ImageEntry entry = (ImageEntry) imageCombo.getSelectedItem();
			if (entry != null) {
				if (selectedView == null) {
					for (int i = 0; i < viewsPanel.getComponentCount(); i++) {
						ZoomPanel p = (ZoomPanel) viewsPanel.getComponent(i);
						p.setImage(entry);
					}
				} else {
					selectedView.setImage(entry);
				}
			}
		}
	}

	/**
	 * Gets the owner.
	 */
	public final ProjectFrame getOwner() {
		return owner;
	}

	/**
	 * Gets the images selection combo.
	 */
	public final JComboBox getImageCombo() {
		return imageCombo;
	}

	/**
	 * Discards any existing views and creates number fresh views labelled 1 to number, each square
	 * at the current spinner size.
	 */
	private void createViews(int number) {

		viewsPanel.removeAll();

		if (number > 0) {
			hasViews = true;

			int size = getViewSize();

			for (int i = 0; i < number; i++) {

				ZoomPanel zoom = new ZoomPanel(MultiViewPanel.this, i + 1);

				zoom.setPreferredSize(new Dimension(size, size));

				viewsPanel.add(zoom);
			}

			if (owner.getCanvas().getMultiViewMode() == 0) {
				owner.getCanvas().setMultiViewMode(1);
			}

		}

		updateLayout();
		updateViewCombo();
		updateSelection();
	}

	/**
	 * Rebuilds the items as "All" plus 1..n with the listener detached, so the rebuild triggers no
	 * selection handling.
	 */
	private void updateViewCombo() {
		int num = viewCombo.getSelectedIndex();

		viewCombo.removeItemListener(viewListener);

		int n = viewsPanel.getComponentCount();

		viewCombo.removeAllItems();
		viewCombo.addItem("All");
		for (int i = 1; i <= n; i++) {
			viewCombo.addItem(i);
		}

		// The previous index is restored only if it still exists; for example index 3 after
		// shrinking to 2 views is not restored.
		if (num <= n) {
			viewCombo.setSelectedIndex(num);
		}

		viewCombo.addItemListener(viewListener);

	}

	/**
	 * Gets the number of views.
	 */
	public final int getViewCount() {
		return viewsPanel.getComponentCount();
	}

	/**
	 * Checks if the views are vertical.
	 */
	public final boolean isVertical() {
		return verticalCheckBox.isSelected();
	}

	/**
	 * Updates grid layout.
	 */
	public final void updateLayout() {
		// With the checkbox ticked the views sit side by side in one row, otherwise stacked in one
		// column.
		int n = viewsPanel.getComponentCount();

		if (n > 0) {

			if (isVertical()) {
				viewsLayout.setRows(1);
				viewsLayout.setColumns(n);
			} else {
				viewsLayout.setRows(n);
				viewsLayout.setColumns(1);
			}

			owner.addSidePanel(viewsPanel, !(verticalCheckBox.isSelected()));
		}
	}

	/**
	 * Gets the view size.
	 */
	public final int getViewSize() {
		// Relies on the spinner model holding Integer values.
		return ((Integer) sizeSpinner.getValue()).intValue();
	}

	/**
	 * Removes a view.
	 */
	public final void removeView(ZoomPanel view) {

		// Shrinks the grid dimension in use by one so the remaining views fill it, then detaches
		// the removed view and renumbers the combo.
		int num = viewsPanel.getComponentCount();

		if (num > 0) {
			viewsPanel.remove(view);
			// update layout
			if (isVertical()) {
				viewsLayout.setColumns(num - 1);
			} else {
				viewsLayout.setRows(num - 1);
			}

			viewsPanel.revalidate();
			viewsPanel.repaint();

			view.detach();

			updateViewCombo();

			num = viewsPanel.getComponentCount();
			// Removing the last view hides the grid and resets the canvas mode.
			if (num == 0) {
				// hide panel
				hasViews = false;

				owner.getCanvas().setMultiViewMode(0);
				owner.addSidePanel(null, true);
			}
		}
	}

	private void updateSelection() {
		int num = viewCombo.getSelectedIndex();
		// With "All" selected (index 0), selectedView is cleared. An index past the last view
		// yields null through the caught exception.
		if (num <= 0) {
			selectedView = null;
		}
		if (num > 0) {
			try {
				selectedView = (ZoomPanel) viewsPanel.getComponent(num - 1);
			} catch (Exception e) {
				selectedView = null;
			}

			// Settings are copied only when the index resolved to an existing view.
			if (selectedView != null) {
				showViewSettings(selectedView);
			}
		}
	}

	/**
	 * Shows a selected view settings.
	 */
	public final void showViewSettings(ZoomPanel view) {
		// Ignored unless view is the current selection; updatingUi stops the control handlers from
		// writing back, so the slider change only refreshes the zoom title.
		if (view == selectedView) {

			updatingUi = true;
			imageCombo.setSelectedItem(selectedView.getImage());
			syncCheckBox.setSelected(selectedView.isZoomLocked());
			boolean visible = selectedView.isOverlayVisible();
			drawingsCheckBox.setSelected(visible);
			zoomSlider.setEnabled(!selectedView.isZoomLocked());
			zoomSlider.setValue(selectedView.getZoomLevel());
			updatingUi = false;

		}
	}

	/**
	 * Closes all views.
	 */
	public final void closeViews() {
		// "All" removes every view from the last index down, so each getComponent(i) is still
		// valid after earlier removals; otherwise only the selected view goes.
		int n = viewsPanel.getComponentCount();

		if (n > 0) {
			int num = viewCombo.getSelectedIndex();
			if (num <= 0) {
				for (int i = n - 1; i >= 0; i--) {
					ZoomPanel view = (ZoomPanel) viewsPanel.getComponent(i);
					removeView(view);
				}
			} else {
				if (selectedView != null) {
					removeView(selectedView);
				}
			}

			if (viewsPanel.getComponentCount() == 0) {
				// hide panel
				hasViews = false;

				owner.getCanvas().setMultiViewMode(0);
				owner.addSidePanel(null, true);
			}

			// Resolves the selection again, because the removed view may have been selectedView.
			updateSelection();
		}
	}


}
