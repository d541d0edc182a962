package com.norvinor.mainlib;

/** 
 * A task is a process to be executed.
 */
public interface Task
    {
		/**
		 * Execute the task
		 */
		public void execute();		
    }
