package com.elnerix.s32ds.cross.sdk;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface ISDKHook {
	////////////////////////////////////////
	//
	//                 SUPPORTED STATES CONSTANTS
	//
	////////////////////////////////////////
	int TIME_BEFORE  = 1 << 8; 
	int TIME_AFTER  = 1 << 9;
	int STATE_UNKNOWN = 0; 

	int STATE_LOAD = STATE_UNKNOWN + 1; // preload / postload
	int STATE_ATTACH = STATE_LOAD + 1; // preload / postload - NPW model
	int STATE_DETACH = STATE_ATTACH + 1;
	int STATE_CLONE = STATE_DETACH + 1; // smooth NPW - ?
	int STATE_ATTACH_ALL = STATE_CLONE + 1; // attach hybrid SDKs
	
	/**
	 * Indexed by state code, so STATES[STATE_CLONE] is "CLONE". Any new state needs a matching
	 * entry at the same index.
	 */
	String STATES[] = { "UNKNOWN", "LOAD", "ATTACH", "DETACH", "CLONE", "ATTACH_ALL" };

	////////////////////////////////////////
	//
	//                 HOOKS
	//
	////////////////////////////////////////
	default IStatus checkPreconditions(int state, ISDK sdk, Map<String, Object> context) {
		return Status.OK_STATUS;
	}
	/**
	 * Callback to keep all related states - it may contain timestamp 
	 * 1. check SDK Root/Global for the realtime timestamp
	 * 2. check NPW for the realtime timestamp (if context is specified)
	 *
	 * @param state - operated state (STATE_LOAD, etc.)
	 * @param sdk - the SDK under load
	 */
	void stateChange(int state, ISDK sdk, Object data,  String context);
	
	default IStatus checkPostconditions(int state, ISDK sdk, Map<String, Object> context) {
		return Status.OK_STATUS;
	}
}
