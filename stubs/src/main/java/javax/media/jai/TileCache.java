// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** Holds computed tiles. */
public interface TileCache {
	/** Drops every tile. */
	void flush();
}
