// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.renderable.RenderedImageFactory;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Operations by name, compared without regard to case: their descriptors and the factories that
 * render them. A descriptor that is itself a factory renders its operation unless another factory
 * is registered.
 */
public class OperationRegistry {
	private final Map<String, OperationDescriptor> descriptors = new HashMap<String, OperationDescriptor>();
	private final Map<String, RenderedImageFactory> factories = new HashMap<String, RenderedImageFactory>();

	OperationRegistry() {
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public synchronized void registerDescriptor(OperationDescriptor descriptor) {
		// A second descriptor with the same name replaces the first here, unlike JAI, which throws
		// IllegalArgumentException.
		descriptors.put(key(descriptor.getName()), descriptor);
	}

	/** Makes the factory render the named operation (see registry.RIFRegistry). */
	public synchronized void registerFactory(String operationName, RenderedImageFactory factory) {
		factories.put(key(operationName), factory);
	}

	synchronized OperationDescriptor getDescriptor(String operationName) {
		return descriptors.get(key(operationName));
	}

	synchronized RenderedImageFactory getFactory(String operationName) {
		RenderedImageFactory f = factories.get(key(operationName));
		OperationDescriptor d = getDescriptor(operationName);
		return f == null && d instanceof RenderedImageFactory ? (RenderedImageFactory) d : f;
	}
}
