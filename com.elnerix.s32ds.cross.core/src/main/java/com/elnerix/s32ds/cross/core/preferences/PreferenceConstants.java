package com.elnerix.s32ds.cross.core.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * Only stored version 0 is read back by doLoad.
	 */
	public static final String P_VERSION = "version";		//$NON-NLS-1$

	/**
	 * Entry i of the name list pairs with entry i of the tuple data.
	 */
	public static final String P_SELECT = "tupleList";		//$NON-NLS-1$
	public static final String P_TUPLE = "tupleData";		//$NON-NLS-1$
	
}
