/*
 * Reacts to one SDK state-change mode by checking the floating-point toolchain options of each
 * project configuration that has the given SDK attached, and warns the user in a dialog if any
 * check fails. stateChange casts the passed configuration and collects the non-OK statuses from
 * checkFPProjectSettings. It then joins their messages after a bound header text and hands the
 * result to showMessage, which posts the dialog to the UI thread. Any exception along the way is
 * logged as an error status instead of being shown.
 */
package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.checkers.cproject.UnsupportedProjectTypeException;
import com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.IToolChainFPChecker;
import com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.ToolChainFPCheckerFactory;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unused")
public class SDKCheckFPProjectSettingRequiredHook implements ISDKHook {

	private static final int MODE = 517;

	@Override
	public void stateChange(int mode, ISDK sdk, Object cfg, String basePath) {
		// Only the mode equal to MODE is handled; every other notification returns at once.
		if (mode != MODE) return;

		try {
			// cfg must be an IConfiguration; any other type raises ClassCastException, which the
			// catch below turns into a logged error.
			IConfiguration conf = (IConfiguration) cfg;
			IManagedProject managedProject = conf.getManagedProject();
			List<IStatus> checkResults = checkFPProjectSettings(sdk, managedProject, basePath);
			if (!checkResults.isEmpty()) {
				String message = NLS.bind(Messages.SDKCheckFPProjectSetting_warning_message, sdk.getId(), basePath);
				StringBuilder sb = new StringBuilder(message);
				for (IStatus checkResult : checkResults) {
					// Each failing status contributes one line, so two failures give the header
					// text followed by two newline-terminated messages.
					sb.append(checkResult.getMessage()).append('\n');
				}
				String msg = sb.toString();
				showMessage(msg);
			}
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", e.getMessage(), e);
			SDKSupportPlugin.log(status);
		}

	}

	private List<IStatus> checkFPProjectSettings(ISDK sdk, IManagedProject managedProject, String basePath) throws UnsupportedProjectTypeException, CoreException {
		// The checker is chosen once for the whole managed project; if the factory throws
		// UnsupportedProjectTypeException, it propagates to stateChange and is logged there.
		IToolChainFPChecker tcChecker = ToolChainFPCheckerFactory.getToolchainFPChecker(managedProject);
		List<IStatus> checkResults = new ArrayList<IStatus>();
		for (IConfiguration config : managedProject.getConfigurations()) {
			// Configurations this SDK is not attached to under basePath are skipped, so a project
			// with no attached configuration yields an empty list and no warning.
			if (SDKAttach.isAttached(basePath, config.getName(), sdk.getId())) {
				IStatus status = tcChecker.checkToolChainFPOptionsSet(config);
				if (!status.isOK()) {
					checkResults.add(status);
				}

			}
		}
		return checkResults;
	}

	private void showMessage(final String message) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec queues the dialog on the display's UI thread and returns without waiting, so
		// stateChange can finish before the warning appears.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog.openWarning(shell, Messages.SDKCheckFPProjectSetting_warning_title, message);
			}
		});
	}

}
