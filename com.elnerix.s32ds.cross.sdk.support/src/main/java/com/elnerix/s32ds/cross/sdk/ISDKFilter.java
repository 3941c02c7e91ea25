package com.elnerix.s32ds.cross.sdk;

/**
 * Used by NPW by getResources()...And allows to filter in resources that depends on NPC stat
 *
 */
public interface ISDKFilter {
	/**
	 * Return true to keep the given SDK, false to filter it out.
	 */
	boolean accept(ISDK sdk);
	
}
