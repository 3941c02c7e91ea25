/* Stand-in for CDT DSF's command control: sends commands to the debugger back end. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface ICommandControl {
	<V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
