/*
 * Computes a white top-hat: the source minus its opening (Erode followed by Dilate with one
 * kernel), using JAI's Erode, Dilate and Subtract. A five-parameter block (width, height, x
 * origin, y origin, int elements) is first rewritten in place into one KernelJAI. The caller's
 * block is left with the eroded image as source 0.
 */
package com.norvinor.operator.morphology;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: WhiteTopHatDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description： 白色礼帽算子描述
*/
public final class WhiteTopHatDescriptor 
  extends OperationDescriptorImpl implements RenderedImageFactory {
 
  private static String[][] resourceStrings = {{"GlobalName", "WhiteTopHat"},
                                               {"LocalName",  "WhiteTopHat"}};

  private static String[] sourceNames = { "rendered" }; 
   
  public WhiteTopHatDescriptor() {
    super(resourceStrings, sourceNames, 1, null, null, null, null);
  }
 
  public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
//如果nParams == 5 ，说明调用方法是 create(int width, int height, int xOrigin, int yOrigin, int[] elements) 得到的pb，需要将其调整为
//create(KernelJAI) 得到的pb 
    if (pb.getNumParameters() == 5) {
      @SuppressWarnings({"MismatchedReadAndWriteOfArray"}) KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
                                    pb.getIntParameter(1), // height
                                    pb.getIntParameter(2), // xOrigin
                                    pb.getIntParameter(3), // yOrigin
                                    MorphErodeDescriptor.toFloatArray((int[])pb.getObjectParameter(4))); // floatKernelData
 
      pb.removeParameters();
      pb.add(kj);
    }
 
//结构元素arg对源图像src做Opening，然后进行原图像减去Opening的值得gray top-hat值  
    RenderedImage src = pb.getRenderedSource(0);
    // src must be read before this line because setSource replaces pb's source 0, after which the
    // original is no longer reachable through pb.
    pb.setSource(JAI.create("Erode", pb, null), 0);

    ParameterBlock sPb = new ParameterBlock();
    // Subtract computes its first source minus its second, here src minus the opening.
    sPb.addSource(src); 
    sPb.addSource(JAI.create("Dilate", pb, null)); 
 
    return JAI.create("Subtract", sPb, null); 
  }
}
