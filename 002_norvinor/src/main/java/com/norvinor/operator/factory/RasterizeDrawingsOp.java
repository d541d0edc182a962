/*
 * An image-factory operation with three variants: "None" returns source 1 unchanged, "Visible
 * Drawings" paints the project's drawings into a new image, and "Freehand Markers" builds an image
 * through the JAI "MarkerFactory" operation. Both drawing variants put their options and the
 * host's Refresh button into the parameters panel. They binarize when output type index 0 is
 * chosen and limit the result to the selected area. collectMarkers supplies the markers for the
 * last variant.
 */
package com.norvinor.operator.factory;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.OrderedMarker;
import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class RasterizeDrawingsOp extends ImageFactoryOp {

    /**
     * The index order here is the one process checks: 0, 1, then 2.
     */
    private static String[] modeNames = {
        "None",
        "Visible Drawings",
        "Freehand Markers"
    };
    private JPanel optionsPanel = new JPanel();
    private JCheckBox incorporateSourceCheck = new JCheckBox();
    private JLabel outputTypeLabel = new JLabel();
    /**
     * Index 0 of the output types is the one that process binarizes.
     */
    private JComboBox outputTypeCombo = new JComboBox(ColorImages.TYPE_NAMES);
    private GridBagLayout optionsLayout = new GridBagLayout();

    public RasterizeDrawingsOp(ImageFactoryView f) {
        super("Rasterize Drawings", modeNames, 1, f);
        try {
            buildPanel();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected RasterizeDrawingsOp() {
        try {
            buildPanel();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void buildPanel() {
        optionsPanel.setLayout(optionsLayout);
        outputTypeLabel.setText("Output  type :");
        incorporateSourceCheck.setText("Incorporate the source 1 image");
        // Ticking the box reruns through the refresh listener. A new output type reruns through
        // the shared item listener on SELECTED.
        incorporateSourceCheck.addActionListener(imageFactoryView.getRefreshListener());
        outputTypeCombo.addItemListener(imageFactoryView.getItemListener());
        optionsPanel.add(incorporateSourceCheck, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        optionsPanel.add(outputTypeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 15, 5), 0, 0));
        optionsPanel.add(outputTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 15, 0), 0, 0));
    }

    @Override
    public final String getHelpEntry() {
        return "Rasterize_Drawings";
    }

    @Override
    public final PlanarImage process(PlanarImage source1, PlanarImage source2) {

        int op = getJComboBoxOpList().getSelectedIndex();

        if (op == 0) {
            // Returning the same object tells the view that nothing changed, so it just shows the
            // source.
            return source1;
        }

        // These are added again on every run because runOperation clears the parameters panel
        // before calling process.
        imageFactoryView.getParametersPanel().add(optionsPanel, BorderLayout.NORTH);
        imageFactoryView.getParametersPanel().add(imageFactoryView.getRefreshPanel(), BorderLayout.CENTER);

        int outputIndex = outputTypeCombo.getSelectedIndex();
        boolean incorporate = incorporateSourceCheck.isSelected();
        Color bkg = imageFactoryView.getApplication().getProjectPreferences().getBackColor();

        if (op == 1) {
            // A new image is created from source 1 with the chosen output type, optional source
            // content and the project background color, and the drawings are painted into it.
            TiledImage tiled = ColorImages.createImage(source1, outputIndex, incorporate, bkg);
            ColorImages.paintDrawings(tiled, imageFactoryView.getApplication());

            PlanarImage rasterized = tiled;

            if (outputIndex == 0) {
                // Threshold 1.0 turns the painted image into a binary one.
                rasterized = BinaryOp.binarize(rasterized, 1.0);
            }

            PlanarImage result = RegionShape.applyArea(imageFactoryView.getSelectedArea(), rasterized);
            // Only this variant marks its result as "Synthetic".
            result.setProperty("Synthetic", true);
            return result;
        } else if (op == 2) {
            ArrayList markers = collectMarkers(imageFactoryView);

            /*
             * Marker positions and colors.
             */
            int[][] pos = new int[markers.size()][3];

            for (int i = 0; i < markers.size(); i++) {
                OrderedMarker m = (OrderedMarker) markers.get(i);
                pos[i][0] = (int) m.getStartX();
                pos[i][1] = (int) m.getStartY();
                pos[i][2] = ((Color) m.getPaint()).getRGB();
            }

            /*
             * Parameters.
             */
            ParameterBlock pb = new ParameterBlock();
            // The source and parameter order here must match the order in which "MarkerFactory"
            // reads them.
            pb.addSource(source1);
            pb.add(markers);
            pb.add(pos);
            pb.add(outputIndex);
            pb.add(Boolean.valueOf(incorporate));
            pb.add(bkg);

            /*
             * Create.
             */
            PlanarImage out = JAI.create("MarkerFactory", pb, null);

            /*
             * Binarize.
             */
            if (outputIndex == 0) {
                out = BinaryOp.binarize(out, 1.0);
            }

            /*
             * Apply region.
             */
            return RegionShape.applyArea(imageFactoryView.getSelectedArea(), out);
        } else {
            // Any other variant index gives no result.
            return null;
        }
    }

    /**
     * Returns an empty list when the image factory layer is hidden. Otherwise it keeps each marker
     * whose index is a key in the class map built for the image factory measure type.
     */
    public static ArrayList<OrderedMarker> collectMarkers(ImageFactoryView v) {
        ArrayList<OrderedMarker> l = new ArrayList<OrderedMarker>();

        /*
         * Visibility.
         */
        Layer layer = v.getApplication().getDrawing().getObjectModel().getImageFactoryLayer();

        if (!layer.isVisible()) {
            return l;
        }

        /*
         * Map of the class indices known to the image factory.
         */
        Hashtable classMap = ClassLabel.buildIdMap(MeasureType.IMAGEFACTORY.getCode(), v.getApplication());

        /*
         * Keep the markers whose index is in the map.
         */
        for (Iterator<OrderedMarker> i = layer.getChildren().iterator(); i.hasNext();) {
            OrderedMarker m = (OrderedMarker) i.next();
            // A null lookup means the marker's index matches no known class, so the marker is
            // skipped.
            Object label = classMap.get(new Integer(m.getIndex()));

            if (label != null) {
                l.add(m);
            }
        }

        return l;
    }
}
