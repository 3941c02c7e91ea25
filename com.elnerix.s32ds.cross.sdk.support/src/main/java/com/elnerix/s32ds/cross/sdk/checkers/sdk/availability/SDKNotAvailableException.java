/*
 * Checked exception that signals, by its message, that an SDK cannot be used.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.availability;

public class SDKNotAvailableException extends Exception {

	public SDKNotAvailableException(String message) {
		super(message);
	}

}
