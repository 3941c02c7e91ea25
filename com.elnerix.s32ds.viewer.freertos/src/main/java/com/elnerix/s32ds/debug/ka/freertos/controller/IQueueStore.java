/*
 * Queue store refreshed per suspend, mapping addresses to registered queue names.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

public interface IQueueStore {

	public String sGetNameFromQueueAddress(String sAddressIn);
	public void vHandleSuspendEvent();
	public Object[] getQueueArray();

}
