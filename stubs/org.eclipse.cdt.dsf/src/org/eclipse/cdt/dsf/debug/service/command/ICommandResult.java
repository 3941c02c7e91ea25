/* Stand-in for CDT DSF's command result type: what a debugger back end answers to a command. */
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommandResult {
}
