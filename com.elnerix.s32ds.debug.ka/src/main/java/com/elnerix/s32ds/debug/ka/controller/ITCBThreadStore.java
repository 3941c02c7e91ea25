package com.elnerix.s32ds.debug.ka.controller;

/**
 * Interface to wrap up generic task store behaviour for kernel implementations.
 * No specific implementations of the functions are specified in the interface,
 * only the function names. Kernel/OS implementations may have different ways
 * of storing task data. This interface abstracts away the specifics and
 * provides a way to get a reference to whichever object is used to store
 * task data.
 * 
 */
public interface ITCBThreadStore {

	/**
	 * Map the address of a kernel list to the name of a task state. The parameter is a boxed Long,
	 * so a caller can pass null; what happens then is up to the implementation.
	 */
	public String sGetStateFromListAddress( Long list_address );
	
	/**
	 * Return the value of the CurrentTCB variable.
	 * 
	 * @return
	 */
	public long getCurrentTCB();
	
	/**
	 * Return the address of the current TCB variable CurrentTCB, *not* the pointer
	 * variable itself.
	 * 
	 * @return
	 */
	public long getCurrentTCBAddress();
	
	/**
	 * Event handler which should be called by a class using the store when
	 * the debug model generates suspend events.
	 */
	public void vHandleSuspendEvent();
	
	/**
	 * Wrapper to return a reference to the object which stores the actual task
	 * data.
	 * 
	 * @return
	 */
	public Object[] getTCBArray();
}
