/*
 * Shows a modal dialog whose slider edits the angle of a RotatableBox in whole degrees from -90 to
 * 90. Each slider move updates the border title and writes the new angle to the box at once, in
 * radians, so the drawing changes live. The constructor records the starting angle. When the
 * window is closed, the slider is compared against that angle and the user is asked whether to
 * keep the change; answering No puts the recorded angle back.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AreaPropertiesDialog extends JDialog {

	private JPanel contentPanel = new JPanel();
	private BorderLayout outerLayout = new BorderLayout();

	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	private GridBagLayout buttonLayout = new GridBagLayout();
   
   private JPanel sliderPanel = new JPanel();
   private BorderLayout sliderLayout = new BorderLayout();
   
   private RotatableBox area = null;
   /**
    * Starting angle in whole degrees, rounded from the box's radians. Closing the window uses it
    * both to detect a change and to undo it.
    */
   private int originalAngle;
   
   private JSlider angleSlider = new JSlider();
   private TitledBorder angleBorder = new TitledBorder("Profile Angle : 0\u00B0");

	/**
	 * Initializes 
	 * 
	 */
	public AreaPropertiesDialog() {
      
      try {
		  initComponents();
		}
		catch (Exception e) {e.printStackTrace();}
		
		this.pack();
	}
   
   /**
	 * Initializes
	 *
	 * @param area the area whose angle is edited
	 */
	public AreaPropertiesDialog(RotatableBox area) {
		
      // The dialog is modal and owned by the main window, so showing it blocks the caller until it
      // is hidden or disposed.
      super(MainWindow.getInstance(), "Area Properties", true);
		
      this.area = area;
      
		try {
		  initComponents();
		}
		catch (Exception e) {e.printStackTrace();}
		
		if (area == null) {
			
         this.dispose();
			
      } else {
         
         // Save original angle for comparison
         originalAngle = (int) Math.floor(Math.toDegrees(area.getAngle()) + 0.5);
         // Adding 0.5 and then flooring rounds to the nearest degree, so 44.6° gives 45 and -44.5°
         // gives -44. If this value differs from the slider's current one, the change listener
         // fires and writes the rounded angle back to the box right away.
         angleSlider.setValue(originalAngle);
      }
		
		this.pack();
	}

	private void initComponents() {
		
      contentPanel.setLayout(outerLayout);
		
      okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnOK(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnCancel(e);
			}
		});
		
		buttonPanel.setLayout(buttonLayout);
		
      sliderPanel.setLayout(sliderLayout);
      
      angleSlider.setMajorTickSpacing(30);
      // Together with the minimum below, this fixes the range to -90..90 degrees, with labels
      // every 30 degrees.
      angleSlider.setMaximum(90);
      angleSlider.setMinimum(-90);
      angleSlider.setPaintLabels(true);
      angleSlider.setPaintTicks(true);
      angleSlider.setBorder(angleBorder);
      
      SwingUtils.setWidth(angleSlider, 80);
      
      angleSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sliderChanged(e);
			}
		});
      
      sliderPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		this.getContentPane().add(contentPanel);
		
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 15), 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 15), 0, 0));
      
		contentPanel.add(sliderPanel, BorderLayout.CENTER);
		sliderPanel.add(angleSlider, BorderLayout.CENTER);
      
      angleSlider.setMinorTickSpacing(5);
	}
	
	void OnOK(ActionEvent event) {
		
		this.dispose();
	}

	void OnCancel(ActionEvent event) {

		// Cancel does not restore the starting angle; the angle the slider last applied stays on
		// the box.
		this.dispose();
	}
   
   final void sliderChanged(ChangeEvent event) {
      
      int value = angleSlider.getValue();
		// Setting the title does not repaint the border, so the slider that carries the border is
		// repainted here.
		angleBorder.setTitle("Profile Angle : " + value + "\u00B0");
		angleSlider.repaint();

		// Apply the new angle
		area.setAngle(Math.toRadians(value));
   }
	
	@Override
	protected final void processWindowEvent(WindowEvent e) {
		
		// Only the closing request is handled here. Every event, including this one, is still
		// passed on to the superclass afterwards.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			
         AreaPropertiesDialog dlg = this;
			// Check if values have been modified
			if (originalAngle != dlg.angleSlider.getValue()) {
				
            int state = 
               JOptionPane.showConfirmDialog(
                     dlg,
                     "Do you want to save changes ?",
                     "Save Changes",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.WARNING_MESSAGE);
				
            // No restores the rounded starting angle and Yes keeps the angle the slider applied;
            // both then dispose. Any other result, such as dismissing the prompt, neither restores
            // nor disposes here.
            if (state == JOptionPane.NO_OPTION)
					area.setAngle(Math.toRadians(originalAngle));
            if (state == JOptionPane.YES_OPTION || state == JOptionPane.NO_OPTION)
					this.dispose();
				
			} else
				this.dispose();
		}
		
		super.processWindowEvent(e);
	}
}
