/* Stand-in for CDT's UI (not served anywhere): a status of a page or dialog. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.Status;

public class CDTStatusInfo extends Status {
	public CDTStatusInfo(int severity, String message) {
		super(severity, CUIPlugin.PLUGIN_ID, message);
	}
}
