/*
 * Defines a JAI operation with no sources and one File parameter. It decodes the file through
 * JAI's "stream" operation and converts the result with ColorImages.toPlanarImage. It returns null
 * when the file is missing or unreadable, or when decoding or conversion throws or yields null.
 * Only the decoding failures close the stream and post a status message on the main window.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.MainWindow;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public final class LoadImageDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    private static final String[][] resourceStrings = {
            {"GlobalName", "LoadImage"},
            {"LocalName", "LoadImage"},
            {"Vendor", "com.mycompany"},
            {"Description", "Load an image and format it to be supported in JMicroVision"},
            {"DocURL", ""},
            {"Version", "1.0"},
    };
    private static final String[] paramNames = { "File" };
    private static final Class[] paramClasses = { File.class };
    private static String[] sourceNames = { "rendered" };

    public LoadImageDescriptor() {
        // The source count is 0 and the defaults are null, so the File has no default and must be
        // supplied.
        super(resourceStrings, sourceNames, 0, paramNames, paramClasses, null, null);
    }

    @Override
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        File imageFile = (File) paramBlock.getObjectParameter(0);

        PlanarImage image = null;

        // A missing or unreadable file returns null at once, with no status message.
        if(!imageFile.exists() || !imageFile.canRead())
            return null;

        FileSeekableStream stream = null;

        try {
            stream = new FileSeekableStream(imageFile);

            RenderedOp op = JAI.create("stream", stream);

            // Convert the loaded image to a supported format.
            image =  ColorImages.toPlanarImage(op);
        } catch(Exception e){
            image = null;
        }

        // The stream is closed only on this failure path. A successful load returns with the
        // stream still open.
        if(image == null){
            // Image format is not supported.
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
            }

            MainWindow.getInstance().showStatus("Unable to load " + imageFile.getName() + ".\n" +
                    "This image format is not supported");
        }

        return image;
    }
}
