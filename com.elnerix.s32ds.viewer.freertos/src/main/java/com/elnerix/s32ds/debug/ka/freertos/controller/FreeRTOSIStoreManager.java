/*
 * Per-context access to task, queue and timer stores plus their refresh calls; updateTaskStore and
 * isBigEndian come from IStoreManager, as StoreManager's overrides show.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.controller.IStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

public interface FreeRTOSIStoreManager extends IStoreManager 
{
	IFreeRTOSTaskStore getTaskStore(IRunControl.IExecutionDMContext target);
	IQueueStore getQueueStore(IRunControl.IExecutionDMContext target);
	ITimerStore getTimerStore(IRunControl.IExecutionDMContext target);
	
	void updateQueueStore(IRunControl.IExecutionDMContext target);
	void updateTimerStore(IRunControl.IExecutionDMContext target);
}
