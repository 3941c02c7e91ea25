package com.elnerix.s32ds.cross.sdk;

import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user whether to continue when an SDK attach check reports a problem. Any other status
 * passes through as success.
 */
public class SdkAttachStatusHandler implements RcpStatusHandler {

	public final static int CHECK_ATTACH_PRECONDITIONS = 1001;
	public final static int CHECK_ATTACH_POSTCONDITIONS = 1002;
	public static final String SDK_ATTACH_STATUS_HANDLER = SDKSupportPlugin.PLUGIN_ID + ".sdkAttachStatusHandler"; //$NON-NLS-1$

	public SdkAttachStatusHandler() {
	}

	/**
	 * Reports success if status code values are not specific SDK attach ones <br>
	 * If status code values are error one, a confirmation dialog box appears on the screen for user to continue or
	 * dismiss the operation (true means to continue, false means to dismiss)
	 */
	@Override
	public Object handleStatus(IStatus status, Object source) throws CoreException {
		int statusCode = status.getCode();

		// Only the two attach check codes open a dialog. The result is true when the user pressed
		// OK and false when they cancelled.
		if (CHECK_ATTACH_PRECONDITIONS == statusCode || CHECK_ATTACH_POSTCONDITIONS == statusCode) {
			return showConfirmMessage("SDK Attach confirmation", status.getMessage()); //$NON-NLS-1$
		}
		// Every other status code yields TRUE.
		return Boolean.valueOf(true);
	}

	/**
	 * Shows a confirm  dialog
	 * @param title - the window title
	 * @param message - the dialog message
	 * @return true if OK button was pressed
	 */
	private boolean showConfirmMessage(final String title, final String message) {
		// The one-element array lets the lambda hand the result back. syncExec blocks until the UI
		// thread has closed the dialog, so the value is set when read.
		final boolean[] result = new boolean[1];
		getDisplay().syncExec(() -> 
			result[0] = MessageDialog.openConfirm(getShell(), title, message));

		return result[0];
	}

	private Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	private Shell getShell() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Null when no workbench window is active. The dialog then opens without a parent shell.
		return activeWorkbenchWindow != null ? activeWorkbenchWindow.getShell() : null;
	}


}
