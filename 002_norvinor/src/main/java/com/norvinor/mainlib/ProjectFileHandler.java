/*
 * Serves project files through the FileIOBase framework, using one shared instance created on
 * first request. Its content read and write hooks do nothing and return true, and readFile loads
 * an image into the main window's source list. The static loadProject reads a gzipped serialized
 * project and returns its parameter values as an array, or null when the file is too new or
 * unreadable.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.FileIOBase;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class ProjectFileHandler extends FileIOBase {
   private static ProjectFileHandler instance = null;
   
   /**
    * Created on the first call, which passes the current main window to the base class.
    */
   public static ProjectFileHandler getInstance() {
      if (instance == null)
         instance = new ProjectFileHandler(); 
      return instance;
   }
   
   private ProjectFileHandler() {
      super(MainWindow.getMainWindow()); 
   }
   
   @Override
   protected final synchronized void onLoaded() {
   }
   
   @Override
   protected final synchronized boolean writeContent(OutputStream stream) {
      return true;
   }
   
   @Override
   protected final synchronized boolean readContent(InputStream stream) {
      return true;
   }
   
   @Override
   protected final boolean readFile(String path) {
      MainWindow.getMainWindow().getSourceCombos().addImage(ColorImages.loadImage(path));
      return true;
   }
   
   /**
    * A path without the .jmv suffix is not opened and yields an empty array rather than null.
    */
   public static Object[] loadProject(String path) {
      ArrayList<Object> values = new ArrayList<>();
      boolean failed = false;
      if (path.endsWith(".jmv")) {
         GZIPInputStream gzipStream = null;
         
         try {
            gzipStream = new GZIPInputStream(new FileInputStream(path));
            ObjectInputStream objectStream = new ObjectInputStream(gzipStream);
            // Only classes under the java, javax and com.norvinor packages may be deserialized and
            // every other class is rejected, so a file that names other classes fails in the outer
            // catch.
            objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.**;com.norvinor.**;!*"));
            Object versionObject = objectStream.readObject();
            Float version = (Float)versionObject;
            boolean tooNew = false;
            // A file written by a newer application version is refused; returning here still runs
            // the finally block that closes the stream.
            if (NorviNorApp.appVersion < version) {
               JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "This file requires JMicroVision v" + version + " or later", "Open File", JOptionPane.ERROR_MESSAGE);
               tooNew = true;
            } 
            if (tooNew)
               return null; 
            FileIOBase.setFileVersion(version);
            // An InvalidClassException keeps its slot as false and any other error keeps it as
            // null, so later values stay at their positions. The loop stops once failures
            // outnumber the parameter keys.
            if (version < 1.11) {
               // Older projects store the version followed by one object per parameter
               values.add(versionObject);
               int skipped = 0;
               int keyCount = ParamKey.values().length;
               while (true) {
                  Object value;
                  try {
                     value = objectStream.readObject();
                  } catch (EOFException e) {
                     break;
                  } catch (StreamCorruptedException e) {
                     System.out.println(e);
                     break;
                  } catch (InvalidClassException e) {
                     System.out.println(e);
                     value = false;
                     if (++skipped > keyCount)
                        break; 
                  } catch (Exception e) {
                     e.printStackTrace();
                     value = null;
                     failed = true;
                     if (++skipped > keyCount)
                        break; 
                  } 
                  values.add(value);
               } 
            } else {
               try {
                  Object[] params = (Object[])objectStream.readObject();
                  // The array's version slot is overwritten with the version read from the stream
                  // header.
                  params[ParamKey.VERSION.getIndex()] = FileIOBase.getFileVersion();
                  gzipStream.close();
                  return params;
               } catch (Exception e) {
                  values = null;
                  failed = true;
                  e.printStackTrace();
               } 
            } 
         } catch (Exception e) {
            failed = true;
            e.printStackTrace();
         } finally {
            if (gzipStream != null) {
               try {
                  gzipStream.close();
               } catch (IOException e) {}
            }
         } 
      } 
      // A failed legacy read still returns the values read so far after the message, and a failed
      // array read returns null. An exception before either branch returns an empty array.
      if (failed) {
         JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "Unable to load the project properly", "Load Project", JOptionPane.ERROR_MESSAGE);
         if (values == null)
            return null; 
      } 
      return values.toArray();
   }


@Override
protected final JFileChooser configureChooser(JFileChooser chooser) {
      JFileChooser configured = super.configureChooser(chooser);
      configured.setFileSelectionMode(0);
      configured.setMultiSelectionEnabled(false);
      FileChooserUtil.configureProjectChooser(configured, true);
      return configured;
   }
}
