package com.norvinor.operator.factory;

import com.norvinor.mainlib.tools.ByteLutCollection;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies a pseudo color map to the image.
 *
 */
public final class PseudoColorOp extends ImageFactoryOp {
	private JPanel panel = new JPanel();

	private JLabel iconLabel = new JLabel();

	private BorderLayout borderLayout = new BorderLayout();

	private JPanel sliderPanel = new JPanel();

	private GridBagLayout gridBagLayout = new GridBagLayout();

	private JSlider offsetSlider = new JSlider();

	private TitledBorder offsetBorder = new TitledBorder("Offset : 0");

	/**
	 * Constructor for the PseudoColorOp class.
	 *
	 * @param imageFactoryView
	 *            The host image factory view
	 */
	public PseudoColorOp(final ImageFactoryView imageFactoryView) {
		/* Instantiate base class. */
		super(
			"Pseudo Color",
			ByteLutCollection.LUT_COLLECTION, 1, imageFactoryView
		);
		try {
			this.initUi();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the base fields unset, so imageFactoryView is null and initUi fails on the slider
	 * listener. The error is only printed.
	 */
	protected PseudoColorOp() {
		try {
			this.initUi();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * [Init ui].
	 */
	private void initUi() {
		this.panel.setLayout(this.borderLayout);
		this.sliderPanel.setLayout(this.gridBagLayout);

		/* Setup slider. */
		this.offsetSlider.setMinimum(0);
		// The range 0-255 matches the 256 LUT entries, so each offset is a valid rotation.
		this.offsetSlider.setMaximum(255);
		this.offsetSlider.setValue(0);
		// This listener only updates the border title; the host view's listener, added last,
		// redoes the image.
		this.offsetSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
			    PseudoColorOp.this.offsetBorder.setTitle(
					  "Offset : "
					+ PseudoColorOp.this.offsetSlider.getValue()
					+ " "
				);
				PseudoColorOp.this.offsetSlider.repaint();
			}
		});
		this.offsetSlider.setBorder(this.offsetBorder);
		SwingUtils.configureSlider(this.offsetSlider, 80);

		this.panel.add(this.sliderPanel, BorderLayout.CENTER);
		this.panel.add(this.iconLabel, BorderLayout.NORTH);
		this.sliderPanel.add(
			this.offsetSlider,
			new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(10, 5, 5, 5), 0, 0
			)
		);

		/*
		 * Update image on slider change.
		 */
		this.offsetSlider.addChangeListener(
			this.imageFactoryView.getSliderListener());
	}

	@Override
	public final String getHelpEntry() {
		return "Pseudo_Color";
	}

	@Override
	public final PlanarImage process(
		final PlanarImage sourceImage1,
		final PlanarImage sourceImage2
	) {
		// The panel is rebuilt on each call, so the "None" entry at index 0 shows no controls and
		// returns the source as it is.
		this.panel.removeAll();
		int selection = this.getJComboBoxOpList().getSelectedIndex();
		if (selection == 0) {
			return sourceImage1;
		}
		this.panel.add(this.iconLabel, BorderLayout.NORTH);
		this.panel.add(this.sliderPanel, BorderLayout.CENTER);

		byte[][] lutData = ByteLutCollection.getLUT(selection);
		/* If the slider setting is not 0 then shift the strip. */
		int offset = this.offsetSlider.getValue();
		if (offset > 0) {
			// Rotates the LUT by the offset: entry i moves to (offset+i) % 256, so with offset 10,
			// entry 250 goes to index 4.
			byte[][] offsetLutData = new byte[3][256];
			for (int i = 0; i < 256; i++) {
				int ofs = (offset + i) % 256;
				offsetLutData[0][ofs] = lutData[0][i];
				offsetLutData[1][ofs] = lutData[1][i];
				offsetLutData[2][ofs] = lutData[2][i];
			}
			lutData = offsetLutData;
		}
		this.iconLabel.setIcon(
			new ImageIcon(PseudoColorOp.createLutImage(lutData))
		);
		/* Add the refresh panel for the last LUT. */
		if (selection == ByteLutCollection.LUT_COLLECTION.length - 1) {
			this.panel.add(
				this.imageFactoryView.getRefreshPanel(), BorderLayout.SOUTH
			);
		}
		this.imageFactoryView.getParametersPanel().add(
			this.panel, BorderLayout.NORTH
		);

		/* Process and return the new image. */
		return applyLookupTable(
			sourceImage1,
			new LookupTableJAI(lutData),
			this.imageFactoryView.getSelectedArea()
		);
	}

	/**
	 * [Create a bitmap representation of an LUT].
	 *
	 * @param lut
	 *            The lut
	 * @return [A bitmap of the lut]
	 */
	private static BufferedImage createLutImage(final byte[][] lut) {
		// Each of the 256 LUT entries becomes a 1-pixel-wide, 30-pixel-high column, so the strip
		// is 256x30.
		BufferedImage bufferedImage =
		    new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		for (int i = 0; i < 256; i++) {
			/* Draw the pixels. */
			g2.setPaint(new Color(
			    lut[0][i] & 0xFF,
			    lut[1][i] & 0xFF,
			    lut[2][i] & 0xFF));
			g2.fillRect(i, 0, 1, 30);
		}
		return bufferedImage;
	}

	  /**
     * [Perform look up table operation].
     *
     * @param sourceImage1
     *            Source Image
     * @param lut
     *            Look up table
     * @param selectedArea
     *            Area selected for processing
     * @return [PlanarImage Source image]
     */
    public static PlanarImage applyLookupTable(
        final PlanarImage sourceImage1, final LookupTableJAI lut,
        final RegionShape selectedArea
    ) {
        /* Create parameter block. */
        final ParameterBlock pb = new ParameterBlock();
        pb.addSource(sourceImage1);
        pb.add(lut);

        // The JAI "lookup" op maps each pixel through the LUT; the result is then limited to the
        // selected area.
        final PlanarImage destImage =
            JAI.create("lookup", pb, null);
        /* Apply the selected region merge it, set image region and return. */
        return RegionShape.applyArea(selectedArea, destImage);
    }
}
