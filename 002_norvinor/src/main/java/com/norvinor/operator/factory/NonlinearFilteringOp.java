/*
 * Image-factory operator offering median, min, max and Kuwahara filtering, chosen from the
 * operator list, with a mask size from 3 to 21 and, except for Kuwahara, a mask shape. The
 * constructor builds a control panel of size and shape combos whose changes go to the view's item
 * listener. process reads the current selections, places that panel in the view's parameters panel
 * and runs the matching JAI operation on the source after BinaryOp.toBinaryFormat. It then passes
 * the result through RegionShape.applyArea with the view's selected area. Median filtering goes
 * through the public static applyMedianFilter, which other code can also call with explicit
 * arguments.
 */
package com.norvinor.operator.factory;

import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.MaxFilterDescriptor;
import javax.media.jai.operator.MaxFilterShape;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.media.jai.operator.MedianFilterShape;
import javax.media.jai.operator.MinFilterDescriptor;
import javax.media.jai.operator.MinFilterShape;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class NonlinearFilteringOp  
extends ImageFactoryOp 
{
	/**
	 * Order matters: process treats index 0 as no filtering and indexes 1 to 4 as median, min, max
	 * and Kuwahara.
	 */
	private static String[] FILTER_TYPES = {
		"None",
		"Median",
		"Min",
		"Max",
		"Kuwahara"
	}; 

	/**
	 * Index order matches the switch statements in process: 0 square, 1 separable square, 2 plus,
	 * 3 X.
	 */
	private static String[] MASK_SHAPES = {		
		"Square",
		"Separable square",
		"Plus",
		"X"		
	};
	
	private JLabel sizeLabel = new JLabel();
	private JComboBox sizeCombo = new JComboBox();	
	private JPanel controlPanel = new JPanel();
	private GridBagLayout layout = new GridBagLayout();
	private Component spacer = Box.createHorizontalStrut(8);
	private JLabel shapeLabel = new JLabel();
	private JComboBox shapeCombo = new JComboBox(MASK_SHAPES);

	public NonlinearFilteringOp(ImageFactoryView ifv) {		
		super("Nonlinear Filtering", FILTER_TYPES, 1, ifv);

		try {
			populateSizes();
			controlPanel.setLayout(layout);
			sizeLabel.setText("Filter size :");
			sizeCombo.addItemListener(imageFactoryView.getItemListener());
			shapeLabel.setText("Filter shape :");
			shapeCombo.addItemListener(imageFactoryView.getItemListener());			
			// The spacer in the weighted cell (1,2) absorbs extra space, keeping the size row (row
			// 0) and the shape row (row 1) at the top left.
			controlPanel.add(spacer,     new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));									
			controlPanel.add(shapeCombo,      new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 7, 5), 0, 0));	
			controlPanel.add(sizeLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));
			controlPanel.add(sizeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 7, 5), 0, 0));		
			controlPanel.add(shapeLabel,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));					
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Odd mask sizes from 3 to 21
	private void populateSizes() {
		// i runs from 0 to 9 and (i << 1) + 3 equals 2i + 3, so i = 0 gives 3 and i = 9 gives 21;
		// the items are boxed Integers, which process casts back.
		for(int i = 0; i < 10; i++) sizeCombo.addItem((i << 1) + 3);	
	}

	@Override
	public final String getHelpEntry() {
		return "Nonlinear_Filtering";
	}

	@Override
	public final PlanarImage process(PlanarImage sourceImg, PlanarImage sourceImg2)	{				
		int type = getJComboBoxOpList().getSelectedIndex();		
		// None returns the source unchanged and skips adding the control panel.
		if(type == 0)  		
			return sourceImg;

		// Shape controls are shown again here because the Kuwahara branch hides them.
		shapeCombo.setVisible(true);
		shapeLabel.setVisible(true);
		imageFactoryView.getParametersPanel().add(controlPanel, BorderLayout.NORTH);

		if(type == 1) { // Median
			MedianFilterShape shape = null; 
			int shapeIndex = shapeCombo.getSelectedIndex();

			switch(shapeIndex) {
			// The default branch covers index 0 (Square) and any other index, such as -1 when
			// nothing is selected.
			default:
				shape = MedianFilterDescriptor.MEDIAN_MASK_SQUARE;
				break;
			case 1:
				shape = MedianFilterDescriptor.MEDIAN_MASK_SQUARE_SEPARABLE;
				break;
			case 2:
				shape = MedianFilterDescriptor.MEDIAN_MASK_PLUS;
				break;
			case 3:
				shape = MedianFilterDescriptor.MEDIAN_MASK_X;
				break;
			}
			
			return applyMedianFilter(sourceImg, shape, ((Integer) sizeCombo.getSelectedItem()).intValue(), imageFactoryView.getSelectedArea());
		}
		else if(type == 2) // Min
		{
			MinFilterShape shape = null; 
			int shapeIndex = shapeCombo.getSelectedIndex();			

			switch(shapeIndex) {
			default:
				shape = MinFilterDescriptor.MIN_MASK_SQUARE;
				break;
			case 1:
				shape = MinFilterDescriptor.MIN_MASK_SQUARE_SEPARABLE;
				break;
			case 2:
				shape = MinFilterDescriptor.MIN_MASK_PLUS;
				break;
			case 3:
				shape = MinFilterDescriptor.MIN_MASK_X;
				break;
			}						
			
			// Same conversion as in applyMedianFilter; the parameter block then holds the shape
			// followed by the odd mask size.
			sourceImg = BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(sourceImg));

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(sourceImg);		
			pb.add(shape);
			pb.add(((Integer) sizeCombo.getSelectedItem()).intValue());			 
			return RegionShape.applyArea(imageFactoryView.getSelectedArea(), JAI.create("minfilter", pb, null));
		}
		else if(type == 3) // Max
		{
			MaxFilterShape shape = null; 
			int shapeIndex = shapeCombo.getSelectedIndex();

			switch(shapeIndex) {
			default:
				shape = MaxFilterDescriptor.MAX_MASK_SQUARE;
				break;
			case 1:
				shape = MaxFilterDescriptor.MAX_MASK_SQUARE_SEPARABLE;
				break;
			case 2:
				shape = MaxFilterDescriptor.MAX_MASK_PLUS;
				break;
			case 3:
				shape = MaxFilterDescriptor.MAX_MASK_X;
				break;
			}						

			sourceImg = BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(sourceImg));

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(sourceImg);		
			pb.add(shape);
			pb.add(((Integer) sizeCombo.getSelectedItem()).intValue());			 
			return RegionShape.applyArea(imageFactoryView.getSelectedArea(), JAI.create("maxfilter", pb, null));
		}
		else { // Kuwahara
			// Kuwahara takes no shape parameter, so the shape controls are hidden and the
			// parameter block carries only the mask size.
			shapeCombo.setVisible(false);
			shapeLabel.setVisible(false);			

			sourceImg = BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(sourceImg));

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(sourceImg);							
			pb.add(((Integer) sizeCombo.getSelectedItem()).intValue());						 
			return RegionShape.applyArea(imageFactoryView.getSelectedArea(), JAI.create("Kuwahara", pb, null));
		}		
	}
	
	/**
	 * Also reached from process for the Median choice. maskSize goes into the parameter block
	 * unchecked; process supplies one of the odd sizes from 3 to 21.
	 */
	public static PlanarImage applyMedianFilter(PlanarImage sourceImg, MedianFilterShape shape, int maskSize, RegionShape areaShape) {		
		
		sourceImg = BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(sourceImg));

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(sourceImg);		
		pb.add(shape);
		pb.add(maskSize);			 
		return RegionShape.applyArea(areaShape, JAI.create("medianfilter", pb, null));
	}
}
