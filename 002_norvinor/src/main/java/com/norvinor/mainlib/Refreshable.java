/*
 * Declares a single no-argument refresh method; implementers decide what refreshing does.
 */
package com.norvinor.mainlib;

public interface Refreshable
{
    public abstract void refresh();
}
