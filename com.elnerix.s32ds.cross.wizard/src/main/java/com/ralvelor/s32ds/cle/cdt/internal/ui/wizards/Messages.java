/*
 * Localized wizard strings that NLS loads from the messages bundle when the class initializes.
 * Each public static field is filled from the bundle key with the same name.
 */
package com.ralvelor.s32ds.cle.cdt.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * String messages for wizards.
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves locale variants from it.
	 */
	private static final String BUNDLE_NAME = "com.ralvelor.s32ds.cle.cdt.internal.ui.wizards.messages"; //$NON-NLS-1$
	
	public static String Wizard_application_title;
	public static String Wizard_application_description;
	public static String Wizard_library_title;
	public static String Wizard_library_description;
	
	public static String S32DSMultiPageTwo_description;
	public static String S32DSMultiPageTwo_title;
	public static String S32DSMultiPageTwo_core;
	public static String S32DSMultiPageTwo_core_type;
	public static String S32DSMultiPageTwo_choose_any_core_to_continue;
	public static String S32DSMultiPageTwo_sdk_does_not_fit_to_params;
	public static String S32DSMultiPageTwo_sdk_not_specified;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
