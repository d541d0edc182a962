package com.norvinor.mainlib;

/** 
 * Defines methods to be implemented in order to signal that datas handled by this component may be saved
 */
public interface  Committable
    {
        /**
         * Signal the component that its datas must be saved in the main frame table.
         * @return true if the panel has fully commit its state to the main project frame. 
         *          false is returned in case of an internal error.
         */
        public boolean commit();
        
    }
