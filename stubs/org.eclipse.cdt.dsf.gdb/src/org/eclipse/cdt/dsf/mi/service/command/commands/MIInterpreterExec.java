/* Stand-in for CDT's -interpreter-exec command: a command line run by one of GDB's interpreters. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

public class MIInterpreterExec<V extends MIInfo> extends MICommand<V> {
	public MIInterpreterExec(IDMContext ctx, String interpreter, String cmd) {
		super(ctx, "-interpreter-exec"); //$NON-NLS-1$
		setParameters(new String[] { interpreter, cmd });
	}
}
