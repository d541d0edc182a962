/*
 * Keeps one application-wide JavaHelp HelpBroker. initHelp loads a help set through the given
 * class loader and stores its broker, and showHelp shows a topic by id but does nothing until
 * initHelp has succeeded.
 */
package com.norvinor.mainlib;

import java.net.URL;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.help.HelpSet;

public final class HelpManager {
   
   private static HelpBroker helpBroker;
   
   public static HelpBroker getHelpBroker() {
      return helpBroker;
   }
   
   /**
    * Returns false and keeps any earlier broker when the help set cannot be found or loaded, or
    * when no broker is created for the "main window" presentation.
    */
   public static boolean initHelp(ClassLoader cl, String hsName) {
      HelpSet hs = null;
      try {
         URL hsURL = HelpSet.findHelpSet(cl, hsName);
         hs = new HelpSet(cl, hsURL);
      }catch(Exception e) {
         e.printStackTrace();
         System.err.println("Help Set " + hsName + " not found");
         return false;
      }catch(ExceptionInInitializerError e) {
         System.err.println("initialization error:");
         e.getException().printStackTrace();
         return false;
      }
      HelpBroker h = hs.createHelpBroker("main window");
      if(h == null) return false;
      else helpBroker = h;
      return true;
   }
   
   /**
    * An unsupported operation or an unknown id is ignored, so a bad id simply shows nothing.
    */
   public static void showHelp(String linkId) {
      if(helpBroker != null) {
         try {
            helpBroker.setCurrentID(linkId);
            helpBroker.setDisplayed(true);
         }catch (javax.help.UnsupportedOperationException e) {
            /* ignore */
         }catch (BadIDException e) {
            /* ignore */
         }
      }
   }
}
