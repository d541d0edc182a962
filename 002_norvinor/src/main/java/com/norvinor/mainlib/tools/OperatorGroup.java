/*
 * Pairs a current RingVector with a list of RingVectors. The no-argument constructor starts from a
 * new RingVector, and both constructors start with an empty list.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.operator.background.RingVector;

import java.util.ArrayList;

public final class OperatorGroup {
   public RingVector operator;

   private ArrayList<RingVector> operators;

   public OperatorGroup()
   {
      this.operator = new RingVector();
      this.operators = new ArrayList<>();
   }

   public OperatorGroup(RingVector selectedOperator)
   {
      this.operator = selectedOperator;
      this.operators = new ArrayList<>();
   }

   /**
    * Returns the live list, so callers fill the group through it.
    */
   public final ArrayList<RingVector> getOperatorList()
   {
      return this.operators;
   }
}
