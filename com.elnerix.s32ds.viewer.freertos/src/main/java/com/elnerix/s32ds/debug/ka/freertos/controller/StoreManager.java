/*
 * Eager singleton keeping one TargetInfo per execution context, built on first access and never
 * removed, holding that context's task, queue and timer stores with a kernel flag and an
 * endianness flag. Each update method refreshes its store only once the kernel flag is set. Until
 * then it reads the current TCB from the task store; the first nonzero value sets the flag,
 * compares 4 bytes read at the current-TCB address with that value, flips endianness on a
 * mismatch, then refreshes. The flag is shared, so whichever update runs first does this check and
 * the others just refresh.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

public class StoreManager implements FreeRTOSIStoreManager
{
	private static class TargetInfo
	{
		private IFreeRTOSTaskStore taskStore;
		private IQueueStore queueStore;
		private ITimerStore timerStore;
		private boolean kernelInitialised = false;
		/**
		 * Starts true; the update methods flip it at most once, in the check that runs before the
		 * kernel flag is set.
		 */
		private boolean bigEndian = true;
		public TargetInfo(IRunControl.IExecutionDMContext target)
		{
			// MANAGER is already set here, since a TargetInfo is only built through the instance's
			// getTargetInfo.
			this.taskStore = new TaskStore(target, StoreManager.MANAGER);
			this.queueStore = new QueueStore(target, StoreManager.MANAGER);
			this.timerStore = new TimerStore(target, StoreManager.MANAGER);
		}
		IFreeRTOSTaskStore getTaskStore()
		{
			return this.taskStore;
		}
		IQueueStore getQueueStore()
		{
			return this.queueStore;
		}
		ITimerStore getTimerStore()
		{
			return this.timerStore;
		}
		boolean isKernelInitialised()
		{
			return this.kernelInitialised;
		}
		void setKernelInitialised()
		{
			this.kernelInitialised = true;
		}
		boolean isBigEndian()
		{
			return this.bigEndian;
		}
		void setBigEndian(boolean bigEndian)
		{
			this.bigEndian = bigEndian;
		}
	}
	/**
	 * Keyed by context equality and guarded by the synchronized getTargetInfo.
	 */
	private final Map<IRunControl.IExecutionDMContext, TargetInfo> TargetInfoMap = new HashMap<IRunControl.IExecutionDMContext, TargetInfo>();
	
	private static final StoreManager MANAGER = new StoreManager();
	
	public static FreeRTOSIStoreManager getDefault()
	{
		return MANAGER; 
	}
	
	private StoreManager()
	{
	}
	
	/**
	 * Synchronized so concurrent first requests for one context share one TargetInfo.
	 */
	synchronized TargetInfo getTargetInfo(IRunControl.IExecutionDMContext target)
	{
		TargetInfo info = this.TargetInfoMap.get(target);
		if(info == null)
		{
			info = new TargetInfo(target);
			this.TargetInfoMap.put(target, info);
		}
		return info;
	}
	
	@Override
	public IFreeRTOSTaskStore getTaskStore(IRunControl.IExecutionDMContext target)
	{
		return getTargetInfo(target).getTaskStore();
	}
	
	@Override
	public IQueueStore getQueueStore(IRunControl.IExecutionDMContext target)
	{
		return getTargetInfo(target).getQueueStore();
	}
	
	@Override
	public ITimerStore getTimerStore(IRunControl.IExecutionDMContext target)
	{
		return getTargetInfo(target).getTimerStore();
	}
	
	@Override
	public boolean isBigEndian(IRunControl.IExecutionDMContext target)
	{
		return getTargetInfo(target).isBigEndian();
	}
	
	public void setBigEndian(IRunControl.IExecutionDMContext target, boolean bigEndian)
	{
		getTargetInfo(target).setBigEndian(bigEndian);;
	}
	
	@Override
	public void updateTaskStore(IRunControl.IExecutionDMContext target)
	{
		TargetInfo info = getTargetInfo(target);
		if (info.isKernelInitialised())
		{
			info.getTaskStore().vHandleSuspendEvent();
		}
		else
		{
			try
			{
				// Zero leaves the kernel flag unset, so the next update call checks again.
				long lCurrentTCB = info.getTaskStore().getCurrentTCB();
				if(lCurrentTCB != 0)
				{
					// Set before the endianness check, so a failed read or decode leaves the
					// kernel marked initialised and the check is not repeated.
					info.setKernelInitialised();
					long lCurrentTCBAddress = info.getTaskStore().getCurrentTCBAddress();
					String sCurrentTCB = DSFInterface.getDefault().sGetMemory(target, lCurrentTCBAddress, 4);
					// A mismatch flips the flag; with the default true, the context is then
					// treated as little-endian.
					if(Long.decode(sCurrentTCB) != lCurrentTCB)
					{
						boolean bigEndian = isBigEndian(target);
						setBigEndian(target, !bigEndian);
					}
					info.getTaskStore().vHandleSuspendEvent();
				}
			}
			catch (Exception e)
			{
				// Any exception is caught here; the queue and timer variants catch only
				// ExecutionException and silently drop NumberFormatException.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void updateQueueStore(IRunControl.IExecutionDMContext target)
	{
		TargetInfo info = getTargetInfo(target);
		if (info.isKernelInitialised())
		{
			info.getQueueStore().vHandleSuspendEvent();
		}
		else
		{
			try
			{
				// The check uses the task store even when refreshing queues.
				long lCurrentTCB = info.getTaskStore().getCurrentTCB();
				if(lCurrentTCB != 0)
				{
					info.setKernelInitialised();
					long lCurrentTCBAddress = info.getTaskStore().getCurrentTCBAddress();
					String sCurrentTCB = DSFInterface.getDefault().sGetMemory(target, lCurrentTCBAddress, 4);
					if(Long.decode(sCurrentTCB) != lCurrentTCB)
					{
						boolean bigEndian = isBigEndian(target);
						setBigEndian(target, !bigEndian);
					}
					info.getQueueStore().vHandleSuspendEvent();
				}
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			catch(NumberFormatException nfe)
			{
			}
		}
	}
	
	@Override
	public void updateTimerStore(IRunControl.IExecutionDMContext target)
	{
		TargetInfo info = getTargetInfo(target);
		if (info.isKernelInitialised())
		{
			info.getTimerStore().vHandleSuspendEvent();
		}
		else
		{
			try
			{
				long lCurrentTCB = info.getTaskStore().getCurrentTCB();
				if(lCurrentTCB != 0)
				{
					info.setKernelInitialised();
					long lCurrentTCBAddress = info.getTaskStore().getCurrentTCBAddress();
					String sCurrentTCB = DSFInterface.getDefault().sGetMemory(target, lCurrentTCBAddress, 4);
					if(Long.decode(sCurrentTCB) != lCurrentTCB)
					{
						boolean bigEndian = isBigEndian(target);
						setBigEndian(target, !bigEndian);
					}
					info.getTimerStore().vHandleSuspendEvent();
				}
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			catch(NumberFormatException nfe)
			{
			}
		}
	}
}
