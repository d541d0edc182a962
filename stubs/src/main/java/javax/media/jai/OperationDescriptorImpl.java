// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** An operation description built from its resources ("GlobalName") and parameter lists. */
public abstract class OperationDescriptorImpl implements OperationDescriptor {
	private final String name;
	private final String[] paramNames;
	private final Object[] paramDefaults;

	public OperationDescriptorImpl(String[][] resources, String[] supportedModes, int numSources,
			String[] paramNames, Class<?>[] paramClasses, Object[] paramDefaults, Object[] validParamValues) {
		String global = null;
		for (String[] pair : resources)
			if ("GlobalName".equals(pair[0]))
				global = pair[1];
		// A missing GlobalName leaves the name null here, unlike JAI, which throws
		// IllegalArgumentException.
		this.name = global;
		this.paramNames = paramNames == null ? new String[0] : paramNames;
		this.paramDefaults = paramDefaults;
	}

	public String getName() {
		return name;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	/** The defaults, or null when the operation declares none. */
	public Object[] getParamDefaults() {
		return paramDefaults;
	}
}
