// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import com.sun.media.jai.util.SunTileCache;

import javax.media.jai.util.ImagingException;

/** Creates operation nodes by name, with the shared registry and tile cache. */
public final class JAI {
	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(1, ImageLayout.class);
	public static final RenderingHints.Key KEY_TILE_CACHE = new HintKey(2, TileCache.class);
	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(3, BorderExtender.class);
	public static final RenderingHints.Key KEY_REPLACE_INDEX_COLOR_MODEL = new HintKey(4, Boolean.class);
	public static final RenderingHints.Key KEY_TRANSFORM_ON_COLORMAP = new HintKey(5, Boolean.class);

	private static final JAI DEFAULT = new JAI();
	private final OperationRegistry registry = new OperationRegistry();
	private final TileCache tileCache = new SunTileCache();

	private JAI() {
		StandardOps.register(registry);
	}

	public static JAI getDefaultInstance() {
		return DEFAULT;
	}

	public OperationRegistry getOperationRegistry() {
		return registry;
	}

	public TileCache getTileCache() {
		return tileCache;
	}

	/**
	 * A node for the named operation on a copy of the block, rendered at once; null when the
	 * operation's factory gives no image. Null hints stand for an empty, modifiable set.
	 */
	public static RenderedOp create(String operationName, ParameterBlock pb, RenderingHints hints) {
		RenderedOp op = new RenderedOp(operationName, pb, hints == null ? new RenderingHints(null) : hints);
		return op.getRendering() == null ? null : op;
	}

	public static RenderedOp create(String operationName, ParameterBlock pb) {
		return create(operationName, pb, null);
	}

	public static RenderedOp create(String operationName, Object param) {
		return create(operationName, new ParameterBlock().add(param), null);
	}

	/**
	 * Renders the operation: parameters missing at the end of the block are added from the
	 * descriptor's defaults, errors come out as ImagingException holding them.
	 */
	static PlanarImage render(String operationName, ParameterBlock pb, RenderingHints hints) {
		OperationRegistry reg = DEFAULT.registry;
		OperationDescriptor d = reg.getDescriptor(operationName);
		RenderedImageFactory f = reg.getFactory(operationName);
		if (f == null)
			throw new IllegalArgumentException("Operation not registered: " + operationName);
		// Parameters are not checked against the descriptor here, unlike JAI, which throws
		// IllegalArgumentException for invalid ones.
		if (d != null) {
			Object[] defaults = d.getParamDefaults();
			for (int i = pb.getNumParameters(); i < d.getParamNames().length; i++) {
				Object v = defaults == null ? null : defaults[i];
				pb.add(v == OperationDescriptor.NO_PARAMETER_DEFAULT ? null : v);
			}
		}
		try {
			RenderedImage im = f.create(pb, hints);
			return PlanarImage.wrapRenderedImage(im);
		} catch (ImagingException e) {
			throw e;
		} catch (RuntimeException | OutOfMemoryError e) {
			throw new ImagingException(operationName + ": " + e, e);
		}
	}

	private static final class HintKey extends RenderingHints.Key {
		private final Class<?> valueClass;

		HintKey(int key, Class<?> valueClass) {
			super(key);
			this.valueClass = valueClass;
		}

		public boolean isCompatibleValue(Object value) {
			return valueClass.isInstance(value);
		}
	}
}
