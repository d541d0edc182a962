/*
 * Look-and-feel page working on the application-wide UILookFeel entry of AppConfig rather than on
 * project preferences. The combo lists the display names of the installed looks and feels in the
 * order of lookAndFeelInfos, so a combo index picks the matching entry and its class name. apply
 * stores the selected name, and refresh switches the running interface when that name differs from
 * the current one. store puts back the name saved by load(true) and switches back to it when the
 * selection differs.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class DisplayPage extends PreferencePanel {
	private UIManager.LookAndFeelInfo[] lookAndFeelInfos;
	private String originalLookAndFeel;
	
  private ItemListener lookAndFeelListener = new ItemListener() {
    @Override
    public void itemStateChanged(ItemEvent e) {
      e.getStateChange();
      setDirty(true);
    }
  };
  private Component spacer;
  private GridBagLayout layout = new GridBagLayout();
  private JLabel lookAndFeelLabel = new JLabel();
  private JComboBox lookAndFeelCombo = new JComboBox();
  private JLabel noteLabel = new JLabel();

	/**
	 * The combo is filled before jbInit because jbInit ends with load and refresh, which read the
	 * combo selection and index into lookAndFeelInfos.
	 */
	public DisplayPage() {
		setTitle("Look & Feel");
		lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
    fillLookAndFeelCombo(lookAndFeelCombo, lookAndFeelInfos);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void load(boolean keepOriginal) {
  	if(keepOriginal) {
  		originalLookAndFeel = AppConfig.getProperty("UILookFeel");
  	}
    // The listener is removed while the stored name is selected, so reloading is not taken as an
    // edit. On this non-editable combo, a name missing from the list leaves the selection as it
    // was.
    lookAndFeelCombo.removeItemListener(lookAndFeelListener);
    lookAndFeelCombo.setSelectedItem(AppConfig.getProperty("UILookFeel"));
    lookAndFeelCombo.addItemListener(lookAndFeelListener);
	}
	
	@Override
  public final void resetToDefaults() {
		AppConfig.loadDefaults();
  	reset();
	}
	
	@Override
	public final void apply() {
    if(isDirty()) {
  		AppConfig.setProperty("UILookFeel", (String)lookAndFeelCombo.getSelectedItem());
      reset();
    }
	}

	@Override
	protected final void refresh() {
    // The comparison is by display name, ignoring case. For example, picking the name of the look
    // already in use leaves the interface untouched and only clears the dirty flag.
    UIManager.LookAndFeelInfo plaf = lookAndFeelInfos[lookAndFeelCombo.getSelectedIndex()];
    if (!plaf.getName().equalsIgnoreCase(UIManager.getLookAndFeel().getName())) {
      setLookAndFeel(plaf.getClassName());
    }
    setDirty(false);
	}
	
  /**
   * On success, every component of the main window and of each window it owns is re-rendered with
   * the new look. If the class cannot be set, the error is printed and store puts back the saved
   * setting.
   */
  private void setLookAndFeel(String className) {
    try {
      UIManager.setLookAndFeel(className);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println("The Look and Feel (" + className + ") can not be applied");
      store();
      return;
    }
    MainWindow window = MainWindow.getInstance();
    SwingUtilities.updateComponentTreeUI(window);
    Window[] owned = window.getOwnedWindows();
    for (int i = 0; i < owned.length; i++) {
      SwingUtilities.updateComponentTreeUI(owned[i]);
    }
    setDirty(false);
  }

  private void jbInit() throws Exception {
    spacer = Box.createHorizontalStrut(8);
    this.setLayout(layout);
    this.setOpaque(false);
    lookAndFeelLabel.setText("Look and Feel :");
    noteLabel.setFont(AppFonts.getFont10());
    noteLabel.setText("Note: restart JMicroVision for a better effect");
    this.add(spacer, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(lookAndFeelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
    this.add(lookAndFeelCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 15), 5, -2));
    this.add(noteLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
    // load(true) captures the original name, then refresh applies the look shown in the combo.
    // Building the page therefore also switches to the stored look when it differs from the
    // running one.
    load(true);
    refresh();
  }

  private static void fillLookAndFeelCombo(JComboBox box, UIManager.LookAndFeelInfo[] lookAndFeelInfos) {
    box.removeAllItems();
    for (int i = 0; i < lookAndFeelInfos.length; i++) {
      box.addItem(lookAndFeelInfos[i].getName());
    }
  }

	@Override
	public final void store() {
		AppConfig.setProperty("UILookFeel", originalLookAndFeel);
    String val = (String)lookAndFeelCombo.getSelectedItem();
    if(!originalLookAndFeel.equalsIgnoreCase(val)) {
   		lookAndFeelCombo.setSelectedItem(originalLookAndFeel);
   		// the combo holds display names, the look and feel is set by its class name
   		int index = lookAndFeelCombo.getSelectedIndex();
   		if (index >= 0) {
   			setLookAndFeel(lookAndFeelInfos[index].getClassName());
   		}
    }
	}
	
	@Override
	public final String getKey() {
  	return "Options_Menu_LookandFeel";
	}
}
