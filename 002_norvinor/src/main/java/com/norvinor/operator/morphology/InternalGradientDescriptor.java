/*
 * Computes an internal morphological gradient: the source minus its erosion by a kernel, built
 * from JAI's Erode and Subtract. A five-parameter block (width, height, x origin, y origin, int
 * elements) is first rewritten in place into a block holding one KernelJAI.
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
*@ClassName: InternalGradientDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：内边梯算子描述
*/
public final class InternalGradientDescriptor 
  extends OperationDescriptorImpl implements RenderedImageFactory {
 
  private static String[][] resourceStrings = {{"GlobalName", "InternalGradient"},
                                               {"LocalName",  "InternalGradient"}};

  private static String[] sourceNames = { "rendered" }; 
  
  public InternalGradientDescriptor() {
    super(resourceStrings, sourceNames, 1, null, null, null, null);
  }

  public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
 
    if (pb.getNumParameters() == 5) {
      @SuppressWarnings( {"MismatchedReadAndWriteOfArray"}) KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
                                    pb.getIntParameter(1), // height
                                    pb.getIntParameter(2), // xOrigin
                                    pb.getIntParameter(3), // yOrigin
                                    MorphErodeDescriptor.toFloatArray((int[])pb.getObjectParameter(4))); // floatKernelData
 
      pb.removeParameters();
      pb.add(kj);
    }
 
    ParameterBlock sPb = new ParameterBlock();
    sPb.addSource(pb.getSource(0));
    // The original goes first because Subtract takes the first source minus the second. Erode
    // reads pb's source 0 unchanged, since this method never replaces it. The hints argument is
    // not used.
    sPb.addSource(JAI.create("Erode", pb, null));
 
    return JAI.create("Subtract", sPb, null);
  }
}
