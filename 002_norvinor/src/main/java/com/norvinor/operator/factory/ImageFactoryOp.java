package com.norvinor.operator.factory;

import javax.media.jai.PlanarImage;
import javax.swing.JComboBox;

/**
 * This class is the base class for the image factory operators.
 *
 */
public abstract class ImageFactoryOp {

	/**
	 * Name of operator.
	 */
	private String name;

	/**
	 * How many are needed (0,1 or 2).
	 * then this number of image panels
	 * should be shown when this operator
	 * is selected.
	 */
	private int numberOfSource;

	/**
	 * JComboBox containing operations.
	 */
	private JComboBox jComboBoxOpList;

	/**
	 * The host image factory view.
	 */
	protected ImageFactoryView imageFactoryView = null;

	/**
	 * Constructor for the ImageFactoryOp class.
	 *
	 * @param className
	 *            Class name
	 * @param operations
	 *            Array of operation names
	 * @param imgSrc
	 *            Image number
	 * @param imageFactoryView
	 *            The host image factory view
	 */
	public ImageFactoryOp(
		final String className, final Object[] operations,
		final int imgSrc,
		final ImageFactoryView imageFactoryView
	) {
		this.name = className;
		this.numberOfSource = imgSrc;
		// The item order is the index order that subclasses use, for example index 0 as "None".
		this.jComboBoxOpList = new JComboBox(operations);
		this.jComboBoxOpList.setMaximumRowCount(10);

		/* Store host imageFactoryView. */
		this.imageFactoryView = imageFactoryView;
	}

	/**
	 * Constructor that leaves the members unset.
	 */
	protected ImageFactoryOp() {
	    /* Don't init members. */
	}

	@Override
	protected void finalize() throws Throwable {
		this.jComboBoxOpList = null;
		this.imageFactoryView = null;
		super.finalize();
	}
	/**
	 * Returns the key that the host view uses to look up help for this operator.
	 */
	public abstract String getHelpEntry();

	/**
	 * Return the name of this operator.
	 *
	 * @return [Return the name of this operator]
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Call this method with 2 images to get the result.
	 *
	 * @param sourceImage1
	 *            The source image 1
	 * @param sourceImage2
	 *            The source image 2
	 * @return PlanarImage The result image
	 */
	public abstract PlanarImage process(
		PlanarImage sourceImage1,
		PlanarImage sourceImage2
	);

	/**
	 * Get method for JComboBoxOpList.
	 *
	 * @return [Return jComboBoxOpList]
	 */
	public JComboBox getJComboBoxOpList() {
		/*
		 * Set based on how many windows I ask to be visible.
		 */
		this.imageFactoryView.setSource1Visible(this.numberOfSource >= 1);
		// Each call resets source visibility from numberOfSource, so any override a subclass makes
		// must come after this call.
		this.imageFactoryView.setSource2Visible(this.numberOfSource == 2);
		return this.jComboBoxOpList;
	}

	/**
	 * Get method for the host imageFactoryView.
	 *
	 * @return [Return imageFactoryView]
	 */
	public ImageFactoryView getImageFactoryView() {
		return this.imageFactoryView;
	}

	/**
	 * Get method for the number of sources.
	 *
	 * @return [Return the number of source]
	 */
	public int getNumberOfSource() {
		return this.numberOfSource;
	}
}
