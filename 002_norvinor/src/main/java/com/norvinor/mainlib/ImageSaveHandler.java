/*
 * Saves a picture of a Swing component to an image file. prepare stores the component and a
 * default name ending in ".png", then opens the inherited save dialog. For that dialog,
 * configureChooser fills in the name and attaches a ScalePanel sized to the component, so prepare
 * must run first. Once a file is chosen, writeFile starts a SaveImageTask worker thread. The task
 * calls renderImage, which scales to the height picked in the ScalePanel, and writes the result
 * through ImageUtils; on failure it shows an error dialog and deletes the target file.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.FileIOBase;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the image of a component to a file.
 */
public final class ImageSaveHandler extends FileIOBase 
{
    /**
     * Component to capture. prepare sets it and the task clears it after a successful write, so
     * each save needs a fresh prepare call.
     */
    private JComponent component = null;
    private String fileName = "";
    /**
     * Built again for every save dialog; renderImage reads the chosen height from it, so it has to
     * exist before rendering.
     */
    private ScalePanel accessoryPanel;



    public ImageSaveHandler(JDialog parent)
    {
        super(parent);
    }


    /**
     * This handler does not load images, so reading always reports failure.
     */
    @Override
    protected final boolean readContent(InputStream in) {
        return false;
    }


    /**
     * The image bytes are written by SaveImageTask, not through this stream hook, which only
     * reports success.
     */
    @Override
    protected final boolean writeContent(OutputStream out) {
        return true;
    }


    @Override
    protected final void onLoaded() {}

    /**
     * Returns true as soon as the worker starts, before anything is written; write errors show up
     * later in the task's error dialog. A null name starts no task.
     */
    @Override
    protected final boolean writeFile(String fileName) 
    {
        if (fileName == null) {
            return false;
        }
        SaveImageTask task = new SaveImageTask(fileName);
        task.start();

        return true;
    }


    @Override
    protected final JFileChooser configureChooser(JFileChooser fc) {
        fc = super.configureChooser(fc);

        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);

        // Only save dialogs get the preset file name and the scale accessory.
        if (fc.getDialogType() == JFileChooser.SAVE_DIALOG)
        {
            FileChooserUtil.applyChooserDefaults(fc, false);
            fc.setSelectedFile(new File(fileName));

            accessoryPanel = new ScalePanel(component.getSize());
            fc.setAccessory(accessoryPanel);
        }

        return fc;
    }


    public final void prepare(JComponent component, String fileName) {
        this.component = component;

        this.fileName = ImageUtils.appendExtension(fileName, ".png");
        saveFileAs();
    }



    /**
     * Paints the component into a new image whose height is the ScalePanel's value and whose width
     * keeps the aspect ratio; the Graphics2D scale transform stretches the painting to match.
     */
    public final BufferedImage renderImage() 
    {
        //image size
        Dimension size = component.getSize();
        double zoom = 1;
        int w = size.width;
        int h = size.height;

        //is scale needed ?
        if (accessoryPanel.getScaledHeight() != size.getHeight())
        {
            // Example: a 400x300 component with a scaled height of 600 gives zoom 2.0, h 600 and w
            // = (int)(2.0 * 400 + 0.5) = 800.
            zoom = accessoryPanel.getScaledHeight() / size.getHeight();
            h = accessoryPanel.getScaledHeight();
            // Adding 0.5 before the int cast rounds the width to the nearest pixel instead of
            // truncating it.
            w = (int)(zoom * size.getWidth() + 0.5);
        }

        //create an image for displaying the content
        BufferedImage image = (BufferedImage)component.createImage(w, h);
        Graphics gc = image.getGraphics();

        if (gc instanceof Graphics2D)
        {
            Graphics2D g2 = (Graphics2D)gc;
            g2.scale(zoom, zoom);
        }
        else
        {
            image = (BufferedImage)component.createImage(size.width, size.height);
        }

        if (gc != null)
        {
            component.paintAll(gc);
            component.update(gc);
        }

        gc.dispose();

        return image;
    }




    //worker classes

    private final class SaveImageTask extends JmvThread 
    {
        private String fileName;
        private ImageSaveHandler parent;

        public SaveImageTask(String fileName) 
        {
            super("Please wait... saving image...", true, false);
            parent = ImageSaveHandler.this;
            this.fileName = fileName;
        }


        @Override
        public final void doProcessing() 
        {
            boolean ok = true;

            // The bar is indeterminate while the file is written, then set to 100 when the task
            // ends, whatever the outcome.
            getStatusBar().setUnknownProgress(true);

            try 
            {
                if (parent.component != null) 
                {
                    // try-with-resources closes the stream even when rendering or encoding throws,
                    // and the component is cleared only if no exception occurred.
                    try (FileOutputStream fileOut = new FileOutputStream(fileName))
                    {
                        BufferedImage image = parent.renderImage();
                        ImageUtils.writeImage(image, fileOut);
                    }
                    parent.component = null;
                }

                SwingUtils.clearWaitCursor();
            } 
            catch (IOException e)
            {
                e.printStackTrace();
                ok = false;
            } 
            catch (OutOfMemoryError e)
            {
                ok = false;
                MainWindow.showOutOfMemory();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
                ok = false;
            }

            getStatusBar().setUnknownProgress(false);
            getStatusBar().setProgress(100);

            if (!ok)
            {
                String text = "Unable to save the file !";
                JOptionPane.showMessageDialog(parent.getParent2(), text, 
                    "Save", JOptionPane.ERROR_MESSAGE);

                // Removes the incomplete file, using the handler's stored path rather than this
                // task's fileName.
                File file = new File(parent.getFilePath());
                file.delete();
            }
        }
    }

}
