package com.elnerix.s32ds.debug.ka.controller;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

/**
 * Interface which provides base functionality for classes which are responsible
 * for initialising and managing the different data stores.
 * 
 */
public interface IStoreManager {

	/**
	 * Return the current endianness for the given execution context.
	 * 
	 * @param dmc
	 * @return
	 */
	public boolean isBigEndian( IExecutionDMContext dmc );
	
	/**
	 * Set the current endianness for the given execution context.
	 * 
	 * @param dmc
	 * @param bBigEndian
	 */
	public void setBigEndian( IExecutionDMContext dmc, boolean bBigEndian );
	
	/**
	 * Return the ITaskStore instance associated with the given execution
	 * context. Return NULL if no task store exists for the context (e.g.
	 * because the store type is not supported by a particular kernel
	 * implementation, or no context has been set up).
	 * 
	 * @param dmc
	 * @return
	 */
	public ITCBThreadStore getTaskStore( IExecutionDMContext dmc );
	
	/**
	 * Attempt to update the task store context with the given context object.
	 * This will fail if sufficient information is not available (e.g. if the
	 * processor is in the middle of launch). In this case one should wait for
	 * a suspend event and use the <code>vHandleSuspendEvent</code> method on
	 * the ITaskStore object.
	 * 
	 * @see IStoreManager#getTaskStore(IExecutionDMContext)
	 * @param dmc
	 */
	public void updateTaskStore( IExecutionDMContext dmc );
}
