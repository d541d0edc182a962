/*
 * Computes an external morphological gradient: the source dilated by a kernel, minus the source
 * itself, using JAI's Dilate and Subtract. A block carrying five parameters (width, height, x
 * origin, y origin, int elements) is first rewritten in place into one holding a single KernelJAI
 * with float data. Blocks with any other parameter count pass through unchanged.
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
*@ClassName: ExternalGradientDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：外边梯算子描述
*/
public final class ExternalGradientDescriptor 
  extends OperationDescriptorImpl implements RenderedImageFactory {
 
  private static String[][] resourceStrings = {{"GlobalName", "ExternalGradient"},
                                               {"LocalName",  "ExternalGradient"}};

  private static String[] sourceNames = { "rendered" }; 
   
  public ExternalGradientDescriptor() {
    super(resourceStrings, sourceNames, 1, null, null, null, null);
  }

  public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
 
    if (pb.getNumParameters() == 5) {
      @SuppressWarnings({"MismatchedReadAndWriteOfArray"}) KernelJAI kj = new KernelJAI(pb.getIntParameter(0), // width
                                    pb.getIntParameter(1), // height
                                    pb.getIntParameter(2), // xOrigin
                                    pb.getIntParameter(3), // yOrigin
                                    MorphErodeDescriptor.toFloatArray((int[])pb.getObjectParameter(4))); // floatKernelData
 
      pb.removeParameters();
      pb.add(kj);
    }
 
    ParameterBlock sPb = new ParameterBlock();
    sPb.addSource(JAI.create("Dilate", pb, null));
    // Subtract takes the first source minus the second, so the dilated image must be added first;
    // the hints argument is not passed on, and each nested call gets null.
    sPb.addSource(pb.getSource(0));
 
    return JAI.create("Subtract", sPb, null);
  }
}
