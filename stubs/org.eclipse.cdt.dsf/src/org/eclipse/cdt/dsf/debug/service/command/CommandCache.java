/*
 * Stand-in for CDT DSF's command cache: sends commands through a command control, but only in the
 * contexts marked available; a command in another context fails without being sent.
 */
package org.eclipse.cdt.dsf.debug.service.command;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Status;

public class CommandCache {
	private final ICommandControl fCommandControl;
	private final Set<IDMContext> fAvailableContexts = new HashSet<>();

	public CommandCache(DsfSession session, ICommandControl control) {
		fCommandControl = control;
	}

	public void setContextAvailable(IDMContext context, boolean isAvailable) {
		if (isAvailable) {
			fAvailableContexts.add(context);
		} else {
			fAvailableContexts.remove(context);
		}
	}

	public <V extends ICommandResult> void execute(ICommand<V> command, DataRequestMonitor<V> rm) {
		if (fAvailableContexts.contains(command.getContext())) {
			fCommandControl.queueCommand(command, rm);
		} else {
			rm.setStatus(Status.error("Context not available: " + command.getContext())); //$NON-NLS-1$
			rm.done();
		}
	}
}
