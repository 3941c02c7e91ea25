/*
 * Timer store refreshed per suspend, exposing its timers as an array.
 */
package com.elnerix.s32ds.debug.ka.freertos.controller;

public interface ITimerStore {

	public void vHandleSuspendEvent();
	public Object[] getTimerArray();

}
