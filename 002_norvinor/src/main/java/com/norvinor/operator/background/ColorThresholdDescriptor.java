/*
 * Describes a JAI operation called "ColorThreshold" and acts as its factory. create checks that
 * the block holds exactly two non-empty double[] parameters, low and high, and a three-band
 * source. It then builds a ColorThresholdImage over that source, with colormap hints and the
 * layout taken from them. Any failed check makes create return null rather than throw.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.tools.JaiHints;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * An OperationDescriptor and factory for the "ColorThreshold" operation,
 * which thresholds a three-band image between "low" and "high" values.
 */
public final class ColorThresholdDescriptor extends OperationDescriptorImpl
	implements RenderedImageFactory {

	/**
	 * Name, vendor and argument descriptions that the descriptor publishes for the operation.
	 */
	private static final String[][] resources = {
		{ "GlobalName",  "ColorThreshold" },
		{ "LocalName",   "ColorThreshold" },
		{ "Vendor",      "com.norvinor" },
		{ "Description", "Threshold a color image" },
		{ "DocURL",      "" },
		{ "Version",     "1.0" },
		{ "arg0Desc",    "low" },
		{ "arg1Desc",    "high" }
	};

	private static String[] sourceNames = { "rendered" };

	/**
	 * Neither parameter has a default, so a caller must supply both low and high.
	 */
	private static final Object[] parameterDefaults = {
		NO_PARAMETER_DEFAULT, NO_PARAMETER_DEFAULT
	};

	private static final String[] parameterNames = { "low", "high" };

	private static final Class[] parameterClasses = {
		double[].class, double[].class
	};

	/**
	 * Declares one source. The two trailing nulls give no parameter defaults and no valid-value
	 * ranges, so range checking is left to create.
	 */
	public ColorThresholdDescriptor() {
		super(resources,
			  sourceNames,
			  1,
			  parameterNames, parameterClasses,
			  null,          null);
	}

	/** Validates the parameters and creates the rendering. */
	public final RenderedImage create(ParameterBlock pb,
						RenderingHints hints) {
		// Validate the parameters.
		boolean isValid = false;
		// A block with more or fewer than two parameters is rejected before either parameter is
		// looked at.
		if(pb.getNumParameters() == 2) {
			isValid = true;
			// Each parameter must be a non-null double[] with at least one element. An empty
			// double[0] fails, while a one-element array passes even though the source has three
			// bands.
			for (int i = 0; i < 2; i++) {
			  Object obj = pb.getObjectParameter(i);
			  if (obj == null) {
				isValid = false;
				break;
			  } else if(!(obj instanceof double[]) ||
					((double[])obj).length < 1) {
				isValid = false;
				break;
			  }
			}
		}

		// Returning null, not an exception, is how this factory reports that it produced no
		// rendering.
		if(!isValid) return null; // Do not render.

		// Only three-band sources are supported.
		if (! (pb.getRenderedSource(0) != null && pb.getRenderedSource(0).getSampleModel().getNumBands() == 3) )
			return null;
		// The cast requires the source to be a PlanarImage. Any other RenderedImage fails with
		// ClassCastException.
		PlanarImage source = (PlanarImage)pb.getRenderedSource(0);
		// The caller's hints are discarded and replaced, so they have no effect on the output
		// layout.
		hints = JaiHints.createColormapHints();
		
		return new ColorThresholdImage(source,
					  hints,
					  JaiHints.getImageLayout(hints),
					  (double[])pb.getObjectParameter(0),
					  (double[])pb.getObjectParameter(1));
	}
}
