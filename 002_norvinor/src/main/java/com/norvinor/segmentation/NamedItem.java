/*
 * Lets an item expose a name that can be read and replaced.
 */
package com.norvinor.segmentation;

public interface NamedItem {
   String getName();

   void setName(String name);
}
