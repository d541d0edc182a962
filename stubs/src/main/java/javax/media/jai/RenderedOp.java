// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * An operation node: name, parameter block (sources and parameters) and hints. It is rendered when
 * first needed; every change drops the rendering so that the node renders again. It is serialized
 * as its name and block, and renders again when read back.
 */
public class RenderedOp extends PlanarImage implements Serializable {
	private String operationName;
	private ParameterBlock pb;
	private transient RenderingHints hints;
	private transient PlanarImage rendering;

	RenderedOp(String operationName, ParameterBlock pb, RenderingHints hints) {
		this.operationName = operationName;
		this.pb = (ParameterBlock) pb.clone();
		this.hints = hints;
	}

	/** The image the operation's factory gave, as it gave it. */
	public synchronized PlanarImage getRendering() {
		if (rendering == null)
			rendering = JAI.render(operationName, pb, hints == null ? new RenderingHints(null) : hints);
		return rendering;
	}

	public String getOperationName() {
		return operationName;
	}

	public synchronized void setOperationName(String name) {
		// Only this node's rendering is dropped; JAI also notifies the nodes that render from it.
		operationName = name;
		rendering = null;
	}

	/**
	 * Returns the node's own block, so changes made to it keep the old rendering; JAI returns a
	 * clone.
	 */
	public ParameterBlock getParameterBlock() {
		return pb;
	}

	public synchronized void setParameterBlock(ParameterBlock block) {
		pb = (ParameterBlock) block.clone();
		rendering = null;
	}

	public Vector getParameters() {
		return pb.getParameters();
	}

	public synchronized void setParameter(Object param, int index) {
		pb.set(param, index);
		rendering = null;
	}

	public Vector getSources() {
		return pb.getSources();
	}

	public synchronized void setSource(Object source, int index) {
		pb.setSource(source, index);
		rendering = null;
	}

	public synchronized void setSources(List sources) {
		pb.setSources(new Vector<Object>(sources));
		rendering = null;
	}

	public int getNumSources() {
		return pb.getNumSources();
	}

	public int getMinX() { return getRendering().getMinX(); }
	public int getMinY() { return getRendering().getMinY(); }
	public int getWidth() { return getRendering().getWidth(); }
	public int getHeight() { return getRendering().getHeight(); }
	public int getTileWidth() { return getRendering().getTileWidth(); }
	public int getTileHeight() { return getRendering().getTileHeight(); }
	public int getTileGridXOffset() { return getRendering().getTileGridXOffset(); }
	public int getTileGridYOffset() { return getRendering().getTileGridYOffset(); }
	public SampleModel getSampleModel() { return getRendering().getSampleModel(); }
	public ColorModel getColorModel() { return getRendering().getColorModel(); }

	public Raster getTile(int tx, int ty) {
		return getRendering().getTile(tx, ty);
	}

	public Object getProperty(String name) {
		return getRendering().getProperty(name);
	}

	public void setProperty(String name, Object value) {
		getRendering().setProperty(name, value);
	}

	public String[] getPropertyNames() {
		return getRendering().getPropertyNames();
	}

	public synchronized void dispose() {
		if (rendering != null)
			rendering.dispose();
	}
}
