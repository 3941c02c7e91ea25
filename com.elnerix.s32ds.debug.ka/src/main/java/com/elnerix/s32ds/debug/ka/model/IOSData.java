package com.elnerix.s32ds.debug.ka.model;

/**
 * Common interface for accessing FreeRTOS data structures.
 */
public interface IOSData {

	/**
	 * Return the value of the data item as a string.
	 * @return
	 */
	public String getValue();
	
	/**
	 * Allow a string representation of a value to be set. This may be by
	 * reflection on the type.
	 */
	public boolean setValue( String valueString );
}
