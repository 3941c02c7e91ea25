/*
 * Extends ISDK with hooks: status-returning pre- and postcondition checks per state, each given a
 * shared context map, plus a change callback.
 */
package com.elnerix.s32ds.cross.sdk;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface IContributedSDK extends ISDK {
	////////////////////////////////////////
	//
	//                 HOOKS
	//
	////////////////////////////////////////
	IStatus checkStateChangePreconditions(int state, Map<String, Object> context);
	/**
	 * Unlike both checks, this takes a time rather than a state and returns nothing.
	 */
	void stateChange(int time, boolean error, Object data, String msg);
	IStatus checkStateChangePostconditions(int state, Map<String, Object> context);
}
