/*
 * Saves and loads the panel context's description list as a gzip-compressed Java object stream: a
 * version object first, then the list. It plugs into FileIOBase's open and save flow through
 * readContent, writeContent and configureChooser. Reading must take the objects in the same order
 * that writing puts them in.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.DescriptionPanel;
import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.NorviNorApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public final class ChartDataFileIO extends FileIOBase {
   public ChartDataFileIO(DescriptionPanel pnl)
   {
      super(pnl);
   }

   @Override
   protected final void onLoaded()
   {
   }

   /**
    * Returns false for an empty list; FileIOBase.saveFile then shows its save error and deletes
    * the file that writeFile has already created.
    */
   @Override
   protected final boolean writeContent(OutputStream os)
   {
      try {
         DescriptionPanel panel = (DescriptionPanel)this.getParentComponent();
         // Copies the descriptions into a new list, so the stream gets the entries as they stand
         // at this moment.
         ArrayList entries = new ArrayList(panel.getContext().getGDescriptions());
         if (entries.size() <= 0)
            return false;

         GZIPOutputStream gzipStream = new GZIPOutputStream(os);
         ObjectOutputStream objectStream = new ObjectOutputStream(gzipStream);
         objectStream.writeObject(NorviNorApp.version);
         objectStream.writeObject(entries);
         gzipStream.finish();
         objectStream.flush();
         return true;
      } catch (IOException ex) {
         return false;
      }
   }

   /**
    * Any exception yields false, which FileIOBase.loadFile turns into an error dialog: a class the
    * filter rejects, a first object that is not a Float, or a corrupt stream.
    */
   @Override
   protected final boolean readContent(InputStream is)
   {
      try {
         DescriptionPanel panel = (DescriptionPanel)this.getParentComponent();
         GZIPInputStream gzipStream = new GZIPInputStream(is);
         ObjectInputStream objectStream = new ObjectInputStream(gzipStream);
         // Allows classes from java.lang, java.util, java.awt and com.norvinor and their
         // subpackages, and rejects every other class in the stream.
         objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.**;java.util.**;java.awt.**;com.norvinor.**;!*"));
         // Stores the version in FileIOBase's static field, which all FileIOBase instances share.
         FileIOBase.setFileVersion((Float)objectStream.readObject());
         panel.getContext().setGDescriptions((ArrayList)objectStream.readObject());
         gzipStream.close();
         // This works because loadFile records the path before it calls readFile; the panel is
         // titled with the bare file name, so "charts/a.gdl" gives "a.gdl".
         panel.setDescription((new File(this.getFilePath())).getName());
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Sets up a files-only, single-selection chooser; a save dialog (type 1) is preselected with
    * the panel's description, or "description.gdl" when the panel has none.
    */
   @Override
   protected final JFileChooser configureChooser(JFileChooser chooser)
   {
      chooser = super.configureChooser(chooser);
      chooser.setFileSelectionMode(0);
      chooser.setMultiSelectionEnabled(false);
      boolean isSave = chooser.getDialogType() == 1;
      // The second argument is true only for open dialogs.
      FileChooserUtil.installFilters(chooser, !isSave);
      if (isSave) {
         DescriptionPanel panel = (DescriptionPanel)this.getParentComponent();
         String name = panel.getDescription();
         if (name == null)
            name = "description.gdl";

         File file = new File(name);
         chooser.setSelectedFile(file);
      }

      return chooser;
   }
}
