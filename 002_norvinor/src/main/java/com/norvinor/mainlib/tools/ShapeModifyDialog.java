/*
 * A non-modal Swing dialog that previews shape changes on the objects of the drawing's object
 * extract layer and then commits them. The object's state value is the shared mark: the
 * constructor sets it to 0 everywhere, and Apply (runOperation) sets it to 1 on the chosen
 * objects. Apply then starts a ShapeTask, which replaces each object's shape with a smoothed,
 * polygon-approximated or fitted one built from its stored outline and holes. Reset, Cancel and
 * window closing clear the marks and flag those objects dirty. OK (applyOperation) retraces each
 * marked object's previewed shape into a new outline and holes, detaches those whose contour mode
 * is below 10, stores two samples on the rest and hands them to the layer's descriptor panel
 * before disposing the dialog.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.measure.ContourCode;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.measure.RegionAnalyzer;
import com.norvinor.measure.RoiMeasure;
import com.norvinor.operator.background.ContourSimplifier;
import com.norvinor.measure.GridCell2;
import com.norvinor.operator.background.RingVector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

/**
 * dialog for modifying the shape of extracted objects
 */
public final class ShapeModifyDialog extends JDialog
{
    /**
     * Order is meaningful: index 0 and 1 select mean and Gaussian smoothing, 2 polygon
     * approximation and 3 convex hull in ShapeTask.doProcessing. Index 3 is also tested in
     * applyOperation and in operationListener, so inserting or reordering entries shifts all of
     * them.
     */
    static private String[] shapeOptions = { "Smooth (mean)", "Smooth (Gaussian)", "Polygonal approximation",
        "Convex hull" };
    /**
     * Supplies the drawing, canvas and display panel through getDocument(), and closes this dialog
     * through disposeDialog(); every button action goes through it.
     */
    private ClassificationTabs document;
    private JPanel selectionPanel = new JPanel();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JPanel operationPanel = new JPanel();
    private GridBagLayout selectionLayout = new GridBagLayout();
    /**
     * Grouped with allVisibleButton in buttonGroup so only one of the two is on; the all-visible
     * option starts selected.
     */
    private JRadioButton selectedOnlyButton = new JRadioButton();
    private JRadioButton allVisibleButton = new JRadioButton();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private BorderLayout centerLayout = new BorderLayout();
    private JLabel shapeLabel = new JLabel();
    private JComboBox operationCombo = new JComboBox(shapeOptions);
    private JButton applyButton = new JButton();
    private JButton cancelButton = new JButton();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private JButton resetButton = new JButton();
    private JLabel radiusLabel = new JLabel();
    private GridBagLayout operationLayout = new GridBagLayout();
    /**
     * Holds the radius for both smoothing options and, plus one, the epsilon for polygon
     * approximation; it is hidden while the convex hull option is chosen.
     */
    private JSpinner radiusSpinner = new JSpinner();
    private ItemListener operationListener = new ItemListener()
    {
        public void itemStateChanged(ItemEvent event)
        {
            // A combo change also fires a DESELECTED event for the old item, so acting only on
            // SELECTED avoids a second pass with the old choice.
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                int option = operationCombo.getSelectedIndex();
                boolean visible = true;
                String text = "Disc radius:";
                // Index 3 takes no parameter, so the spinner is hidden and the label blanked; any
                // other index shows the spinner and restores the label text, so switching back
                // undoes this.
                if (option == 3)
                {
                    visible = false;
                    text = "";
                }
                radiusSpinner.setVisible(visible);
                radiusLabel.setText(text);
            }
        }
    };
    private JButton okButton = new JButton();

    public ShapeModifyDialog(ClassificationTabs document)
    {
        // The false argument makes the dialog non-modal, so the canvas stays usable while previews
        // are shown.
        super(MainWindow.getFrame(), "Modify the Shape of Objects", false);
        this.document = document;
        // Clearing every object's state before building the components means Reset, Cancel and OK
        // only act on objects marked by Apply after the dialog opens; an exception here is printed
        // and the dialog is left as far as it got.
        try
        {
            // deselect any selected objects
            deselectAll();
            // initialize components
            initComponents();
            pack();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @SuppressWarnings("unused")
    private ShapeModifyDialog()
    {
        try
        {
            initComponents();
            pack();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Lays out three areas: the radio buttons at the top, the combo and radius spinner in the
     * centre, and a button grid at the bottom. Row 0 of that grid holds Reset and Apply, and row 1
     * holds the help button, OK and Cancel; the 1.0 weight on Reset's column pushes both rows
     * toward the right edge.
     */
    private void initComponents()
    {
        setLayout(borderLayout);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The root pane takes the panels' background so the 10-pixel empty border around the
        // content matches them.
        getRootPane().setBackground(centerPanel.getBackground());
        selectionPanel.setLayout(selectionLayout);
        selectedOnlyButton.setText("Only selected objects");
        allVisibleButton.setSelected(true);
        allVisibleButton.setText("All visible objects");
        operationPanel.setLayout(operationLayout);
        centerPanel.setLayout(centerLayout);
        shapeLabel.setText("Shape operation:");
        applyButton.setText("Apply");
        // Apply only previews: runOperation sets temporary shapes, and nothing is committed until
        // OK.
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                runOperation();
            }
        });
        cancelButton.setText("Cancel");
        // Cancel goes through closeDialog, which resets previewed shapes before disposal.
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                closeDialog();
            }
        });
        buttonPanel.setLayout(buttonLayout);
        resetButton.setToolTipText("Restore original shapes");
        resetButton.setText("Reset");
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                resetShapes();
            }
        });
        operationPanel.setBorder(new TitledBorder("Operation"));
        selectionPanel.setBorder(new TitledBorder("Selection"));
        // set remaining component params
        SwingUtils.configureSpinner(radiusSpinner, 2, 1, 100, 1);
        radiusLabel.setText("Disc radius:");
        // The combo already has its first item selected when the listener is attached, so no event
        // fires during setup and the spinner starts visible with the label text set above.
        operationCombo.addItemListener(operationListener);
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                applyOperation();
            }
        });
        // add the components to panels
        selectionPanel.add(allVisibleButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        selectionPanel.add(selectedOnlyButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        buttonPanel.add(SwingUtils.createHelpButton("Object_Extraction_objects", true, this),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 5, 10), 0, 0));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(selectionPanel, BorderLayout.NORTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(operationPanel, BorderLayout.NORTH);
        buttonPanel.add(applyButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
        buttonPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 15), 0, 0));
        operationPanel.add(shapeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        operationPanel.add(operationCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
        // add components of radio buttons
        buttonGroup.add(selectedOnlyButton);
        buttonGroup.add(allVisibleButton);
        // add components of operation
        operationPanel.add(radiusSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        operationPanel.add(radiusLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        // add components of buttons
        buttonPanel.add(cancelButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 10, 5, 10), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 5, 15), 0, 0));
    }

    /**
     * Closing from the window frame takes the same path as Cancel, so previews are reset first;
     * the event is then passed on for the default handling.
     */
    @Override
    protected final void processWindowEvent(WindowEvent event)
    {
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
        {
            closeDialog();
        }
        super.processWindowEvent(event);
    }

    @Override
    protected final void finalize() throws Throwable
    {
        document = null;
        super.finalize();
    }

    /**
     * Shared by Cancel and window closing; unlike OK, it discards previewed shapes before the
     * owner disposes the dialog.
     */
    private void closeDialog()
    {
        // deselect any selected objects
        resetShapes();
        // close the dialog
        document.disposeDialog();
    }

    /**
     * Sets state 0 on every child of the object layer, whatever its current value; 0 is the value
     * the other methods treat as unmarked.
     */
    private void deselectAll()
    {
        List objects = document.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        for (int i = 0; i < objects.size(); i++)
        {
            DrawnObject drawnObject = (DrawnObject)objects.get(i);
            drawnObject.setState(0);
        }
    }

    /**
     * applies modified shapes to objects in extract layer, and removes objects whose outline measure is below 10
     */
    public final void applyOperation()
    {
        // Only objects with nonzero state, as set by runOperation, are processed; if Apply was
        // never pressed, none qualify and startProcessing receives an empty list.
        int option = operationCombo.getSelectedIndex();
        boolean hull = (option == 3);
        // search list of drawn objects for objects selected
        ObjectExtractLayer layer = document.getDocument().getDrawing().getObjectModel().getObjectLayer();
        List objects = layer.getChildren();
        ArrayList normalObjects = new ArrayList();
        for (int i = 0; i < objects.size(); i++)
        {
            DrawnObject object = (DrawnObject)objects.get(i);
            if (object.getState() != 0)
            {
                // reset the state of the object
                object.setState(0);
                // trace the outline of the object
                RegionAnalyzer analyzer = new RegionAnalyzer(object.getShape());
                // Traces the object's current shape, which after Apply is the previewed one, so
                // the first region found becomes the new committed outline in place of the old
                // chain code.
                ContourCode contour = analyzer.firstRegion();
                // The contour mode decides survival: a mode of 9 detaches the object from the
                // layer, while 10 or more keeps it.
                if (contour.getMode() < 10)
                {
                    // remove object from the layer
                    layer.detach(object);
                }
                else
                {
                    // use the traced outline and holes for the object
                    object.setOutline(contour);
                    // Holes come from the same analyzer, so they are the regions enclosed in the
                    // retraced shape, not the holes the object had before.
                    object.setHoles(analyzer.findEnclosedRegions());
                    object.setDirty(true);
                    // store measurements of the new outline
                    if (hull)
                    {
                        // store convex hull features
                        contour.getSamples().add(Double.valueOf(contour.getMode()));
                        // For the hull option the two appended samples are the contour mode and
                        // the parity of its chain code.
                        contour.getSamples().add(Double.valueOf(FeatureExtractor.parity(contour.getChainCode())));
                    }
                    else
                    {
                        // store shape descriptors
                        RoiMeasure roi = new RoiMeasure(object);
                        // Other options append ROI length then area, so in every case exactly two
                        // values are added to the contour's samples.
                        contour.getSamples().add(Double.valueOf(roi.getLength()));
                        contour.getSamples().add(Double.valueOf(roi.getArea()));
                    }
                    // add object to new object list
                    normalObjects.add(object);
                }
            }
        }
        // index objects with indexer
        layer.getDescriptorPanel().startProcessing(normalObjects, document.getDocument());
        // repaint all shapes on draw panel
        document.getDocument().getCanvas().repaint();
        // close dialog
        document.disposeDialog();
    }

    /**
     * runs shape modifier on selected objects
     */
    public final void runOperation()
    {
        ImageViewPanel imageView = document.getDocument().getDisplayPanel();
        List objects = document.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        // Each chosen object gets state 1, the mark resetShapes and applyOperation look for.
        // Objects marked by an earlier Apply keep their mark and preview even when they are not
        // chosen this time, so OK commits them too.
        ArrayList objectsToRun = new ArrayList();
        // get objects to use
        if (allVisibleButton.isSelected())
        {
            // add all visible objects to use list
            for (int i = 0; i < objects.size(); i++)
            {
                DrawnObject drawnObject = (DrawnObject)objects.get(i);
                // In all-visible mode, an object counts when the display panel reports its index
                // as checked for object extraction.
                if (imageView.isObjectExtractChecked(drawnObject.getIndex()))
                {
                    drawnObject.setState(1);
                    objectsToRun.add(drawnObject);
                }
            }
        }
        else
        {
            // add all selected objects to use list
            for (int i = 0; i < objects.size(); i++)
            {
                DrawnObject drawnObject = (DrawnObject)objects.get(i);
                // In selected-only mode, the test is the object's isVisible() flag.
                if (drawnObject.isVisible())
                {
                    drawnObject.setState(1);
                    objectsToRun.add(drawnObject);
                }
            }
        }
        // trim to size and start thread
        objectsToRun.trimToSize();
        // When nothing was chosen, no task starts. Otherwise the ShapeTask reads the combo index
        // and spinner value when it runs, not at the moment of the click.
        if (objectsToRun.size() > 0)
        {
            ShapeTask task = new ShapeTask(objectsToRun);
            task.start();
        }
    }

    /**
     * removes any temporary shapes that were applied to objects in extract layer
     */
    public final void resetShapes()
    {
        // search layer for objects that had shapes applied
        List objects = document.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
        // Only objects with nonzero state are touched; each is unmarked and flagged dirty. The
        // repaint runs even when none were marked.
        for (int i = 0; i < objects.size(); i++)
        {
            DrawnObject drawnObject = (DrawnObject)objects.get(i);
            if (drawnObject.getState() != 0)
            {
                // deselect object
                drawnObject.setState(0);
                // set recompute of shape
                drawnObject.setDirty(true);
            }
        }
        // update panel
        document.getDocument().getCanvas().repaint();
    }

    /**
     * Serves the convex hull option: it builds a RoiMeasure for each object and calls
     * applyOutline(); being static, it uses no dialog state. Progress is i * 100 / count, so 4
     * objects report 0, 25, 50 and 75, and an empty list skips the loop, so the division never
     * runs.
     */
    public static void fitShapes(ArrayList objects, JmvThreadProgress progress)
    {
        DrawnObject drawnObject;
        RoiMeasure roi;
        int count = objects.size();
        for (int i = 0; i < count; i++)
        {
            drawnObject = (DrawnObject)objects.get(i);
            roi = new RoiMeasure(drawnObject);
            roi.applyOutline();
            // update progress
            progress.setProgress(i * 100 / count);
        }
    }

    /**
     * Works from each object's stored outline and holes rather than its current shape, so repeated
     * Apply presses start again from the committed contour instead of compounding. The smoothed
     * outer ring starts an OperatorGroup, each smoothed hole is appended to its operator list, and
     * the group becomes the object's shape; a null hole list leaves only the outer ring.
     */
    public final void smoothShapes(ArrayList objects, JmvThreadProgress progress, int radius, boolean gaussianKernel)
    {
        DrawnObject drawnObject;
        ContourCode drawnContour;
        int count = objects.size();
        for (int i = 0; i < count; i++)
        {
            drawnObject = (DrawnObject)objects.get(i);
            RingVector pixels = smoothContour(drawnObject.getOutline(), radius, gaussianKernel);
            OperatorGroup group = new OperatorGroup(pixels);
            // smooth the inner contours of the object
            Vector contours = drawnObject.getHoles();
            if (contours != null)
            {
                for (int j = 0; j < contours.size(); j++)
                {
                    drawnContour = (ContourCode)contours.get(j);
                    pixels = smoothContour(drawnContour, radius, gaussianKernel);
                    group.getOperatorList().add(pixels);
                }
            }
            // apply shape to object
            drawnObject.setShape(group);
            // update progress
            progress.setProgress(i * 100 / count);
        }
    }

    /**
     * Decodes the chain code into a ring of points, caps the radius, and then replaces each point
     * by an average of itself and radius neighbours on each side. The Gaussian branch uses a
     * weighted average and rounds the result; the mean branch uses equal weights and integer
     * division.
     */
    private RingVector smoothContour(ContourCode contour, int radius, boolean gaussianKernel)
    {
        byte[] chainCode = contour.getChainCode();
        int startx = contour.getStartX();
        int starty = contour.getStartY();
        int x = startx;
        int y = starty;
        // decode the chain code into outline points
        int i;
        RingVector pixels = new RingVector(chainCode.length);
        pixels.addPoint(x, y);
        // The loop starts at 1 and applies code i - 1, so n codes give n points: the start plus n
        // - 1 steps, with the last code never applied.
        for (i = 1; i < chainCode.length; i++)
        {
            int chain = chainCode[i - 1];
            x += DrawnObject.DIR_X[chain];
            y += DrawnObject.DIR_Y[chain];
            pixels.addPoint(x, y);
        }
        // limit the smoothing radius to an eighth of the contour length
        if ((radius * 2) > (pixels.size() / 4))
        {
            // For example, 30 points with radius 4 give 8 > 7, so the radius becomes 3; a ring of
            // fewer than 8 points gets radius 0, which leaves every point where it was.
            radius = pixels.size() / 8;
        }
        if (gaussianKernel)
        {
            // create an array of kernel weights
            int integralSize = 2 * radius + 1;
            if (integralSize % 2 == 0)
                integralSize += 1;
            // Sigma is (size - 1) / 6, which is radius / 3, so the kernel reaches three sigma on
            // each side; the weights array has radius + 1 entries, with index 0 for the centre.
            float sigma = (float)(integralSize - 1) / 6;
            float sigma_sq = sigma * sigma;
            float[] kernelWeights = new float[integralSize / 2 + 1];
            float sum = 0;
            for (i = 0; i < kernelWeights.length; i++)
            {
                kernelWeights[i] = (i == 0) ? 1f : (float)Math.exp(-0.5f * ((i * i) / sigma_sq));
                sum += kernelWeights[i];
            }
            // we want the sum of all kernel weights to be 1.0, but the weight table that we have calculated
            // only shows one side of the kernel shape, since the other side is mirrored. Multiply each weight
            // by 2 (except the center weight) and divide each weight by this total
            for (i = 1; i < kernelWeights.length; i++)
                sum += kernelWeights[i];
            // For radius 3, sigma is 1 and the raw weights are 1, 0.607, 0.135 and 0.011. The
            // first loop sums these to 1.753, the second adds the side weights again to give
            // 2.506, so the normalised centre weight is about 0.399 and both sides together total
            // 1.
            for (i = 0; i < kernelWeights.length; i++)
                kernelWeights[i] /= sum;
            // center weight is parallel with index of point being smoothed
            RingVector smoothedOutline = new RingVector(pixels.size());
            // smooth each point along contour
            GridCell2 pixel;
            for (i = 0; i < pixels.size(); i++)
            {
                // weighted sum of the point and its neighbours
                double avgx = pixels.get(i).x * kernelWeights[0];
                double avgy = pixels.get(i).y * kernelWeights[0];
                for (int j = 0; j < radius; j++)
                {
                    // On pass j, kernelWeights[j + 1] multiplies the neighbours from both sides,
                    // keeping the kernel symmetric around point i. Indices below 0 or past the end
                    // are passed to getPrevious and getNext as they are.
                    GridCell2 before = pixels.getPrevious(i - j);
                    GridCell2 after = pixels.getNext(i + j);
                    avgx += (before.x + after.x) * kernelWeights[j + 1];
                    avgy += (before.y + after.y) * kernelWeights[j + 1];
                }
                // don't insert duplicates
                pixel = pixels.getPrevious(i);
                // Adding 0.5 before the cast rounds halves up for non-negative coordinates, so
                // 12.5 becomes 13. The new point is skipped when it equals the unsmoothed pixel
                // returned by pixels.getPrevious(i).
                if (!pixel.isAt((int)(avgx + 0.5), (int)(avgy + 0.5)))
                {
                    smoothedOutline.addPoint((int)(avgx + 0.5), (int)(avgy + 0.5));
                }
            }
            return smoothedOutline;
        }
        else
        {
            // Here x and y are reused as integer sums, and the division truncates: for example, 10
            // + 11 + 13 = 34 over a total of 3 gives 11.
            int total = 2 * radius + 1;
            RingVector smoothedOutline = new RingVector(pixels.size());
            GridCell2 pixel;
            for (i = 0; i < pixels.size(); i++)
            {
                // sum the point and its neighbours
                x = pixels.get(i).x;
                y = pixels.get(i).y;
                for (int j = 0; j < radius; j++)
                {
                    GridCell2 before = pixels.getPrevious(i - j);
                    GridCell2 after = pixels.getNext(i + j);
                    x += before.x + after.x;
                    y += before.y + after.y;
                }
                x /= total;
                y /= total;
                // don't insert duplicates
                pixel = pixels.getPrevious(i);
                // As in the Gaussian branch, the comparison is against the unsmoothed pixel before
                // i, not the last point added.
                if (!pixel.isAt(x, y))
                {
                    smoothedOutline.addPoint(x, y);
                }
            }
            return smoothedOutline;
        }
    }

    /**
     * An object whose outer contour has fewer than 3 points keeps its current shape and does not
     * advance the progress. Holes with fewer than 3 points are left out of the group, while the
     * rest of the object is still reshaped.
     */
    public final void polygonizeShapes(ArrayList objects, JmvThreadProgress progress, int epsilon)
    {
        DrawnObject drawnObject;
        RingVector outlinePixels;
        int count = objects.size();
        for (int i = 0; i < count; i++)
        {
            drawnObject = (DrawnObject)objects.get(i);
            // polygonize outer contour
            outlinePixels = polygonContour(drawnObject.getOutline(), epsilon);
            if (outlinePixels != null)
            {
                OperatorGroup group = new OperatorGroup(outlinePixels);
                // polygonize the inner contours of the object
                Vector contours = drawnObject.getHoles();
                if (contours != null)
                {
                    for (int j = 0; j < contours.size(); j++)
                    {
                        outlinePixels = polygonContour((ContourCode)contours.get(j), epsilon);
                        if (outlinePixels != null)
                        {
                            group.getOperatorList().add(outlinePixels);
                        }
                    }
                }
                // apply shape to object
                drawnObject.setShape(group);
                // update progress
                progress.setProgress(i * 100 / count);
            }
        }
    }

    /**
     * polygonal approximation of a contour outline
     * @param contour the contour to draw a polygon outline from
     * @param epsilon accuracy of the polygon
     * @return list of control points defining the outline of the polygon, or null if the contour has fewer than 3 points
     */
    private static RingVector polygonContour(ContourCode contour, int epsilon)
    {
        byte[] chainCode = contour.getChainCode();
        int startx = contour.getStartX();
        int starty = contour.getStartY();
        int x = startx;
        int y = starty;
        // decode the chain code into outline points
        RingVector pixels = new RingVector(chainCode.length);
        pixels.addPoint(x, y);
        for (int i = 1; i < chainCode.length; i++)
        {
            int chain = chainCode[i - 1];
            x += DrawnObject.DIR_X[chain];
            y += DrawnObject.DIR_Y[chain];
            pixels.addPoint(x, y);
        }
        // must have at least 3 points in array to simplify
        if (pixels.size() >= 3)
        {
            // The simplifier returns IndexEntry items whose index field points into pixels, and
            // the control points follow them in the order returned.
            ContourSimplifier simplifier = new ContourSimplifier(pixels, epsilon);
            Vector simplifiedList = simplifier.simplify();
            // drop the last point if it nearly coincides with the first
            GridCell2 first = pixels.get(((ContourSimplifier.IndexEntry)simplifiedList.get(simplifiedList.size() - 1)).index);
            // The variable named first holds the point of the last kept entry, and last holds the
            // point of the first entry.
            GridCell2 last = pixels.get(((ContourSimplifier.IndexEntry)simplifiedList.get(0)).index);
            float distance = (float)Math.sqrt((first.x - last.x) * (first.x - last.x) + (first.y - last.y) * (first.y - last.y));
            // A gap under 1.5 pixels counts as coinciding, so a diagonal neighbour at about 1.41
            // is dropped while a point two pixels away is kept.
            if (distance < 1.5f)
            {
                // remove last
                simplifiedList.remove(simplifiedList.size() - 1);
            }
            // create array for control pixels along simplified outline
            RingVector controlPoints = new RingVector(simplifiedList.size());
            for (int i = 0; i < simplifiedList.size(); i++)
            {
                ContourSimplifier.IndexEntry entry;
                entry = (ContourSimplifier.IndexEntry)simplifiedList.get(i);
                controlPoints.add((GridCell2)pixels.get(entry.index));
            }
            controlPoints.trimToSize();
            return controlPoints;
        }
        // Returning null tells polygonizeShapes to skip this contour.
        return null;
    }

    /**
     * A task started by runOperation with the objects it marked; it reports progress through
     * getStatusBar() and finishes with a canvas repaint.
     */
    private final class ShapeTask extends JmvThread
    {
        private ArrayList shapes;
        /**
         * Holds the outer dialog so doProcessing can read its private combo and spinner and call
         * its shape methods.
         */
        private ShapeModifyDialog dialog = ShapeModifyDialog.this;

        public ShapeTask(ArrayList shapes)
        {
            super("Please wait... modifying the shape of objects...", true, false);
            this.shapes = shapes;
        }

        @Override
        public final void doProcessing()
        {
            int optionSelected = dialog.operationCombo.getSelectedIndex();
            // The cast expects an Integer in the spinner model; polygon approximation adds one, so
            // a spinner value of 1 gives an epsilon of 2.
            int controlValue = (Integer)dialog.radiusSpinner.getValue();
            // An index outside 0 to 3 runs no operation, leaving only the repaint.
            if (optionSelected == 0)
            {
                // mean filter
                dialog.smoothShapes(shapes, getStatusBar(), controlValue, false);
            }
            else if (optionSelected == 1)
            {
                // Gaussian filter
                dialog.smoothShapes(shapes, getStatusBar(), controlValue, true);
            }
            else if (optionSelected == 2)
            {
                // polygonize
                dialog.polygonizeShapes(shapes, getStatusBar(), controlValue + 1);
            }
            else if (optionSelected == 3)
            {
                // convex hull
                ShapeModifyDialog.fitShapes(shapes, getStatusBar());
            }
            // mark the layers as modified
            dialog.document.getDocument().getCanvas().repaint();
        }
    }
}
