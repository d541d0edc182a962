/*
 * Base for a tree of Swing panels, each performing one processing step: subclasses supply execute
 * and cleanup and may react to onShow and onHide. A parent runs its children in the order they
 * were added.
 */
package com.norvinor.segmentation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public abstract class PipelineStep extends JPanel{

  private String label;
  private List<PipelineStep> children;
  //counts the created instances
  private static int instanceCount = 0;

  public PipelineStep() {
    //the built instance name is not kept
    this.getClass().getName().concat(String.valueOf(instanceCount++));
  }

  public abstract void execute();

  public abstract void cleanup();

  public void onShow(){}

  public void onHide(){}

  public final String getLabel(){
    return label;
  }

  public final void setLabel(String label){
    this.label = label;
  }

  /**
   * The child list is created on the first add, so a leaf keeps null.
   */
  public final void addChild(PipelineStep stepChild){
    if(children == null) this.children = new ArrayList<PipelineStep>();
    children.add(stepChild);
  }

  /**
   * Returns null, not an empty array, for a step that never had a child; otherwise a new array in
   * insertion order.
   */
  public final PipelineStep[] getChildren(){
    if(children == null) return null;
    PipelineStep[] steps = new PipelineStep[children.size()];
    children.toArray(steps);
    return steps;
  }

  /**
   * Executes all children of this node of the tree
   */
  public final void executeChildren(){
    if(children == null) return;
    for(PipelineStep step : children){
      step.execute();
    }
  }

  @Override
  public String toString(){
    return label;
  }
}
