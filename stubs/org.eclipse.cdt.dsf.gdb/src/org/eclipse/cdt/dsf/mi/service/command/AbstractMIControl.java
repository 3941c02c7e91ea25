/* Stand-in for CDT's MI command control: the command control service of a GDB session. */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;

public abstract class AbstractMIControl implements ICommandControlService {
}
