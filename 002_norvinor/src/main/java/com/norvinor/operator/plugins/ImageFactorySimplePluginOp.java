package com.norvinor.operator.plugins;

import com.norvinor.operator.factory.ImageFactoryView;

import javax.media.jai.PlanarImage;

/**
 * @description
 * <p>
 * Classe de plugin que processa uma imagem sem janela de opções.
 */

public abstract class ImageFactorySimplePluginOp extends ImageFactoryPluginOp 
{
    
  public ImageFactorySimplePluginOp() {
  }

  /**
   * Called by the Factory to process the images.
   */
  public abstract PlanarImage process(PlanarImage source1, PlanarImage source2);

  /**
   * Pemit to configure the number of source to use.
   * One is for the first source and 2 for the first and the second source.
   */
  public final void setSourceImageSelector(int selection) {
      // Does nothing before a view has been set. Selection 0 hides both sources, 1 shows only the
      // first, 2 shows both; larger values show only the first.
      ImageFactoryView imageFactory = getImageFactoryView();
      if(imageFactory != null) {
        imageFactory.setSource1Visible(selection >=1 ? true : false);
        imageFactory.setSource2Visible(selection == 2 ? true : false);
      }
  }

}
