// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.util;

/** An error raised while an image was created or computed; the cause is the original error. */
public class ImagingException extends RuntimeException {
	public ImagingException(String message, Throwable cause) {
		super(message, cause);
	}
}
