package com.elnerix.s32ds.cross.sdk.checkers.sdk.availability;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.core.runtime.IStatus;

/**
 * Reports whether an SDK can be used, as an IStatus rather than a flag.
 */
public interface ISDKAvailabilityChecker {
	
	public IStatus checkAvailability(String SDKId);
	
	public IStatus checkAvailability(ISDK sdk);

}
