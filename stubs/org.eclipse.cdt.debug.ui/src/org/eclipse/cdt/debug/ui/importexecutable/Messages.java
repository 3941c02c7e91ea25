/* Stand-in for CDT's debugger UI (not served anywhere): the strings of its import-executable wizards. */
package org.eclipse.cdt.debug.ui.importexecutable;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	public static String AbstractImportExecutableWizard_CreateLaunchConfiguration;

	static {
		NLS.initializeMessages("org.eclipse.cdt.debug.ui.importexecutable.messages", Messages.class); //$NON-NLS-1$
	}

	private Messages() {
	}
}
