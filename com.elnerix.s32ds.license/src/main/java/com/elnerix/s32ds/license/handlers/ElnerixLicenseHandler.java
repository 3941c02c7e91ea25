/*
 * Handles a command by scheduling a UI job. The job opens the license window when the CLL mutex
 * reports it is needed, and otherwise sets that flag so the window is wanted. The job runs on the
 * workbench display with the mutex as its scheduling rule, and execute returns null at once
 * without waiting for it.
 */
package com.elnerix.s32ds.license.handlers;

import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.ui.LicenseWindow;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class ElnerixLicenseHandler extends AbstractHandler {
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		UIJob job = new UIJob("License window") {
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				try {
					if(LicenseActivator.getCLLMutex().isNeedWindow())
					{
						LicenseWindow.show();
					}
					else
					{
						//It's handler so user activated ControlWindow, and we turn on need window flag.
						LicenseActivator.getCLLMutex().setWindowNeeded(true);
					}
				} catch (Exception e) {
					// Errors are logged and end the job with CANCEL_STATUS rather than an error
					// status.
					LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.setDisplay(PlatformUI.getWorkbench().getDisplay());
		job.setRule(LicenseActivator.getCLLMutex());	
		job.schedule();
		return null;
	}
}
