/*
 * Mirrors the target's queue registry for one execution context. On each suspend it reads the
 * whole registry array from target memory, and only when that string differs from the last read
 * does it rebuild the queue list by mark and sweep. Each registered queue's own memory is then
 * re-read whether or not the registry changed. The registry size is evaluated once; a zero start
 * address or a decode failure turns the registry off for good. Name lookup matches an address
 * against each queue's Tx and Rx addresses.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;
import com.elnerix.s32ds.debug.ka.freertos.model.QueueRegistry;
import com.elnerix.s32ds.debug.ka.freertos.model.RTOSQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QueueStore implements IQueueStore
{
	private final List<QueueRegistry> xRegisteredQueues = new LinkedList<QueueRegistry>();
	/**
	 * Starts true and is only ever cleared, after which vHandleSuspendEvent reads nothing.
	 */
	private boolean bQueueRegistryPresent = true;
	private long lQueueRegistryStartAddress = 0;
	private int iQueueRegistrySizeBytes = 0;
	/**
	 * Zero until the sizes are evaluated; while zero and the registry is present,
	 * prvObtainQueueRegistrySize tries again.
	 */
	private int iQueueRegistrySizeInItems = 0;
	private String sRawData = "";
	private IRunControl.IExecutionDMContext context;
	private FreeRTOSIStoreManager storeManager;
	
	public QueueStore(IRunControl.IExecutionDMContext context, FreeRTOSIStoreManager storeManager)
	{
		this.context = context;
		this.storeManager = storeManager;
	}
	
	@Override
	public String sGetNameFromQueueAddress(String sAddressIn) {
		String sReturn = sAddressIn;
		try
		{
			long lAddressIn = Long.decode(sAddressIn);
			for(int i=0; i<xRegisteredQueues.size(); i++)
			{
				QueueRegistry xQRegisteredItem = xRegisteredQueues.get(i);
				String sTxAddress = xQRegisteredItem.xQueue.getTxQueueAddress();
				String sRxAddress = xQRegisteredItem.xQueue.getRxQueueAddress();
				if((lAddressIn == Long.decode(sTxAddress)) || (lAddressIn == Long.decode(sRxAddress)))
				{
					sReturn = xQRegisteredItem.getQueueName();
					return sReturn;
				}
			}
			return sReturn;
		}
		catch(NumberFormatException e)
		{
			KAPluginActivator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.viewer.freertos", "sGetNameFromQueueAddress decode error: " + e.getMessage()));
		}
		return sReturn;
	}
	
	/**
	 * Exact string comparison of handles, so the same address spelled differently counts as new;
	 * returns the first matching index or -1.
	 */
	private int prvAlreadyStored(String sAddressIn)
	{
		int iReturn = -1;
		for(int i=0; i<xRegisteredQueues.size(); i++)
		{
			QueueRegistry xItem = xRegisteredQueues.get(i);
			if(xItem.getQueueHandle().equals(sAddressIn))
			{
				iReturn = i;
				break;
			}
		}
		return iReturn;
	}
	
	/**
	 * Re-reads each queue's memory from its address and size; a failed read is logged and the loop
	 * moves on to the next queue.
	 */
	public void vUpdateQueueMembers()
	{
		for(int i=0; i<(xRegisteredQueues.size()); i++)
		{
			// i is the index to the registered queue number
			QueueRegistry xQueueEntry = xRegisteredQueues.get(i);
			try
			{
				String sResult = DSFInterface.getDefault().sGetMemory(context, xQueueEntry.xQueue.getAddress(), (int) xQueueEntry.xQueue.getSize());
				xQueueEntry.xQueue.setMemberValues(sResult);
			}
			catch (ExecutionException e)
			{	KAPluginActivator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.viewer.freertos", "vUpdateQueueMembers ExecutionException: " + e.getMessage()));}
		}
	}
	
	public void prvObtainQueueRegistrySize()
	{
		if(DSFInterface.getDefault() != null && (bQueueRegistryPresent) && (iQueueRegistrySizeInItems == 0))
		{
			try
			{
				lQueueRegistryStartAddress = DSFInterface.getDefault().lEvaluateExpression(context, "(&(xQueueRegistry[0]))");
				if(lQueueRegistryStartAddress != 0)
				{
					iQueueRegistrySizeBytes = DSFInterface.getDefault().iEvaluateExpression(context, "sizeof(xQueueRegistry)");
					int iRegistryItemSize = DSFInterface.getDefault().iEvaluateExpression(context, "sizeof(xQueueRegistryItem)");
					// For example, 64 registry bytes with 8-byte items gives 8 items.
					iQueueRegistrySizeInItems = iQueueRegistrySizeBytes / iRegistryItemSize;
				}
				else
				{
					bQueueRegistryPresent = false;
				}
			}
			catch(NumberFormatException e)
			{
				bQueueRegistryPresent = false;
				KAPluginActivator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.viewer.freertos", "prvObtainQueueRegistrySize: failed to decode registry start address: " + e.getMessage()));
			}
		}
	}
	
	private void prvInvalidateAllQueues()
	{
		for(int iQueue=0; iQueue<(xRegisteredQueues.size()); iQueue++)
		{
			QueueRegistry xQueueEntry = xRegisteredQueues.get(iQueue);
			xQueueEntry.xQueue.vSetValid(false);
		}
	}
	
	private void prvLookForNewlyRegisteredQueues(String sArrayData)
	{
		for (int iQueue = 0; iQueue < iQueueRegistrySizeInItems; iQueue++)
		{
			QueueRegistry xQueueEntry = new QueueRegistry(context, storeManager);
			// The offset is index × (item bytes ÷ 4) × 11, so each 4-byte word counts as 11
			// characters; with 8-byte items, item 2 starts at character 44.
			xQueueEntry.setMemberValues(sArrayData.substring((iQueue) * (iQueueRegistrySizeBytes / iQueueRegistrySizeInItems / 4) * 11));
			// Entries whose name comes back empty are skipped.
			if(!xQueueEntry.getQueueName().isEmpty())
			{
				String sQueuePointer = xQueueEntry.getQueueHandle();
				int iIndex = prvAlreadyStored(sQueuePointer);
				if(iIndex < 0)
				{
						// Register the new queue
						// create a queue
						xQueueEntry.xQueue = new RTOSQueue(context, xQueueEntry.getQueueName(), sQueuePointer, storeManager);
						// store this queue in the registry
						xRegisteredQueues.add(xQueueEntry);
				}
				else
				{
					// The freshly parsed entry is dropped, so the stored RTOSQueue keeps its
					// state; a handle listed twice is revalidated, not added again.
					xQueueEntry = xRegisteredQueues.get(iIndex);
					xQueueEntry.xQueue.vSetValid(true);
				}
			}
		}
	}
	
	private void prvDeleteOrphanedQueues()
	{
		for(int iQueue=0; iQueue<(xRegisteredQueues.size()); iQueue++)
		{
			QueueRegistry xQueueEntry = xRegisteredQueues.get(iQueue);
			if(xQueueEntry.xQueue.getIsValid() == false)
			{
				xRegisteredQueues.remove(iQueue);
				// Steps back so the element shifted into this index is checked too.
				iQueue--;
			}
		}
	}
	
	private void prvUpdateListOfRegisteredQueues(String sArrayData)
	{
		// Order matters: marking must precede revalidation and the sweep must come last, or live
		// queues would be deleted or dead ones kept.
		prvInvalidateAllQueues();
		prvLookForNewlyRegisteredQueues(sArrayData);
		prvDeleteOrphanedQueues();
	}
	
	@Override
	public void vHandleSuspendEvent() {
		if(DSFInterface.getDefault() != null)
		{
			prvObtainQueueRegistrySize();
			if(bQueueRegistryPresent)
			{
				try
				{
					String sArrayData = DSFInterface.getDefault().sGetMemory(context, lQueueRegistryStartAddress, iQueueRegistrySizeBytes);
					if(!sArrayData.equals(sRawData))
					{
						// Remember new array data and update the list of registered queues
						sRawData = sArrayData;
						prvUpdateListOfRegisteredQueues(sArrayData);
					}
					// Runs whether or not the registry changed, so queue contents are refreshed on
					// every suspend; a failed registry read skips it.
					vUpdateQueueMembers();
				}
				catch (ExecutionException e)
				{
					KAPluginActivator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.viewer.freertos", "vHandleSuspendEvent ExecutionException: " + e.getMessage()));
				}
			}
		}
	}
	
	@Override
	public Object[] getQueueArray() {
		// A new array each call, holding the stored RTOSQueue objects themselves in registration
		// order.
		List<RTOSQueue> xQueues = new LinkedList<RTOSQueue>();
		for(int i = 0; i < xRegisteredQueues.size(); i++)
		{
			xQueues.add(xRegisteredQueues.get(i).xQueue);
		}
		return xQueues.toArray();
	}

}
