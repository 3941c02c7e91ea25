/* Stand-in for CDT's UI plug-in (not served anywhere): reports a template error in the log and in an error dialog. */
package org.eclipse.cdt.ui.templateengine;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class TemplateEngineUIUtil {
	private TemplateEngineUIUtil() {
	}

	public static void showError(String message, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, CUIPlugin.PLUGIN_ID, message, t);
		CUIPlugin.log(status);
		Display.getDefault().syncExec(() -> ErrorDialog.openError(CUIPlugin.getActiveWorkbenchShell(),
				"Template error", message, status)); //$NON-NLS-1$
	}
}
