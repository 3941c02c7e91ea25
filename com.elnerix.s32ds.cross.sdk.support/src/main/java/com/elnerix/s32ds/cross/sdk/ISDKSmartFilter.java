/*
 * Adds to the SDK filter a second per-SDK test, acceptOptions.
 */
package com.elnerix.s32ds.cross.sdk;

public interface ISDKSmartFilter extends ISDKFilter {
	boolean acceptOptions(ISDK sdk);
}
