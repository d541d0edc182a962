package com.norvinor.segmentation;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.ComputableDescriptor;
import com.norvinor.measure.FeatureExtractor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

/**
 * This class manages the Feret diameters descriptor. Feret diameters can be associated to every
 * object in the layer. The descriptor panel allows to compute the Feret diameters for all the
 * objects, number of Feret diameters that represent the objects and to clear them.
 */
public final class FeretPanel extends ComputableDescriptor
{
    /**
     * Class constructor : instantiate the object.
     * 
     * @param projectFrame
     *            Pointer to the application object.
     */
    public FeretPanel(ProjectFrame projectFrame)
    {
        this.setLabel("Feret diameters");
        context = projectFrame;

        try
        {
            spacer = Box.createVerticalStrut(8);
            setLayout(layout);
            setOpaque(false);
            instructionLabel.setText("Compute a number of Feret diameters from");
            instructionLabel.setVerticalAlignment(SwingConstants.CENTER);
            stepLabel.setText("Step (1-90) :");
            descriptionLabel.setRequestFocusEnabled(true);
            descriptionLabel.setVerticalAlignment(SwingConstants.CENTER);
            descriptionLabel.setText("0 to 180 degrees with a defined step");
            clearButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    clearAll();
                }
            });
            clearButton.setText("Clear All");
            clearButton.setFont(AppFonts.getFont10());
            clearButton.setToolTipText("Clear all the Feret diameters of all the objects");

            // Initialize step spinner button
            SwingUtils.setSpinnerRange(stepSpinner, 10, 1, 90, 1);

            this.add(stepLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 20, 0),
                    0, 0));
            this.add(instructionLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 2), 0,
                    0));
            this.add(stepSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 20, 0), 0,
                    0));
            this.add(spacer, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(descriptionLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
                    0));
            this.add(clearButton, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 5, 0, 0), 0,
                    0));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cleanup the Panel.
     */
    @Override
    protected final void finalize() throws Throwable
    {
        context = null;
        super.finalize();
    }

    //
    // IMPLEMENTATION
    //

    /**
     * GUI LAYOUT ELEMENTS
     */
    private GridBagLayout layout = new GridBagLayout();
    private JSpinner stepSpinner = new JSpinner();
    private JLabel instructionLabel = new JLabel();
    private JLabel stepLabel = new JLabel();
    private Component spacer;
    private JLabel descriptionLabel = new JLabel();
    private JButton clearButton = new JButton();

    /**
     * Pointer to the application object.
     */
    private ProjectFrame context;

    /**
     * Nothing to execute for this panel.
     */
    @Override
    public final void execute()
    {
    }

    /**
     * Nothing to clean up for this panel.
     */
    @Override
    public final void cleanup()
    {
    }

    //
    // INTERFACE METHODS
    //

    /**
     * Instantiates and starts a ComputeThread to compute Feret diameters.
     */
    @Override
    public final void computeValues()
    {
        ComputeThread t = new ComputeThread();
        t.start();
    }

    /**
     * Clears all the Feret diameters attached to all the objects.
     */
    final void clearAll()
    {
        List drawnObjectList;
        DrawnObject aDrawnObject;
        ObjectExtractLayer layer;

        // Get the list of DrawnObject
        layer = context.getDrawing().getObjectModel().getObjectLayer();
        drawnObjectList = layer.getChildren();

        // Retrieves the feret descriptor information of each object and cleans it
        for (int i = 0; i < drawnObjectList.size(); i++)
        {
            aDrawnObject = (DrawnObject) drawnObjectList.get(i);
            // Values are reset to an empty list with a zero count for every object on the layer.
            aDrawnObject.getOutline().setProfile(new ArrayList<Double>(), 0);
        }

        // Remove the number of Feret diameters
        layer.getDescriptorPanel().getItem(0).setItemsAndData(null, null);
    }

    //
    // NESTED CLASSES
    //

    private final class ComputeThread extends JmvThread
    {
        public ComputeThread()
        {
            super("Computing texture descriptor...", true, false);
        }

        @Override
        public final void doProcessing()
        {
            // The spinner is read on the worker thread, not the event thread.
            int step = ((Integer) stepSpinner.getValue()).intValue();
            ArrayList textProp = new ArrayList();

            // Add the names of the properties of the features
            for (int i = 0; i < 180; i += step)
                textProp.add("Feret " + i);
            textProp.add("Feret min");
            textProp.add("Feret max");
            textProp.trimToSize();

            ObjectExtractLayer layer;
            DrawnObject aDrawnObject;
            List drawnObjectList;

            // Set the properties of the Feret descriptor in the layer index
            layer = context.getDrawing().getObjectModel().getObjectLayer();
            // The step is stored with the names so readers can map columns back to angles.
            layer.getDescriptorPanel().getItem(0).setItemsAndData(textProp, Integer.valueOf(step));

            drawnObjectList = layer.getChildren();

            // Applies the feret descriptor calculation to each object
            for (int i = 0; i < drawnObjectList.size(); i++)
            {
                aDrawnObject = (DrawnObject) drawnObjectList.get(i);

                // Do the computation and set the values in the drawnObject
                FeatureExtractor.computeFeretDiameters(aDrawnObject, step);

                // Updates the status bar of the Feret diameters computation
                if (i % 5 == 0)
                    getStatusBar().setProgress(i * 100 / drawnObjectList.size());
            }

            // Updates the status bar of the Feret diameters computation
            getStatusBar().setProgress(100);
        }
    }
}
