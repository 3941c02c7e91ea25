package com.elnerix.s32ds.debug.ka.freertos.model;

/**
 * This interface represents the details of a freeRTOS task
 *
 */
public interface IOSTask {
        
    /**
     * This method should return true if this task is currently executing
     * @return boolean - true if executing, false if not
     */
    public boolean isCurrentTask();

    /**
     * This method should return the name of this object
     * @return String representation of the object's name 
     */
    public String getTaskName();

    /**
     * This method should return the state of this object - ready, runnable etc
     * @return String representation of the task's state 
     *
     */
    public String getTaskState();

    /**
     * This method should return the specified objects priority
     * @return String representation of the task's priority
     */
    public String getTaskPriority();
    
    /**
     * This method should return the stack start address of the object
     * @return String representation of stack start address
     */
    public String getTaskStackStart();
    
    /**
     * This method should return the stack top address of the object
     * @return String representation of the stack top address
     */
    public String getTaskStackTop();
   
    /**
     * This method should return the task event 
     * @return String
     */
    public String getTaskEvent();
    
   }
