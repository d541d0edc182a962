/*
 * Stack whose getFirst casts the bottom element, at index 0, to ContourNode; an empty stack
 * throws.
 */
package com.norvinor.measure;

import java.util.Stack;

public final class PointStack extends Stack {

  public final ContourNode getFirst() {
    return (ContourNode)this.get(0);
  }

}
