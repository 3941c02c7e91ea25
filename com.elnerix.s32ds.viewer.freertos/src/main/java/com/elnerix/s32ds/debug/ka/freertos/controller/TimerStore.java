package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;
import com.elnerix.s32ds.debug.ka.freertos.model.RTOSTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*
 * the TimerStore gets the timer list from the running target and store it
 */
public class TimerStore implements ITimerStore {
	// listAllTimers has the timers of both lists
	private List<RTOSTimer> listAllTimers = new ArrayList<RTOSTimer>();

	private boolean bTimerListsPresent = true;

	private IRunControl.IExecutionDMContext context = null;
	private FreeRTOSIStoreManager storeManager = null;

	/*
	 * create the TimerStore
	 */
	public TimerStore(IRunControl.IExecutionDMContext context, FreeRTOSIStoreManager storeManager) {
		this.context = context;
		this.storeManager = storeManager;
	}

	/*
	 * Return the Timer array
	 */
	public Object[] getTimerArray() {
		return listAllTimers.toArray();
	}

	/*
	 * If this address is already in programs list, return the index in the
	 * listAllTimers array, else return -1
	 */
	private int prvAlreadyStored(long lAddress) {
		int iCounter = 0;
		RTOSTimer xTimer = null;
		int iReturn = -1;

		for (iCounter = 0; iCounter < listAllTimers.size(); iCounter++) {
			xTimer = listAllTimers.get(iCounter);
			if (xTimer.getAddress() == lAddress) {
				iReturn = iCounter;
				break;
			}
		}
		return iReturn;
	}

	/*
	 * read the timers from the specified list, add any new timers to
	 * listAllTimers, flag any existing ones
	 */
	private void prvReadTimersFromList(String sListName) {
		int iNumberOfItems = 0;
		long lListAddress = 0;
		long lContainerAddress = 0;
		int iCounter = 0;
		String sQuery = "";
		int iIndex = -1;
		RTOSTimer xTimer = null;

		if (bTimerListsPresent != true) {
			return;
		}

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
					xTimer = listAllTimers.get(iIndex);
					xTimer.vSetValid(true);
				} else {
					xTimer = new RTOSTimer(context, lContainerAddress, storeManager);
					listAllTimers.add(xTimer);
				}

				// get the next address
				sQuery = "(((struct xLIST_ITEM*)" + lListAddress + ")->pxNext)";
				lListAddress = DSFInterface.getDefault().lEvaluateExpression(
						context, sQuery);
			}

		} catch (NumberFormatException e) {
			bTimerListsPresent = false;
			KAPluginActivator.log(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.viewer.freertos",
					"prvReadTimersFromList: failed to read list: "
							+ e.getMessage()));
		}

	}

	/*
	 * generate a list of all the timers that we can see by scanning the running
	 * target memory.
	 */
	private void prvCreateTimerList() {
		int iCounter = 0;
		RTOSTimer xTimer = null;

		// set valid to false;
		for (iCounter = 0; iCounter < listAllTimers.size(); iCounter++) {
			xTimer = listAllTimers.get(iCounter);
			xTimer.vSetValid(false);
		}

		prvReadTimersFromList("${timers.c}xActiveTimerList1");
		prvReadTimersFromList("${timers.c}xActiveTimerList2");

		// now remove any invalid Timers

		for (iCounter = 0; iCounter < listAllTimers.size(); iCounter++) {
			xTimer = listAllTimers.get(iCounter);
			if (xTimer.getIsValid() == false) {
				listAllTimers.remove(iCounter);
				iCounter--;
			}
		}

		// we now have a list of all Timers in the system
	}

	/*
	 * Update the data members of the Timers
	 */
	public void vUpdateTimerMembers() {
		String sResult = "";
		int iCounter = 0;
		RTOSTimer xTimer = null;

		try {
			for (iCounter = 0; iCounter < listAllTimers.size(); iCounter++) {
				try {
					xTimer = listAllTimers.get(iCounter);
					sResult = DSFInterface.getDefault().sGetMemory(context,
							xTimer.getAddress(), (int) xTimer.getSize());
					xTimer.setMemberValues(sResult);
				} catch (ExecutionException e) {
					KAPluginActivator.log(new Status(IStatus.ERROR,
							"com.elnerix.s32ds.viewer.freertos",
							"vUpdateTimerMembers(): " + e.getMessage()));
				}
			}
		} catch (NumberFormatException e) {
			KAPluginActivator.log(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.viewer.freertos",
					"vUpdateTimerMembers(): " + e.getMessage()));
		}
	}

	/*
	 * Handle the target suspend event
	 */
	public void vHandleSuspendEvent() {
		if (DSFInterface.getDefault() != null) {
			prvCreateTimerList();
			vUpdateTimerMembers();
		}
	}

}
