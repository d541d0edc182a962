// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** Describes an operation: its name, parameter names and their defaults. */
public interface OperationDescriptor {
	/** Marks a parameter that has no default. */
	Object NO_PARAMETER_DEFAULT = new Object();

	/** The global name the operation is registered and created under. */
	String getName();

	String[] getParamNames();

	Object[] getParamDefaults();
}
