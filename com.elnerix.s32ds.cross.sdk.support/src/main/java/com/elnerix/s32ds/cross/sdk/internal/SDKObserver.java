/*
 * Single-method callback: implementers are notified through change(), which takes no arguments.
 */
package com.elnerix.s32ds.cross.sdk.internal;

public interface SDKObserver {
	
	void change();

}
