/*
 * Localized strings that NLS loads from the messages bundle into the public static fields when the
 * class initializes.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.core.messages"; //$NON-NLS-1$

	public static String ProjectContextSettings_setting_null_value;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
