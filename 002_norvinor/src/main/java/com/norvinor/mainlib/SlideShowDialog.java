/*
 * Modal dialog that chooses which of a project's layers appear in its slide show, and whether
 * transitions are shown. populateList lists the current slides first, ticked and in their stored
 * order, then every other unfiltered layer unticked. saveSelection rebuilds the slide show's item
 * list from the ticked entries in list order and stores the transition flag. Ticks live in
 * SlideItem objects, not in the JList selection, and change through a click on the checkbox area,
 * the Enter key or the All and None buttons. The Close button and closing the window both save
 * before disposing.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.AppFonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class SlideShowDialog extends JDialog {

	/**
	 * The owner supplies the document layers and the slide show, and populateList and
	 * saveSelection both read it.
	 */
	private ProjectFrame owner;
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private SlideList slideList = new SlideList();
	private JPanel buttonPanel = new JPanel();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JScrollPane listScroll = new JScrollPane();
	private Border emptyBorder;
	private Border listBorder;
	private JButton closeButton = new JButton();
	private JButton selectAllButton = new JButton();
	private JButton selectNoneButton = new JButton();
	/**
	 * Created in the public constructor before initComponents, because initComponents installs it
	 * on the list to enable dragging.
	 */
	private SlideTransferHandler transferHandler;
	private JCheckBox transitionCheck = new JCheckBox();

	/**
	 * Builds the components only: the owner stays null, no transfer handler is created and the
	 * list is left empty.
	 */
	protected SlideShowDialog() {
		super();
		try {
			this.initComponents();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public SlideShowDialog(ProjectFrame owner) {
		super(MainWindow.getMainFrame(), "Slide Show Selection", true);
		this.owner = owner;
		try {
			transferHandler = new SlideTransferHandler();
			initComponents();
			// This must run after initComponents, because it fills the DefaultListModel created by
			// SlideList and sets the transition checkbox that initComponents configures.
			populateList();
			pack();
		} catch (Exception exception) {
		}
	}

	private void initComponents() {
		emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		listBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(new Color(255, 255, 255), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(mainLayout);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		slideList.setBorder(listBorder);
		slideList.setTransferHandler(transferHandler);
		slideList.setDragEnabled(true);
		buttonPanel.setLayout(buttonLayout);
		listScroll.setBorder(emptyBorder);
		closeButton.setText("Close"); 
		closeButton.setFont(AppFonts.getFont11());
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				saveSelection();
			}
		});
		selectAllButton.setText("All"); 
		selectAllButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// Changing the item flags fires no list model event, so the list is repainted by
				// hand to show the new ticks.
				DefaultListModel model = (DefaultListModel) slideList.getModel();
				for (int i = 0; i < model.size(); i++) {
					SlideItem item = (SlideItem) model.getElementAt(i);
					item.setSelected(true);
				}
				slideList.repaint();
			}
		});
		selectAllButton.setFont(AppFonts.getFont11());
		selectAllButton.setToolTipText("Select All");
		selectNoneButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		selectNoneButton.setToolTipText("Select None");
		selectNoneButton.setText("None"); 
		selectNoneButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				DefaultListModel model = (DefaultListModel) slideList.getModel();
				for (int i = 0; i < model.size(); i++) {
					SlideItem item = (SlideItem) model.getElementAt(i);
					item.setSelected(false);
				}
				slideList.repaint();
			}
		});
		transitionCheck.setText("Show Transition"); 
		mainPanel.add(listScroll, BorderLayout.CENTER);
		// The scroll pane's preferred size of 290 by 330 mostly decides the dialog size when pack
		// runs.
		listScroll.setPreferredSize(new Dimension(290, 330));
		listScroll.getViewport().add(slideList, null);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// The buttons use columns 0 (All), 1 (None), 2 (transition) and 4 (Close). Close alone has
		// weightx 1.0, so it takes the spare width and sits at the right edge.
		buttonPanel.add(closeButton,
						new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
		buttonPanel.add(selectNoneButton,
						new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
		buttonPanel.add(selectAllButton,
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		buttonPanel.add(transitionCheck,
						new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}

	@Override
	protected final void processWindowEvent(final WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The selection is saved before the default handling, and saveSelection itself
			// disposes the dialog.
			saveSelection();
		}

		super.processWindowEvent(e);
	}

	@Override
	protected final void finalize() throws Throwable {
		this.owner = null;
		super.finalize();
	}

	public final void saveSelection() {
		// The list returned by getItems is cleared and refilled with the ImageEntry of each ticked
		// item, in model order. For example, rows [A ticked, B unticked, C ticked] give slides [A,
		// C].
		ArrayList slides = owner.getSlideShow().getItems();
		slides.clear();
		DefaultListModel model = (DefaultListModel) slideList.getModel();
		for (int i = 0; i < model.size(); i++) {
			SlideItem item = (SlideItem) model.getElementAt(i);
			if (item.isSelected()) {
				slides.add(item.getSlide());
			}
		}
		owner.getSlideShow().setActive(transitionCheck.isSelected());
		dispose();
	}

	/**
	 * For example, slides [C, A] and layers [A, B, C] produce the rows C (ticked), A (ticked), B
	 * (unticked). Layers keep document order after the existing slides.
	 */
	private synchronized void populateList() {
		final ImageEntry[] layers = owner.getDocumentRef().getUnfilteredLayers();
		final ArrayList slides = owner.getSlideShow().getItems();
		final DefaultListModel model = (DefaultListModel) slideList.getModel();
		model.removeAllElements();
		for (int i = 0; i < slides.size(); i++) {
			model.addElement(new SlideItem((ImageEntry) slides.get(i), true));
		}
		for (int i = 0; i < layers.length; i++) {
			// contains compares with equals, so a layer already in the slide show is not listed a
			// second time.
			if (!slides.contains(layers[i])) {
				model.addElement(new SlideItem(layers[i], false));
			}
		}
		transitionCheck.setSelected(owner.getSlideShow().isActive());
	}

	final class SlideList extends JList {

		public SlideList() {
			// The preferred width of a plain JCheckBox approximates where the renderer draws its
			// box, and is used below as the right edge of the click area.
			final int width = new JCheckBox().getPreferredSize().width;
			this.setCellRenderer(new SlideRenderer());
			addMouseListener(new MouseAdapter() {
				@Override
				public final void mousePressed(final MouseEvent evt) {
					Point point = evt.getPoint();
					// Only presses with x between 7 and that width toggle a tick; presses
					// elsewhere only move the list selection.
					if (point.x > 6 && point.x <= width) {
						// locationToIndex returns -1 only for an empty list. Otherwise it returns
						// the closest row, so a press below the last row toggles the last item.
						int index = locationToIndex(point);
						if (index != -1) {
							SlideItem item = (SlideItem) getModel().getElementAt(index);
							item.setSelected(!item.isSelected());                           
							repaint();
						}
					}
				}
			});
			addKeyListener(new KeyAdapter() {
				@Override
				public final void keyReleased(final KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
						// getSelectedIndex gives the lowest selected row, so with an interval
						// selected Enter toggles only its first item.
						int index = getSelectedIndex();
						if (index != -1) {
							SlideItem item = (SlideItem) getModel().getElementAt(index);
							item.setSelected(!item.isSelected());
							repaint();
						}
					}
				}
			});
			// Set after the listeners are added. populateList, saveSelection and the All and None
			// buttons all cast the model to DefaultListModel.
			setModel(new DefaultListModel());
			setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}

		/**
		 * One checkbox instance stamps every cell, with its tick taken from the SlideItem. The
		 * no-op validate, repaint and primitive firePropertyChange overrides skip work that would
		 * otherwise run on each stamp.
		 */
		protected final class SlideRenderer extends JCheckBox implements ListCellRenderer {

			private Border border = new EmptyBorder(1, 1, 1, 1);

			public SlideRenderer() {
				super();
				this.setOpaque(true);
				setBorder(border);
			}

			public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}
				setText((value == null) ? "" : value.toString());
				// The checkbox shows the item's own tick; the list selection only sets the colours
				// above.
				setSelected(((SlideItem) value).isSelected());
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				setBorder(border);
				return this;
			}

			//-----------------------------------
			//----------- overrided methods------
			//-----------------------------------
			@Override
			public final boolean isOpaque() {
				// The renderer's parent is the cell renderer pane, whose parent is the list. When
				// the cell colour equals an opaque list's background, the cell reports itself
				// transparent and skips filling a background the list already painted.
				Color back = getBackground();
				Component p = getParent();
				if (p != null) {
					p = p.getParent();
				}
				// p should now be the JList.
				boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
				return !colorMatch && super.isOpaque();
			}

			@Override
			public final void validate() {
			}

			@Override
			public final void invalidate() {
			}

			@Override
			public final void repaint() {
			}

			@Override
			public final void revalidate() {
			}

			@Override
			public final void repaint(long tm, int x, int y, int width, int height) {
			}

			@Override
			public final void repaint(final Rectangle r) {
			}

			@Override
			protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
				// Text changes are always passed on. Font and foreground changes are passed on
				// only when they differ and an HTML view is installed under BasicHTML.propertyKey;
				// every other change is dropped.
				if (propertyName == "text"
						|| (propertyName == "font" || propertyName == "foreground") && oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null) {
					super.firePropertyChange(propertyName, oldValue, newValue);
				}
			}

			@Override
			public final void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, char oldValue, char newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, short oldValue, short newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, int oldValue, int newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, long oldValue, long newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, float oldValue, float newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, double oldValue, double newValue) {
			}

			@Override
			public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
			}
		}
	}

	/**
	 * Pairs a layer with its tick state; toString delegates to the entry, so the renderer shows
	 * the layer's own text.
	 */
	final class SlideItem {
		private ImageEntry slide;
		private boolean selected;

		public SlideItem(ImageEntry slide, boolean selected) {
			this.selected = selected;
			this.slide = slide;
		}

		public final ImageEntry getSlide() {
			return slide;
		}

		@Override
		public final String toString() {
			return slide.toString();
		}

		public final boolean isSelected() {
			return selected;
		}

		public final void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
