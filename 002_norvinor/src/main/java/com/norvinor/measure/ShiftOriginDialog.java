/*
 * Lets the user pick a pixel of the image, give it new coordinates, and store the difference as
 * the calibration's X and Y offsets. The constructor saves the current offsets, sets them to 0,
 * switches the canvas mode, and fills the spinners from a corner or the centre of the frame
 * bounds. The spinners hold the pixel position, and the two fields hold the coordinates that pixel
 * should get, in the unit of the two linked combos. The listeners keep these in step and detach
 * themselves or each other while they write, so no update loops back. OK stores field minus
 * spinner as the new offsets, while Cancel and the close box restore the saved ones; both paths
 * end in closeDialog.
 */
package com.norvinor.measure;

import com.norvinor.mainlib.Calibration;
import com.norvinor.mainlib.CalibrationPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.NumberFormats2;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.Unit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that allows to shift and set the origin of the image coordinate system.
 */
public final class ShiftOriginDialog extends JDialog {

	private CalibrationPanel app;
	/** Original shift values on opening */
	private int originX = 0;
	private int originY = 0;
	/**
	 * Frame bounds are read once at construction, and all presets and vertical flips use them.
	 */
	private Rectangle imageBounds;
	/**
	 * Read from the project preference. When true, the y spinner counts rows upward from the
	 * bottom row, so a row y is shown as height - 1 - y.
	 */
	private boolean flipVertical = false;
	
	
	//GUI fields
	private JPanel newCoordPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private GridBagLayout newCoordLayout = new GridBagLayout();
	/**
	 * unitCombo and secondUnitCombo share unitListener and are always moved to the same unit, in
	 * which both fields are shown.
	 */
	private JComboBox unitCombo = new JComboBox(Unit.values());
	private JSpinner xSpinner = new JSpinner();
	private JSpinner ySpinner = new JSpinner();
	private JFormattedTextField xField = new JFormattedTextField();
	private JLabel xLabel = new JLabel();
	private JLabel yLabel = new JLabel();
	private JFormattedTextField yField = new JFormattedTextField();
	private JButton showPositionButton= new JButton();
	private JComboBox secondUnitCombo = new JComboBox(Unit.values());
	
	/**
	 * Runs when the user edits a spinner. The preset combo is moved to Custom Position with
	 * positionListener detached; otherwise updatePosition would run and overwrite the spinners
	 * just set.
	 */
	private ChangeListener spinnerListener  = new ChangeListener() {
		public final void stateChanged(ChangeEvent e) {
			positionCombo.removeItemListener(positionListener);
			positionCombo.setSelectedIndex(5); //custom position
			positionCombo.addItemListener(positionListener);
			
			int x = ((Integer)xSpinner.getValue()).intValue();
			int y = ((Integer)ySpinner.getValue()).intValue();
			// Spinner y is already in displayed orientation, so it needs only the saved Y offset,
			// like x needs only the saved X offset.
			showCoordinates(x + originX, y + originY);
		}
	};

	
	private ItemListener unitListener  = new ItemListener() {
		public final void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				// combo2 is the combo that did not fire. It still holds the previous unit because
				// the two combos are kept in step.
				JComboBox combo2 = e.getSource().equals(unitCombo) ? secondUnitCombo : unitCombo;
				
				Unit oldUnit = (Unit)combo2.getSelectedItem();
				Unit newUnit = (Unit)e.getItem();
				
				// The ratio is 1 for pixels. Otherwise the old side uses the raw scale and the new
				// side uses the scale converted into the new unit, so the fields are read back
				// through readScaledValue and then multiplied into the new unit.
				double oldRatio = oldUnit.equals(Unit.PIXEL) ? 1 : app.getSettings().getScale(); 
				double newRatio = newUnit.equals(Unit.PIXEL) ? 1 : newUnit.convert(app.getSettings().getScale());
				
				double x = readScaledValue(xField, oldUnit, oldRatio);
				double y = readScaledValue(yField, oldUnit, oldRatio);
				xField.setValue(x * newRatio);
				yField.setValue(y * newRatio);
				
				// Sets the other combo to the same unit with this listener removed, so that
				// selection does not convert the fields a second time.
				combo2.removeItemListener(unitListener);
				combo2.setSelectedItem(e.getItem());
				combo2.addItemListener(unitListener);
			}
		}
	};
	
	private ItemListener positionListener  = new ItemListener() {
		public final void itemStateChanged(ItemEvent e) {
			// Any preset the user picks recomputes the spinners and fields through updatePosition.
			if(e.getStateChange() == ItemEvent.SELECTED) {
				if(e.getStateChange() == ItemEvent.SELECTED) 
					updatePosition();
			}
		}
	};
	
	private JPanel defaultPanel = new JPanel();
	private GridBagLayout defaultLayout = new GridBagLayout();
	private JLabel positionLabel = new JLabel();
	/**
	 * Indexes 0 to 5 of these labels are the cases tested in updatePosition, and 5 is the index
	 * spinnerListener sets.
	 */
	private JComboBox positionCombo = new JComboBox(new String[] 
	   		{"Top Left", "Bottom Left", "Center", "Top Right", "Bottom Right", "Custom Position"});
	private JLabel xPixelsLabel = new JLabel();
	private JLabel yPixelsLabel = new JLabel();
	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton();
	private JPanel centerPanel = new JPanel();
	private GridLayout centerLayout = new GridLayout();
	private Border centerBorder = BorderFactory.createEmptyBorder(15,15,0,15);
	private JButton defaultValuesButton = new JButton();
	private GridBagLayout buttonLayout = new GridBagLayout();

	
	
     private ShiftOriginDialog() {
    	 try {
             buildLayout();
         } catch(Exception exception) {
         }
     }
	
	/**
	 * Creates a new Shift Origin dialog.
	 * @param app The application.
	 */
	public ShiftOriginDialog(CalibrationPanel app) {
		super(MainWindow.getInstance(),"Shift Image Origin", true);

		this.app = app;
		this.imageBounds = app.getDocument().getFrameBounds();
		this.flipVertical = app.getDocument().getProjectPreferences().isCalUpYAxis();
		this.originX = app.getSettings().getOffsetX();
		this.originY = app.getSettings().getOffsetY();
		// The offsets stay at 0 while the dialog is open. applyOrigin or restoreOrigin writes the
		// final values, and OK, Cancel and the close box each end in one of them.
		app.getSettings().setOffsetX(0);
		app.getSettings().setOffsetY(0);
		try {
            buildLayout();
            // Selecting pixels can fire unitListener, which then also moves secondUnitCombo to
            // pixels.
            this.unitCombo.setSelectedItem(Unit.PIXEL);
            app.getDocument().getCanvas().setMode(3);
            MainWindow.getInstance().getToolBar().selectTool(1);
            
            // Fills the spinners and fields for the preset selected at start, index 0 (Top Left).
            updatePosition();
            
    		this.pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }



    private void buildLayout() {
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
		    public final void actionPerformed(ActionEvent e) {
		        restoreOrigin();
		    }
		});		
		SwingUtils.setPreferredWidth(xField, 150);
		SwingUtils.setPreferredWidth(yField, 150);
		
		xField.setFormatterFactory(NumberFormats2.getDoubleFormatterFactory());
		xField.setValue(0.0);
		SwingUtils.configureField(xField);
		
		yField.setFormatterFactory(NumberFormats2.getDoubleFormatterFactory());
		yField.setValue(0.0);
		SwingUtils.configureField(yField);
		
		SwingUtils.configureSpinner(xSpinner, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 10);
		xSpinner.addChangeListener(spinnerListener);

		SwingUtils.configureSpinner(ySpinner, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 10);
		ySpinner.addChangeListener(spinnerListener);
		
		newCoordPanel.setLayout(newCoordLayout);

		xLabel.setText("X:");
		
		yLabel.setText("Y:");
		
	    showPositionButton.setText("Show Position");
	    showPositionButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                applySpinnerValues();
            }
        });
		unitCombo.addItemListener(unitListener);
		secondUnitCombo.addItemListener(unitListener);
		defaultPanel.setLayout(defaultLayout);
		positionLabel.setText("Position:");
		defaultPanel.setBorder(new TitledBorder("Default Image Coordinates"));
		xPixelsLabel.setText("X (pixels):");
		yPixelsLabel.setText("Y (pixels):");
		newCoordPanel.setBorder(new TitledBorder("New Coordinates"));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                applyOrigin();
            }
        });
        buttonPanel.setLayout(buttonLayout);
        positionCombo.addItemListener(positionListener);
        centerPanel.setLayout(centerLayout);
        centerLayout.setColumns(1);
        centerLayout.setHgap(15);
        centerLayout.setRows(2);
        centerLayout.setVgap(15);
        centerPanel.setBorder(centerBorder);
        defaultValuesButton.setText("Default Values");
        defaultValuesButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                resetDefaults();
            }
        });
        newCoordPanel.add(xField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        newCoordPanel.add(unitCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        newCoordPanel.add(secondUnitCombo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
        newCoordPanel.add(yField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 0), 0, 0));
        newCoordPanel.add(yLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        newCoordPanel.add(xLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        
        centerPanel.add(defaultPanel, null);
        centerPanel.add(newCoordPanel, null);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        defaultPanel.add(xPixelsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        defaultPanel.add(positionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        defaultPanel.add(positionCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        defaultPanel.add(xSpinner, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        defaultPanel.add(ySpinner, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        defaultPanel.add(yPixelsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
        defaultPanel.add(showPositionButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));

        buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 25, 15, 0), 0, 0));
        buttonPanel.add(defaultValuesButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 15, 0), 0, 0));
	}
	
	/**
	 * The close box acts as Cancel, so the offsets cleared in the constructor are put back.
	 */
	protected final void processWindowEvent(WindowEvent e) {
		if(e.getID() == WindowEvent.WINDOW_CLOSING) 
			restoreOrigin();
		super.processWindowEvent(e);
	}
	
	/**
	 * Cleans the reference to the application (for garbage collection).
	 */
	protected final void finalize() throws Throwable {
		app = null;
		super.finalize();
	}
	
	private void restoreOrigin() {
		Calibration settings = app.getSettings();
		settings.setOffsetX(originX);
		settings.setOffsetY(originY);
		closeDialog();
	}
	
	private void closeDialog() {
		app.getDocument().getCanvas().setCursorPoint(null);
		// Removes the cursor point that Show Position placed. The canvas is left in mode 1 when
		// the multi-view panel has at least one view, and in mode 0 otherwise.
		int drawMode = app.getDocument().getMultiViewPanel().getViewCount() > 0 ? 1 : 0;
		app.getDocument().getCanvas().setMode(drawMode);
		this.dispose();
	}
		
	
	/**
	 * Turns a field value into the pixel-based number used by applyOrigin and unitListener: value
	 * times the unit factor, divided by unitRatio. Callers pass 1 as unitRatio for pixels.
	 */
	private static double readScaledValue(JFormattedTextField field, Unit unit, double unitRatio) {
		double value = SwingUtils.getNumber(field).doubleValue();
		return value * unit.getFactor() / unitRatio;
	}
	
	/**
	 * (Re)computes the position according to the selected image area.
	 */
	public final void updatePosition() {
		int x = 0;
		int y = 0;
		// Example with bounds x=0, y=0, width 640, height 480: bottom-right gives (639, 479) and
		// centre gives (320, 240). Custom Position falls to default and leaves both values at 0.
		switch(positionCombo.getSelectedIndex()) {
		case 0: //top-left
			x = imageBounds.x;
			y = imageBounds.y;
			break;
			
		case 1: //bottom-left
			x = imageBounds.x;
			y = imageBounds.y + imageBounds.height - 1;
			break;
			
		case 2: //center
			x = imageBounds.x + imageBounds.width / 2;
			y = imageBounds.y + imageBounds.height / 2;
			break;
		
		case 3: //top-right
			x = imageBounds.x + imageBounds.width - 1;
			y = imageBounds.y;
			break;
		
		case 4: //bottom-right
			x = imageBounds.x + imageBounds.width - 1;
			y = imageBounds.y + imageBounds.height - 1;
			break;
		
		default:
			break;
		}
		// The spinner listeners are detached while the spinners are set, so this update does not
		// switch the preset combo to Custom Position.
		xSpinner.removeChangeListener(spinnerListener);
		ySpinner.removeChangeListener(spinnerListener);
		xSpinner.setValue(x);
		// With vertical flip and height 480, the bottom-left row 479 shows as 0 in the spinner,
		// and the top-left row 0 shows as 479.
		ySpinner.setValue(flipVertical ? imageBounds.height - 1 - y : y); //show positive value if vertical flip
		// The fields show the pixel plus the saved offsets, so they preview the coordinates this
		// pixel has under the origin in force when the dialog opened.
		showCoordinates(x + originX, toOriginY(y));
		xSpinner.addChangeListener(spinnerListener);
		ySpinner.addChangeListener(spinnerListener);
	}
	
	
	/**
	 * Converts an absolute image row into the displayed y: first flipped when needed, then shifted
	 * by the saved Y offset.
	 */
	private int toOriginY(int y) {
		if(flipVertical) //show positive value
			y = imageBounds.height - 1 - y;
			
		return y + originY;
	}
	
	private void showCoordinates(int x, int y) {
		double nx = x;
		double ny = y;
		Unit newUnit = (Unit)unitCombo.getSelectedItem();
		// For any unit other than pixels, both values are multiplied by the scale converted into
		// that unit.
		if(!newUnit.equals(Unit.PIXEL)) {
			double coef = newUnit.convert(app.getSettings().getScale());
			nx *= coef;
			ny *= coef;
		}
		
		xField.setValue(nx);
		yField.setValue(ny);		
	}
	
	/**
	 * Shows the position selected by the spinners on the image.
	  */
	public final void applySpinnerValues() {
		int x = ((Integer)xSpinner.getValue()).intValue();
		int y = ((Integer)ySpinner.getValue()).intValue();
		// The spinner y is in displayed orientation. Flipping it back gives the image row to
		// centre on; for example, 0 becomes 479 when the height is 480.
		y = flipVertical ? imageBounds.height - 1 - y : y; //absolute y
		app.getDocument().getCanvas().centerOn(x, y);
		Point shiftPoint = new Point(x, y);
		app.getDocument().getCanvas().setCursorPoint(shiftPoint);
	}

	/**
	 * Applies the new origin.
	 */
	public final void applyOrigin() {
		int x = ((Integer)xSpinner.getValue()).intValue();
		int y = ((Integer)ySpinner.getValue()).intValue();

		Calibration settings = app.getSettings();
		Unit sUnit = (Unit)unitCombo.getSelectedItem();
		double scale = settings.getScale();
		scale = sUnit.equals(Unit.PIXEL) ? 1 : scale;
		// Each offset is the rounded pixel-based field value minus the spinner value. Example: if
		// readScaledValue gives 30.4 and the x spinner shows 100, floor(30.9) = 30, so the X
		// offset becomes -70. The y spinner is used as displayed, so with flip on it is the row
		// counted from the bottom.
		x = (int)Math.floor(readScaledValue(xField, sUnit, scale) + 0.5) - x;
		y = (int)Math.floor(readScaledValue(yField, sUnit, scale) + 0.5) - y;
		
		Point newOrigin = new Point(x, y);
		settings = app.getSettings();
		settings.setOffsetX(newOrigin.x);
		settings.setOffsetY(newOrigin.y);
		closeDialog();
	}

	/** 
	 * Resets the position.
	 */
	public final void resetDefaults() {		
		// Selects the corner whose spinner y is 0 in the current orientation. The fields are then
		// set to 0 after any refresh from positionListener, so pressing OK right afterwards gives
		// offsets equal to minus the spinner values.
		positionCombo.setSelectedIndex(flipVertical ? 1 : 0);
		xField.setValue(0.0);
		yField.setValue(0.0);
	}
	
}
