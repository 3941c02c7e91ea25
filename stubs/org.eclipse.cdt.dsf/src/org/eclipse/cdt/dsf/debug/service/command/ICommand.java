/* Stand-in for CDT DSF's command type: a command for the debugger back end, sent in a context. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICommand<V extends ICommandResult> {
	IDMContext getContext();
}
