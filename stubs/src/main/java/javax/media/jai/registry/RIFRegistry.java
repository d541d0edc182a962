// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.registry;

import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationRegistry;

/** Registers the factories that render operations. */
public final class RIFRegistry {
	private RIFRegistry() {
	}

	public static void register(OperationRegistry registry, String operationName, String productName,
			RenderedImageFactory factory) {
		// productName is ignored; JAI files the factory under it.
		registry.registerFactory(operationName, factory);
	}
}
