/*
 * Fills the static string fields from the messages bundle when the class loads; each field name is
 * the key of its text.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cdt.ui.buildconfig.messages"; //$NON-NLS-1$
	public static String BuildConfigurationsComposite;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
	
}
