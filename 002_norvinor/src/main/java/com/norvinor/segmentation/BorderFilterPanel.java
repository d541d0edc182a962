package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.AppFonts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * This class represents the Border filter pipeline step, which removes all
 * the objects touching the borders of an area. The user selects which
 * borders need to be checked. This UI tool consists of five widgets
 * (JCheckBox): the "All borders" check-box marks or unmarks the four border
 * check-boxes, and follows their state when they are changed one by one.
 */

public final class BorderFilterPanel extends PipelineStep {
  	
	private AreaPanel filter;
	private Component spacer;
	private GridBagLayout layout = new GridBagLayout();
	private JCheckBox allBorders = new JCheckBox();
	private JCheckBox topBorder = new JCheckBox();
	private JCheckBox bottomBorder = new JCheckBox();
	private JCheckBox rightBorder = new JCheckBox();
	private JCheckBox leftBorder = new JCheckBox();
	private JLabel infoLabel = new JLabel();


	/**
	 * Creates a new border filter step, associated to the area panel provided 
	 * as argument.
	 * 
	 * @param area  The reference to the area panel, or null.
	 */
	public BorderFilterPanel(AreaPanel area) { 					
		super();
		setLabel("Border filter");				
		filter = area;
		// A failure while building the widgets is only printed, so the panel is still created,
		// possibly incomplete.
		try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }		
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		
		// Drops the reference to the area panel; nothing else here is released.
		filter = null;
		super.finalize();
	}


	/**
	 * Returns the current state of the border filters as selected by the 
	 * user.
	 * 
	 * @return  true: if the specific border is enabled as filter; false 
	 *          otherwise. The order of the states respects the following 
	 *          convention: left, top, right, bottom.
	 */
	public boolean[] getSelectedStates() {
		
		// Index order is left, top, right, bottom; setSelection() reads the same order, so both
		// must change together.
		boolean[] states = new boolean[4];
		states[0] = leftBorder.isSelected();
		states[1] = topBorder.isSelected();
		states[2] = rightBorder.isSelected();
		states[3] = bottomBorder.isSelected();
		return states;		
	}



	
	/**
	 * Returns the border filters settings (see getSelectedStates()), if
	 * the step is ready to be executed. Otherwise it returns null.
	 * The step is ready if at least one of the border widgets has been 
	 * checked and i) it is the first step in the pipeline, or ii) all 
	 * borders have been checked.
	 * 
	 * @return  The border filters settings, or null.
	 */
	public boolean[] getSettings() {
		
		// No border checked means there is nothing to filter, so the step reports not ready
		// regardless of its position in the pipeline.
		if(! topBorder.isSelected() && ! leftBorder.isSelected() &&
				! bottomBorder.isSelected() && ! rightBorder.isSelected())
			return null;
		// Outside the first pipeline step only a full selection is accepted, so a partial one
		// makes the step not ready and null is returned.
		if(filter != null) {
			// first step: return settings.
			if(filter.selectedArea().getType() == 0)
				return getSelectedStates();
			else {
				// additional step: only the "all the borders" selection
				// is accepted.
				if(allBorders.isSelected())
					return getSelectedStates();		
				else
					return null;
			}
		}
		else
			// no area panel attached.
			return getSelectedStates();
	}	
	
		
	/**
	 * Changes the checked state of the border widgets with the values provided.
	 * The "all borders" widget is then updated to follow the new states.
	 * Arrays whose length is not 4 are ignored.
	 * 
	 * @param selection  The array of selected states in the same order as 
	 *                   returned by getSelectedStates().
	 */
	public void setSelection(boolean[] selection) {
		
		// Any other length leaves every widget unchanged; a null array throws rather than being
		// ignored.
		if(selection.length == 4) {
			leftBorder.setSelected(selection[0]);
			topBorder.setSelected(selection[1]);
			rightBorder.setSelected(selection[2]);
			bottomBorder.setSelected(selection[3]);
			updateAllBorders();
		}
	}
	

	/**
	 * This interface function causes all the border widgets over the
	 * panel to be cleared (see PipelineStep descriptor).
	 */
	@Override
	public void execute() {

		// Clearing also unchecks "All borders" directly, because setSelected() here fires no
		// action events and updateAllBorders() is not run.
		topBorder.setSelected(false);
		leftBorder.setSelected(false);
		bottomBorder.setSelected(false);
		rightBorder.setSelected(false);
		allBorders.setSelected(false);		
	}
	
	
	/**
	 * Nothing to do for this step.
	 */
	@Override
	public void cleanup() {
		
		// no operation.
	}
	
	
	// Triggered when the "all borders" button is used to mark/unmark all
	// the other borders in the same state.
	private void toggleAllBorders() {
		
		// setSelected() does not fire action events, so the border listeners are not triggered and
		// "All borders" keeps its own state.
		if(allBorders.isSelected()) {
			topBorder.setSelected(true);
			leftBorder.setSelected(true);
			bottomBorder.setSelected(true);
			rightBorder.setSelected(true);
		}
		else {
			topBorder.setSelected(false);
			leftBorder.setSelected(false);
			bottomBorder.setSelected(false);
			rightBorder.setSelected(false);
		}	
	}
	
	
	// Triggered when one or more of four border widgets change their
	// checked state.
	private void updateAllBorders() {
		
		// The listener is detached so that setting the check-box programmatically cannot run
		// toggleAllBorders() and overwrite the four border states being reported; it must be
		// re-added afterwards, or the "All borders" widget stops driving the others.
		allBorders.removeActionListener(allBordersListener);
		if(allBordersSelected())
			allBorders.setSelected(true);
		else
			allBorders.setSelected(false);
		allBorders.addActionListener(allBordersListener);
	}
	
	
	// Returns true when all the four border widgets are checked.
	private boolean allBordersSelected() {
		
		if(topBorder.isSelected() &&leftBorder.isSelected() &&
				bottomBorder.isSelected() && rightBorder.isSelected())
			return true;
		else 
			return false;
	}	
	
	
	/**
	 * Returns the state of the Top border widget.
	 * 
	 * @return  true: selected; false: not selected.
	 */
	public boolean isTopSelected() {
		
		return topBorder.isSelected();
	}
	

	/**
	 * Returns the state of the Right border widget.
	 * 
	 * @return  true: selected; false: not selected.
	 */
	public boolean isRightSelected() {
		
		return rightBorder.isSelected();
	}
	

	/**
	 * Returns the state of the Left border widget.
	 * 
	 * @return  true: selected; false: not selected.
	 */
	public boolean isLeftSelected() {
		
		return leftBorder.isSelected();
	}

	/**
	 * Returns the state of the Bottom border widget.
	 * 
	 * @return  true: selected; false: not selected.
	 */
	public boolean isBottomSelected() {
		
		return bottomBorder.isSelected();
	}
	

	// The border widgets are enabled only if the border filter is the
	// first step in the pipeline. Otherwise they are disabled and, if not
	// all checked, they are set to the state of the "All borders" widget.
	@Override
	public void onHide() {
		
		// With no area panel attached the step is treated as the first one, leaving the widgets
		// enabled.
		int step_number = 0;
		if (filter != null)
			step_number = filter.selectedArea().getType();
		if(step_number == 0) {
			topBorder.setEnabled(true);
			leftBorder.setEnabled(true);
			bottomBorder.setEnabled(true);
			rightBorder.setEnabled(true);
		}
		else {
			topBorder.setEnabled(false);
			leftBorder.setEnabled(false);
			bottomBorder.setEnabled(false);
			rightBorder.setEnabled(false);
		}
		if (filter != null) {
			// When this is not the first step and only some borders are checked, the "All borders"
			// state is pushed onto the four widgets, which are disabled here and cannot be
			// corrected by the user.
			if (! allBordersSelected())
				if (filter.selectedArea().getType() != 0)
					toggleAllBorders();
		}
	}
	
	
	// Method called by the default constructor to set the UI controls.
    private void jbInit() throws Exception {

    	this.setLayout(layout);
        this.setOpaque(false);
        spacer = Box.createHorizontalStrut(8);
        allBorders.setFont(AppFonts.getFont11());
        allBorders.setOpaque(false);
        allBorders.setRolloverEnabled(false);
        allBorders.setText("All borders");
        // The same listener instance is reused so updateAllBorders() can remove and re-add it.
        allBorders.addActionListener(allBordersListener);
        topBorder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		updateAllBorders();
        	}});
        topBorder.setText("Top");
        topBorder.setFont(AppFonts.getFont11());
        topBorder.setOpaque(false);
        bottomBorder.setFont(AppFonts.getFont11());
        bottomBorder.setOpaque(false);
        bottomBorder.setText("Bottom");
        bottomBorder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		updateAllBorders();
        	}});
        rightBorder.setFont(AppFonts.getFont11());
        rightBorder.setOpaque(false);
        rightBorder.setText("Right");
        rightBorder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		updateAllBorders();
        	}});
        leftBorder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		updateAllBorders();
        	}});
        leftBorder.setText("Left");
        leftBorder.setFont(AppFonts.getFont11());
        leftBorder.setOpaque(false);
        infoLabel.setText("This filter removes all the objects touching the borders of an Area. ");
        infoLabel.setFont(AppFonts.getFont11());
        // The spacer is the only component with non-zero weights, so it takes all extra space and
        // keeps the check-boxes packed at the top left.
        this.add(spacer, new GridBagConstraints(4, 5, 1, 1, 1.0, 1.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(topBorder, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 5, 0), 0, 0));
        this.add(allBorders, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        this.add(rightBorder, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Spans two columns so the Bottom label sits under Top and extends beneath Right, forming
        // a compass-like layout around row 3.
        this.add(bottomBorder, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        this.add(leftBorder, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        this.add(infoLabel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    }
    
    /**
     * Declared as a field initializer, so it is assigned before the constructor body runs
     * jbInit().
     */
    private ActionListener allBordersListener = new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		toggleAllBorders();
    	}                                     
    };

}
