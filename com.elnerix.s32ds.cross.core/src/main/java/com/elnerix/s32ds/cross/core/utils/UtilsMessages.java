/*
 * Loads localized message strings from the utils_messages bundle into the public static fields,
 * matching them by field name, when the class is first initialized.
 */
package com.elnerix.s32ds.cross.core.utils;

import org.eclipse.osgi.util.NLS;

public class UtilsMessages extends NLS {
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.core.utils.utils_messages"; //$NON-NLS-1$

	private UtilsMessages() {}

	public static String ExtensionUtils_e_extension_point_not_found;
	public static String ExtensionUtils_e_implementation_not_found;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UtilsMessages.class);
	}

}
