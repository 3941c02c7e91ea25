/*
 * Builds the rows of a task table for one execution context. Each call refreshes the shared
 * per-context stores, then turns every IOSTask in the task store's TCB array into a ThreadInfo2
 * whose only data is a map of six string fields. A null context or a null TCB array gives null
 * rather than an empty holder.
 */
package com.elnerix.s32ds.debug.ka.freertos;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.freertos.controller.StoreManager;
import com.elnerix.s32ds.debug.ka.freertos.model.IOSTask;
import com.elnerix.system.browser.model.ThreadSequenceHolder;
import com.elnerix.system.browser2.ISimpleTableDataProvider2;
import com.elnerix.system.browser2.ThreadInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

public class FreeRTOSTaskTabDataProvider  implements ISimpleTableDataProvider2
{
	/**
	 * Shared singleton, so per-context state such as registered queues and the kernel flag
	 * survives between calls.
	 */
	private final FreeRTOSIStoreManager fStoreManager = StoreManager.getDefault();
	
	@Override
	public ThreadSequenceHolder getThreadSequenceHolder(IRunControl.IExecutionDMContext context) 
	{
        if (context != null) {
        	// All three stores are refreshed before the TCB array is read, so every view reflects
        	// the same suspend. Queues come first, so that a task's event can name its queue.
        	fStoreManager.updateQueueStore(context);
        	fStoreManager.updateTaskStore(context);
        	fStoreManager.updateTimerStore(context);
            // Read after the updates; if no update saw the kernel initialised, the task store was
            // not refreshed on this call.
            Object[] elements = fStoreManager.getTaskStore(context).getTCBArray();
            if (elements != null) {
                List<ThreadInfo2> threadInfos = new ArrayList<ThreadInfo2>();
                for (Object element : elements) 
                {
                	// Elements of any other type are skipped, so the row count can be below the
                	// array length.
                	if(element instanceof IOSTask) 
                	{
                		Map<String, String> extendedInfo = new HashMap<String, String>();
                		extendedInfo.put("task.Name", ((IOSTask)element).getTaskName());
                		extendedInfo.put("task.State", ((IOSTask)element).getTaskState());
                		extendedInfo.put("task.Priority", ((IOSTask)element).getTaskPriority());
                		extendedInfo.put("task.StackStart", ((IOSTask)element).getTaskStackStart());
                		extendedInfo.put("task.StackTop", ((IOSTask)element).getTaskStackTop());
                		extendedInfo.put("task.Event", ((IOSTask)element).getTaskEvent());
                        // Both leading arguments are null; the map carries all row data.
                        ThreadInfo2 elem = new ThreadInfo2(null, null, extendedInfo);
                        threadInfos.add(elem);
                	}
                }
                ThreadSequenceHolder ret = new ThreadSequenceHolder(threadInfos);
                return ret;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
