/* Stand-in for CDT's MI result: GDB's answer to an MI command. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

public class MIInfo implements ICommandResult {
}
