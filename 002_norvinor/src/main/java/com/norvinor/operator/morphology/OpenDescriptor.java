/*
 * Computes a morphological opening by chaining JAI's Erode and Dilate with the same kernel on one
 * parameter block. A five-parameter block (width, height, x origin, y origin, int elements) is
 * first rewritten in place into a single KernelJAI. The caller's block ends up with the eroded
 * image as its source 0.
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
*@ClassName: OpenDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：开运算描述
*/
public final class OpenDescriptor 
  extends OperationDescriptorImpl implements RenderedImageFactory {
 
  private static String[][] resourceStrings = {{"GlobalName", "Open"},
                                               {"LocalName", "Open"}};

  private static String[] sourceNames = {"rendered"}; 
  
  public OpenDescriptor() {
    super(resourceStrings, sourceNames, 1, null, null, null, null);
  }
 
  public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
//如果nParams == 5 ，说明调用方法是 create(int width, int height, int xOrigin, int yOrigin, int[] elements) 得到的pb，需要将其调整为
//       create(KernelJAI) 得到的pb
    if (pb.getNumParameters() == 5) {
      @SuppressWarnings( {"MismatchedReadAndWriteOfArray"}) KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
                                    pb.getIntParameter(1), // height
                                    pb.getIntParameter(2), // xOrigin
                                    pb.getIntParameter(3), // yOrigin
                                    MorphErodeDescriptor.toFloatArray((int[])pb.getObjectParameter(4))); // floatKernelData
 
      pb.removeParameters();
      pb.add(kj);
    }

//对源图像src做opening，其实就是pb做Erode，其结果再做Dilate
     pb.setSource(JAI.create("Erode", pb, null), 0);
    // Source 0 now holds the eroded image, so dilating with the same kernel completes the opening;
    // doing the steps in the other order gives the closing that CloseDescriptor builds.
    return JAI.create("Dilate", pb, null);
  }
}
