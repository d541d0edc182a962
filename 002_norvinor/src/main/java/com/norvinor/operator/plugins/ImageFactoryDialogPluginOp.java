package com.norvinor.operator.plugins;

import com.norvinor.operator.factory.DialogForPluginOp;
import com.norvinor.operator.factory.ImageFactoryView;

import java.awt.BorderLayout;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;

/**
 * @description
 * <p>
 * Plugin que gera uma janela com opções. O plugin deve ser capaz de processar uma 
 * imagem gerada a partir dessas opções.
 */

public abstract class ImageFactoryDialogPluginOp extends ImageFactoryPluginOp
{

  /**
   * Read only when setImageFactoryView builds the dialog, so it must be set before that call;
   * later changes do not reach an existing dialog.
   */
  private boolean modal = false;

  /**
   * Null until setImageFactoryView runs, so the dialog helpers below may only be used after it,
   * for example from initialize.
   */
  private DialogForPluginOp dialog;

  public ImageFactoryDialogPluginOp() {
  }

  /**
   * Set Dialog modal or not. Default is FALSE.
   */
  public void setModalDialog(boolean modalDialog) {
    modal = modalDialog;
  }

  protected void finalize() throws Throwable {
      dialog = null;
      super.finalize();
  }

  /**
   * Called when the user click on the add image button which normally add the new image to the image list.
   */
  public abstract PlanarImage addImage();

  /**
   * Adds the plugin panel to the center of the dialog.
   */
  protected void addPanelToDialog(JPanel panelPlugin){
    dialog.getPanel1().add(panelPlugin, BorderLayout.CENTER);
  }

  protected void setDialogSize(int width, int height){
    dialog.setSize(width, height);
  }

  protected void renameAddImageButton(String name){
    dialog.changeAddImageButtonText(name);
  }

  final void setImageFactoryView(ImageFactoryView imageFactoryView){
    super.setImageFactoryView(imageFactoryView);
    // The dialog's add-image action is forwarded to this plugin's addImage.
    dialog = new DialogForPluginOp(imageFactoryView, modal){
      public PlanarImage addImageToTheFactoryView() {
        return ImageFactoryDialogPluginOp.this.addImage();
      }
    };
    dialog.setTitle(getPluginName());
  }

  DialogForPluginOp getDialog(){
    return dialog;
  }

  
  
}
