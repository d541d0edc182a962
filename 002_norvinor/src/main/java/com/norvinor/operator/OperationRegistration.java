/*
 * Collects one instance of each operation descriptor, then registers every one with the operation
 * registry of JAI's default instance, both as a descriptor and as the rendered-image factory that
 * builds its images. Because each descriptor is also its own factory, an operation requested by
 * name through JAI.create reaches that descriptor's create method. The class holds no state and
 * cannot be instantiated, and all the work happens in one static call.
 */
package com.norvinor.operator;

import com.norvinor.operator.background.BackgroundConstructDescriptor;
import com.norvinor.operator.background.BackgroundSubtractDescriptor;
import com.norvinor.operator.background.ColorThresholdDescriptor;
import com.norvinor.operator.background.ColorThresholdMaskDescriptor;
import com.norvinor.operator.background.ConvertIhsToRgbDescriptor;
import com.norvinor.operator.background.ConvertRgbToIhsDescriptor;
import com.norvinor.operator.background.GrainCuttingDescriptor;
import com.norvinor.operator.background.KMeansClusterDescriptor;
import com.norvinor.operator.background.KuwaharaDescriptor;
import com.norvinor.operator.background.LoadImageDescriptor;
import com.norvinor.operator.descriptors.ApplyAreaDescriptor;
import com.norvinor.operator.descriptors.BorderKillDescriptor;
import com.norvinor.operator.descriptors.CountPixelsDescriptor;
import com.norvinor.operator.descriptors.DistanceDescriptor;
import com.norvinor.operator.descriptors.DistanceMarkersDescriptor;
import com.norvinor.operator.descriptors.FormatBinaryDescriptor;
import com.norvinor.operator.descriptors.HolesFillDescriptor;
import com.norvinor.operator.descriptors.MarkerFactoryDescriptor;
import com.norvinor.operator.descriptors.NotBinaryDescriptor;
import com.norvinor.operator.descriptors.ReconstructByMarkerDescriptor;
import com.norvinor.operator.descriptors.ThresholdToBinDescriptor;
import com.norvinor.operator.labeling.WatershedDescriptor;
import com.norvinor.operator.morphology.BlackTopHatDescriptor;
import com.norvinor.operator.morphology.CloseDescriptor;
import com.norvinor.operator.morphology.DilateGrayDescriptor;
import com.norvinor.operator.morphology.ErodeGrayDescriptor;
import com.norvinor.operator.morphology.ExternalGradientDescriptor;
import com.norvinor.operator.morphology.InternalGradientDescriptor;
import com.norvinor.operator.morphology.MorphDilateDescriptor;
import com.norvinor.operator.morphology.MorphErodeDescriptor;
import com.norvinor.operator.morphology.OpenDescriptor;
import com.norvinor.operator.morphology.WhiteTopHatDescriptor;

import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.registry.RIFRegistry;

/**
 * Registers the program's image operations with JAI; the start calls it once, before any image
 * is opened.
 */
public final class OperationRegistration {

	/**
	 * Private so that the class is used only through its static method.
	 */
	private OperationRegistration() {
	}

	public static void registerAll() {
		// Every element is cast to RenderedImageFactory below, so each class added here must
		// implement that interface as well as extend OperationDescriptorImpl, or the cast throws a
		// ClassCastException during registration.
		OperationDescriptorImpl[] descriptors = {
			new ApplyAreaDescriptor(), new BackgroundSubtractDescriptor(), new BlackTopHatDescriptor(),
			new BorderKillDescriptor(), new CloseDescriptor(), new ColorThresholdDescriptor(),
			new ColorThresholdMaskDescriptor(), new ConvertRgbToIhsDescriptor(), new CountPixelsDescriptor(),
			new DilateGrayDescriptor(), new DistanceDescriptor(), new DistanceMarkersDescriptor(),
			new ErodeGrayDescriptor(), new ExternalGradientDescriptor(), new GrainCuttingDescriptor(),
			new HolesFillDescriptor(), new InternalGradientDescriptor(), new KMeansClusterDescriptor(),
			new LoadImageDescriptor(), new MarkerFactoryDescriptor(), new MorphDilateDescriptor(),
			new MorphErodeDescriptor(), new OpenDescriptor(), new ReconstructByMarkerDescriptor(),
			new WatershedDescriptor(), new WhiteTopHatDescriptor(),
			// operations called by name that had no descriptor
			new FormatBinaryDescriptor(), new NotBinaryDescriptor(), new ThresholdToBinDescriptor(),
			new KuwaharaDescriptor(), new BackgroundConstructDescriptor(), new ConvertIhsToRgbDescriptor()
		};
		// Registering on the default instance's registry makes the operations visible to
		// JAI.create and to any other code that uses that default instance.
		OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();
		for (OperationDescriptorImpl d : descriptors) {
			// The descriptor goes in first because the factory registration below is keyed by the
			// operation name that the descriptor supplies through getName, and the registry must
			// already know that name.
			registry.registerDescriptor(d);
			// Registers the same object as the rendered-mode factory under the product name
			// com.norvinor, which is the Vendor value the shown descriptors declare.
			RIFRegistry.register(registry, d.getName(), "com.norvinor", (RenderedImageFactory) d);
		}
	}
}
