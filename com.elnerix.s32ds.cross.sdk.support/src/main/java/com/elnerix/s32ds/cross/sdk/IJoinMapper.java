package com.elnerix.s32ds.cross.sdk;

/**
 * Convert the source object to String that can be shown within list/map
 *
 */
public interface IJoinMapper<T> {
	/**
	 * Returns the text shown for one source item in a joined list or map.
	 */
	String map(T source);
}
