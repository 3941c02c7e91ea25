package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;
import com.elnerix.s32ds.debug.ka.freertos.model.TCB;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*
 * the TaskStore gets the task list from the running target and stores
 * it
 */
public class TaskStore implements IFreeRTOSTaskStore {

	private List<xList> xStateLists = new LinkedList<xList>();
	private List<TCB> listAllTasks = new ArrayList<TCB>();
	private int iNumberOfPriorities = 0;
	private boolean bStackCheckingOn = false;
	private IRunControl.IExecutionDMContext context = null;
	private FreeRTOSIStoreManager storeManager = null;

	/*
	 * create the TaskStore
	 */
	public TaskStore(IRunControl.IExecutionDMContext context,
			FreeRTOSIStoreManager storeManager) {
		this.context = context;
		this.storeManager = storeManager;
	}

	/*
	 * Return the task array
	 */
	public Object[] getTCBArray() {
		return listAllTasks.toArray();
	}

	/*
	 * Get the state from the address of the linked list
	 */
	public String sGetStateFromListAddress(Long lAddress) {
		int iCounter = 0;
		String sReturn = "";

		for (iCounter = 0; iCounter < xStateLists.size(); iCounter++) {
			xList x = xStateLists.get(iCounter);
			if (x.lAddress == lAddress) {
				// this is the list
				sReturn = x.sState;
				break;
			}
		}
		return sReturn;
	}

	/*
	 * If this address is already in programs list, return the index in the
	 * listAllTasks array, else return -1
	 */
	private int prvAlreadyStored(long lAddress) {
		int iCounter = 0;
		TCB xTCB = null;
		int iReturn = -1;

		for (iCounter = 0; iCounter < listAllTasks.size(); iCounter++) {
			xTCB = listAllTasks.get(iCounter);
			if (xTCB.getAddress() == lAddress) {
				iReturn = iCounter;
				break;
			}
		}
		return iReturn;
	}

	/*
	 * read the tasks from the specified list, add any new tasks to
	 * listAllTasks, flag any existing ones
	 */
	private void prvReadTasksFromList(String sListName) {
		int iNumberOfItems = 0;
		long lListAddress = 0;
		long lContainerAddress = 0;
		int iCounter = 0;
		String sQuery = "";
		int iIndex = -1;
		TCB xTCB = null;
		try {
			iNumberOfItems = DSFInterface.getDefault().iEvaluateExpression(
					context, sListName + ".uxNumberOfItems");
			lListAddress = DSFInterface.getDefault().lEvaluateExpression(
					context, sListName + ".xListEnd.pxNext");
			for (iCounter = 0; iCounter < iNumberOfItems; iCounter++) {
				sQuery = "(unsigned long)(((struct xLIST_ITEM*)"
						+ lListAddress + ")->pvOwner)";
				lContainerAddress = DSFInterface.getDefault()
						.lEvaluateExpression(context, sQuery);
				iIndex = prvAlreadyStored(lContainerAddress);
				if (iIndex >= 0) {
					xTCB = listAllTasks.get(iIndex);
					xTCB.vSetValid(true);
				} else {
					xTCB = new TCB(context, lContainerAddress, bStackCheckingOn, storeManager);
					listAllTasks.add(xTCB);
				}

				// get the next address
				sQuery = "(((struct xLIST_ITEM*)" + lListAddress
						+ ")->pxNext)";
				lListAddress = DSFInterface.getDefault().lEvaluateExpression(
						context, sQuery);
			}
		} catch (NumberFormatException e) {
			KAPluginActivator.log(new Status(
					IStatus.ERROR,
					"com.elnerix.s32ds.viewer.freertos",
					"prvReadTasksFromList ExecutionException: "
							+ e.getMessage()));
		}
	}

	/*
	 * generate a list of all the tasks that we can see by scanning the running
	 * target memory
	 */
	private void prvCreateTaskList() {
		int iCounter = 0;
		String sListName = "";
		xList xLinkedList = null;
		TCB xTCB = null;

		// set valid to false;
		for (iCounter = 0; iCounter < listAllTasks.size(); iCounter++) {
			xTCB = listAllTasks.get(iCounter);
			xTCB.vSetValid(false);
		}

		try {
			if (iNumberOfPriorities == 0) {
				// First time: work out the number of priorities
				// and get the address of each list
				xStateLists.clear();
				int iSizeOfReadyLists = DSFInterface
						.getDefault()
						.iEvaluateExpression(context, "sizeof(${tasks.c}pxReadyTasksLists)");
				int iSizeOfSingleList = DSFInterface.getDefault()
						.iEvaluateExpression(context, "sizeof(struct xLIST)");
				if (iSizeOfReadyLists > 0 && iSizeOfSingleList > 0) {
					iNumberOfPriorities = iSizeOfReadyLists / iSizeOfSingleList;
				}
				for (iCounter = 0; iCounter < iNumberOfPriorities; iCounter++) {
					sListName = "${tasks.c}pxReadyTasksLists[" + iCounter + "]";
					xLinkedList = new xList();
					xLinkedList.sState = "READY";
					xLinkedList.lAddress = DSFInterface.getDefault()
							.lEvaluateExpression(context,
									"(&" + sListName + ")");
					xStateLists.add(xLinkedList);
				}
				// then add the 'blocked', 'pending', and 'suspended' lists
				xLinkedList = new xList();
				xLinkedList.sState = "BLOCKED";
				xLinkedList.lAddress = DSFInterface.getDefault()
						.lEvaluateExpression(context, "(&${tasks.c}xDelayedTaskList1)");
				xStateLists.add(xLinkedList);

				xLinkedList = new xList();
				xLinkedList.sState = "BLOCKED";
				xLinkedList.lAddress = DSFInterface.getDefault()
						.lEvaluateExpression(context, "(&${tasks.c}xDelayedTaskList2)");
				xStateLists.add(xLinkedList);

				xLinkedList = new xList();
				xLinkedList.sState = "READY";
				xLinkedList.lAddress = DSFInterface.getDefault()
						.lEvaluateExpression(context,
								"(&${tasks.c}xPendingReadyList)");
				xStateLists.add(xLinkedList);

				xLinkedList = new xList();
				xLinkedList.sState = "SUSPENDED";
				xLinkedList.lAddress = DSFInterface.getDefault()
						.lEvaluateExpression(context,
								"(&${tasks.c}xSuspendedTaskList)");

				xStateLists.add(xLinkedList);

			}

			// iterate through the priority list, and parse the data
			for (iCounter = 0; iCounter < iNumberOfPriorities; iCounter++) {
				sListName = "${tasks.c}pxReadyTasksLists[" + iCounter + "]";
				prvReadTasksFromList(sListName);
			}
			prvReadTasksFromList("${tasks.c}xDelayedTaskList1");
			prvReadTasksFromList("${tasks.c}xDelayedTaskList2");
			prvReadTasksFromList("${tasks.c}xPendingReadyList");
			prvReadTasksFromList("${tasks.c}xSuspendedTaskList");
		} catch (NumberFormatException e) {
			// the task lists could not be read
			// it may mean the app failed in startup, do nothing more
			iNumberOfPriorities = 0;
		}
		// now remove any invalid tasks
		for (iCounter = 0; iCounter < listAllTasks.size(); iCounter++) {
			xTCB = listAllTasks.get(iCounter);
			if (xTCB.getIsValid() == false) {
				listAllTasks.remove(iCounter);
				iCounter--;
			}
		}

		// we now have a list of all tasks in the system
	}

	/*
	 * Update the data members of the tasks
	 */
	public void vUpdateTaskMembers() {
		String sResult = "";
		int iCounter = 0;
		TCB xTCB = null;
		long lCurrentTCB = 0;

		try {
			lCurrentTCB = getCurrentTCB();
			if (lCurrentTCB != 0) {
				// we can only do this if the TCB was valid
				for (iCounter = 0; iCounter < listAllTasks.size(); iCounter++) {
					try {
						xTCB = listAllTasks.get(iCounter);
						sResult = DSFInterface.getDefault().sGetMemory(
								context, xTCB.getAddress(),
								(int) xTCB.getSize());
						xTCB.setMemberValues(sResult, lCurrentTCB);
					} catch (ExecutionException e) {
						KAPluginActivator.log(new Status(IStatus.ERROR,
								"com.elnerix.s32ds.viewer.freertos",
								"vUpdateTaskMembers (read TCB): " + e.getMessage()));
					}
				}
			}
		} catch (NumberFormatException e) {
			KAPluginActivator.log(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.viewer.freertos",
					"vUpdateTaskMembers (get lCurrentTCB): " + e.getMessage()));
		}
	}

	/*
	 * pxCurrentTCB is a pointer so evaluate it
	 */
	public long getCurrentTCB() {
		long lReturn = 0;
		lReturn = DSFInterface.getDefault().lEvaluateExpression(context,
				"pxCurrentTCB");
		return lReturn;
	}

	/*
	 * &pxCurrentTCB so get the address of it
	 */
	public long getCurrentTCBAddress() {
		long lReturn = 0;
		lReturn = DSFInterface.getDefault().lEvaluateExpression(context,
				"&pxCurrentTCB");
		return lReturn;
	}

	/*
	 * Handle the target suspend event
	 */
	public void vHandleSuspendEvent() {
		if (DSFInterface.getDefault() != null) {
			prvCreateTaskList();
			vUpdateTaskMembers();
		}
	}

	/*
	 * The address of a task state list and the state of the tasks in it.
	 */
	private class xList {
		long lAddress;
		String sState; // READY/SUSPENDED/BLOCKED
	}
}
