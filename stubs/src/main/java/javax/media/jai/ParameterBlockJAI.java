// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

/** A parameter block for a named operation, its parameters preset to their defaults and settable by name. */
public class ParameterBlockJAI extends ParameterBlock {
	private final String[] names;

	public ParameterBlockJAI(String operationName) {
		OperationDescriptor d = JAI.getDefaultInstance().getOperationRegistry().getDescriptor(operationName);
		if (d == null)
			throw new IllegalArgumentException("Operation not registered: " + operationName);
		names = d.getParamNames();
		Object[] defaults = d.getParamDefaults();
		for (int i = 0; i < names.length; i++) {
			Object v = defaults == null ? null : defaults[i];
			add(v == OperationDescriptor.NO_PARAMETER_DEFAULT ? null : v);
		}
	}

	public ParameterBlockJAI setParameter(String name, Object value) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name)) {
				set(value, i);
				return this;
			}
		throw new IllegalArgumentException("No parameter " + name);
	}
}
