package com.norvinor.operator.factory;

import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.tools.FileIOBase;
import com.norvinor.mainlib.tools.ProfileEditDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;

/**
 *
 * This class is the interface for writing the list of profiles
 * under a txt file format.
 *
 */
public final class TextFileExporter extends FileIOBase {

    /**
     * Instantiate the object.
     *
     * @param applicationInstance
     *            Parent which we work with its profiles
     */
    public TextFileExporter(final ProfileEditDialog applicationInstance) {
        super(applicationInstance);
    }

    /**
     * Read the content from the stream.
     *
     * @param inStream
     *            The input stream
     * @return [Operation result flag]
     */
    @Override
    protected final boolean readContent(final InputStream inStream) {
        // Reading is a no-op that always reports success; this class only exports.
        boolean operationResult = true;
        return operationResult;
    }

    /**
     * Print values to the file.
     *
     * @param outStream
     *            The output stream
     * @return [Operation result flag]
     */
    @Override
    protected final boolean writeContent(final OutputStream outStream) {
        boolean operationResult = true;
        try {
            /* Print text values. */
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                outStream
            );
            String filePath = this.getFilePath();

            // A failed export only clears the result flag, and the writer is still flushed below.
            try {
                /* Verify file extension. */
                if (filePath.endsWith(".txt")) {
                        ((ProfileEditDialog) this.getParent()).exportValues(
                            outputStreamWriter
                        );
                }
            } catch (final Exception e) {
                operationResult = false;
            }
            // The writer is flushed but not closed, so the stream stays open for the base class.
            outputStreamWriter.flush();
        } catch (final Exception e) {
            // Exceptions from creating or flushing the writer are printed and give false.
            System.out.println(
                "Couldn't write: " + e.getCause()
            );
            operationResult = false;
        }
        return operationResult;
    }

    /**
     * This method is called when the file was loaded successfully.
     */
    @Override
    protected final void onLoaded() { }

    /**
     * Overriding this function of the base class.
     *
     * @param theFileChooser
     *            The file chooser where we do the app logic
     * @return The file chooser with the configuration
     */
    @Override
    protected final JFileChooser configureChooser(
        final JFileChooser theFileChooser
    ) {
        JFileChooser ch = null;
        /* Call the base function for the configuration. */
        ch = super.configureChooser(theFileChooser);
        ch.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ch.setMultiSelectionEnabled(false);
        FileChooserUtil.configure(ch, false);
        /* Verify the dialog type. */
        if (ch.getDialogType() == JFileChooser.SAVE_DIALOG) {
            // The default save name is the formatted frame title, an underscore, then the profile
            // name.
            String imageName = "";
            String fName = "";

            /* Configure the file name. */
            imageName = ((ProfileEditDialog) this.getParent())
                .getApp().getDrawingContext().getTitle();
            imageName = ColorImages.formatName(imageName, "");
            fName = imageName + "_";
            fName = fName + ((ProfileEditDialog) this.getParent()).getProfileName();

            /* Set the file name. */
            ch.setSelectedFile(new File(fName));
        }
        return ch;
    }

}
