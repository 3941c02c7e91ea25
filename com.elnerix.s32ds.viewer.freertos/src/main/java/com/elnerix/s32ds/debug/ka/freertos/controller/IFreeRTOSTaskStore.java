/*
 * Adds the current-TCB address and a list-address state lookup to the TCB thread store.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

import com.elnerix.s32ds.debug.ka.controller.ITCBThreadStore;

public interface IFreeRTOSTaskStore extends ITCBThreadStore {

	long getCurrentTCBAddress();
	String sGetStateFromListAddress(Long lListAddress);

}
