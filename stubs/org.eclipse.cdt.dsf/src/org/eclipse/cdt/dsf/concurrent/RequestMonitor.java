/*
 * Stand-in for CDT DSF's request monitor: the callback of an asynchronous request. done() runs
 * handleCompleted on the monitor's executor; the callers override it and give no parent monitor.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {
	private final Executor fExecutor;
	private IStatus fStatus = Status.OK_STATUS;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		fExecutor = executor;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	public void done() {
		fExecutor.execute(this::handleCompleted);
	}

	protected void handleCompleted() {
	}
}
