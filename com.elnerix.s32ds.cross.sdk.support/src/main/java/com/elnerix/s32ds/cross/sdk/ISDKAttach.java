package com.elnerix.s32ds.cross.sdk;

/**
 * The marker interface for some classes... NPW/Pex/Hibrid implements 
 *
 */
public interface ISDKAttach { 
	/**
	 * This is a marker interface with no methods, so implementers gain only these context codes.
	 */
	int CONTEXT_COMMON = 0;
	int CONTEXT_NPW = 1;
}
