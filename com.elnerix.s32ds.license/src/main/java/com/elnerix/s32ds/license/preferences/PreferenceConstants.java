package com.elnerix.s32ds.license.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * This preference constant defines the user's choice on if
	 * the application should display the warning window.
	 */
	public static final String P_DISPLAY_WARNING_WINDOW = "booleanDisplayWarningWindow"; //$NON-NLS-1$
	
	/**
	 * This preference constant defines the user's choice on how long before license expiry 
	 * the warning window should be displayed.
	 */
	public static final String P_DELAY_TYPE = "choiceDelayType"; //$NON-NLS-1$
	
	/**
	 * This preference constant defines the user's custom warning delay selection.
	 */	
	public static final String P_NUMBER_OF_DAYS = "intNumberOfDays"; //$NON-NLS-1$
	
	/**
	 * Stored values of P_DELAY_TYPE, compared with equals. Changing them makes saved choices match
	 * neither radio.
	 */
	public static final String P_DELAY_TYPE_LICENSE_DEFAULT = "licenceDefault";
	public static final String P_DELAY_TYPE_CUSTOM = "custom";
	
	public static final String P_LAST_REFRESH_TIME = "lastRefreshTime";
}
