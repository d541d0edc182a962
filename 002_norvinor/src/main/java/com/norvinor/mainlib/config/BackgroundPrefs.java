/*
 * Background-measure page of the project preference tree. It holds no settings of its own, so
 * load, apply, refresh, store and resetToDefaults do nothing. Its one button opens a dialog of
 * additional background parameters for the project given at construction.
 */
package com.norvinor.mainlib.config;

import com.norvinor.measure.BackgroundDescriptorsDialog;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * Preference page of the background measure, giving access to the additional background parameters.
 */
public final class BackgroundPrefs extends PreferencePanel {
	private ProjectFrame project;
  private GridBagLayout layout = new GridBagLayout();
  private JButton computeButton = new JButton();

	/**
	 * Package-private. The title comes from the background measure type label. A failure while
	 * building the widgets is printed rather than thrown, which leaves a partly built page.
	 */
	BackgroundPrefs(ProjectFrame project) {
		this.project = project;
		setTitle(MeasureType.BACKGROUND.getLabel());
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void load(boolean keepOriginal) {}

	@Override
	public final void resetToDefaults() {}

	@Override
	public final void apply() {}

	@Override
	protected final void refresh() {}

	@Override
	public final void store() {}

  private void jbInit() throws Exception {
    Border etched = BorderFactory.createLineBorder(Color.black, 1);
    setLayout(layout);
    setOpaque(false);
    computeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openParametersDialog();
      }
    });
    computeButton.setText("Compute Additional Parameters");
    computeButton.setFont(AppFonts.getFont11());
    add(computeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
  }

  /**
   * Builds a new dialog for the stored project on each click and selects its first row so the
   * dialog opens with an entry chosen, then hands it to SwingUtils for display.
   */
  final void openParametersDialog() {
  	BackgroundDescriptorsDialog dialog = new BackgroundDescriptorsDialog("Additional Background Parameters", project);
		dialog.selectFirstRow();
    SwingUtils.showDialog(dialog);
  }
  
  @Override
  public final String getKey() {
  	return "Background_pref";
  }
}
