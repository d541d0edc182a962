/*
 * Runs user plugins picked from the operator's list, loading each plugin class by name through a
 * class loader built once from the configured plugins path. Simple plugins are created, set up and
 * run on every call and return their image. Dialog plugins are set up only when their name differs
 * from the last plugin, and their dialog goes to the view instead of an image being returned.
 */
package com.norvinor.operator.plugins;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.config.KeyLabel;
import com.norvinor.operator.factory.ImageFactoryOp;
import com.norvinor.operator.factory.ImageFactoryView;

import javax.media.jai.PlanarImage;

import java.net.URLClassLoader;

public class PluginsOp extends ImageFactoryOp {

  private ClassLoader classLoader;
  /**
   * Name of the most recently set up plugin; reset to empty when a non-plugin entry is chosen or
   * loading fails, so the next selection is set up afresh.
   */
  private String lastPlugin = "";

  public PluginsOp(ImageFactoryView imageFactoryView) {
     super("Plugins", AppConfig.pluginSettings.getPluginsList(), 0, imageFactoryView);
     classLoader = URLClassLoader.newInstance(AppConfig.pluginSettings.getPluginsPath());
  }

  public PlanarImage process(PlanarImage image1, PlanarImage image2){
    Object selectedItem = getJComboBoxOpList().getSelectedItem();
    // Only KeyLabel entries name plugin classes, with the key used as the class name; any other
    // entry passes image1 through.
    if (selectedItem instanceof KeyLabel) {
        try {
          //Plugin custom
          Class pluginClass = classLoader.loadClass(((KeyLabel)selectedItem).getKey());

          //Plugin sem interface customizada.
          if(ImageFactorySimplePluginOp.class.isAssignableFrom(pluginClass)){
              ImageFactorySimplePluginOp pluginOp = (ImageFactorySimplePluginOp)pluginClass.newInstance();
              lastPlugin = pluginOp.getPluginName();

              pluginOp.setImageFactoryView(this.imageFactoryView);
              pluginOp.initialize();

              return pluginOp.process(image1, image2);
          }
          //Plugin com interface customizada.
          else if(ImageFactoryDialogPluginOp.class.isAssignableFrom(pluginClass)){
            ImageFactoryDialogPluginOp pluginOp = (ImageFactoryDialogPluginOp)pluginClass.newInstance();
            // A new instance is made on every call, but setup and dialog replacement happen only
            // when a different plugin is chosen.
            if(!lastPlugin.equals(pluginOp.getPluginName())){
              lastPlugin = pluginOp.getPluginName();
              pluginOp.setImageFactoryView(this.imageFactoryView);
              pluginOp.initialize();
              //Pack das janelas do Dialog
              pluginOp.getDialog().pack();
              imageFactoryView.setDialog(pluginOp.getDialog());
            }
          }
            
        }
        catch (Exception e) {
            lastPlugin = "";
            e.printStackTrace();
            MainWindow.showProcessingError("Plugin:");
        }
      }
      else {
        lastPlugin = "";
        return image1;
      }
      // Reached by dialog plugins and after a failure, both of which yield null.
      return null;
  }

  
  public String getHelpEntry(){
    return "Plugins";
  }
}
