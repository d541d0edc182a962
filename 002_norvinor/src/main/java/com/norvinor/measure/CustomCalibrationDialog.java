/*
 * Lets the user state how large one pixel is in a chosen unit and passes that scale to the
 * calibration panel. The constructor builds the form, then loadCurrentUnit selects the unit the
 * document's calibration uses and shows the current scale converted into it. The Close button and
 * the window's close box both run applyCalibration, which multiplies the typed value by the unit
 * factor, passes it to the panel with the unit id, and disposes the dialog. The shown code has no
 * way to close the dialog without applying the value.
 */
package com.norvinor.measure;

import com.norvinor.mainlib.Calibration;
import com.norvinor.mainlib.CalibrationPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.NumberFormats2;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.Unit;
import com.norvinor.mainlib.tools.Wrapper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog with one field to set a custom resolution, and the selected unit the field is expressed in. 
 */
public final class CustomCalibrationDialog extends JDialog {

	/** The application */
	private CalibrationPanel app;
	
	//GUI fields
	private JPanel infoPanel = new JPanel();
	private JButton closeButton = new JButton();
	private GridBagLayout infoLayout = new GridBagLayout();
	/**
	 * Each item is a Wrapper around a Unit, and the code reads the Unit back with getValue.
	 */
	private JComboBox unitCombo = new JComboBox(Unit.getWrappedUnits().toArray());
	private JFormattedTextField ratioField = new JFormattedTextField();
	private JLabel infoLabel = new JLabel();
	
	/**
	 * Creates a new Custom Calibration dialog.
	 * @param app The application.
	 */
	public CustomCalibrationDialog(CalibrationPanel app) {
		super(MainWindow.getInstance(), "Custom Calibration", true);
		this.app = app;
        try {
			buildLayout();
            loadCurrentUnit();
            pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
	
	private CustomCalibrationDialog() {
        try {
            buildLayout();
        } catch(Exception exception) {
        }
    }
	
	private void buildLayout() {
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                applyCalibration();
            }
        });
		SwingUtils.setPreferredWidth(ratioField, 120);
		// The formatter factory gets a lower bound of 5e-06 and an upper bound of
		// Double.MAX_VALUE. The 1.0 set below is only the start value until loadCurrentUnit runs.
		ratioField.setFormatterFactory(NumberFormats2.createDoubleFormatterFactory(5e-06, Double.MAX_VALUE));
		ratioField.setValue(1.0);
		SwingUtils.configureField(ratioField);
		infoPanel.setLayout(infoLayout);
        infoLabel.setText("1 pixel = ");
        getContentPane().add(infoPanel, BorderLayout.NORTH);
        infoPanel.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
        infoPanel.add(ratioField,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(25, 2, 0, 0), 0, 0));
         infoPanel.add(closeButton, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 25, 15, 25), 0, 0));
        infoPanel.add(unitCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 5, 0, 25), 0, 0));
        
	}
	
	protected final void processWindowEvent(WindowEvent e) {
		// Closing from the title bar applies the typed scale just like the Close button.
		// applyCalibration disposes the dialog before the default close handling runs.
		if(e.getID() == WindowEvent.WINDOW_CLOSING) 
			applyCalibration();
		super.processWindowEvent(e);
	}
	
	/**
	 * Cleans references to the application (for garbage collection).
	 */
	protected final void finalize() throws Throwable {
		app = null;
		super.finalize();
	}
	
	private void loadCurrentUnit() {
		Calibration cal = app.getDocument().getCalibration();
		// Meter is used unless the calibration is in mode 3, in which case the calibration's own
		// unit type is taken.
		int unit = Unit.METER.getId(); //default value
		if(cal.getMode() == 3)
			unit = cal.getUnitType();
		
		Unit newUnit;
		// Searches the combo for the entry whose unit id equals the chosen id. If none matches,
		// the current selection is kept and used below.
		for(int i=0; i<unitCombo.getItemCount(); i++) {
			newUnit = ((Wrapper)unitCombo.getItemAt(i)).getValue();
			if(newUnit.getId() == unit) {
				unitCombo.setSelectedIndex(i);
				break;
			}
		}
		
		newUnit = ((Wrapper)unitCombo.getSelectedItem()).getValue();
		// Converts the stored scale into the selected unit, so the field shows the size of one
		// pixel in that unit.
		double val = newUnit.convert(cal.getScale());
		ratioField.setValue(val);
	}
	
        final void applyCalibration() {
            Unit newUnit = ((Wrapper)unitCombo.getSelectedItem()).getValue();
            // Example: with 2.5 typed and a selected unit whose factor is f, applyScale receives
            // 2.5 × f together with that unit's id.
            double ratio = SwingUtils.getNumber(ratioField).doubleValue() * newUnit.getFactor();
            app.applyScale(ratio, newUnit.getId());
            this.dispose();
	}
}
