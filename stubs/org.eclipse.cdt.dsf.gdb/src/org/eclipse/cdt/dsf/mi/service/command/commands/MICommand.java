/* Stand-in for CDT's MI command: an operation and its parameters, written as one GDB command line. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

public class MICommand<V extends MIInfo> implements ICommand<V> {
	private final IDMContext fCtx;
	private final String fOperation;
	private String[] fParameters = new String[0];

	public MICommand(IDMContext ctx, String operation) {
		fCtx = ctx;
		fOperation = operation;
	}

	public void setParameters(String[] params) {
		fParameters = params;
	}

	@Override
	public IDMContext getContext() {
		return fCtx;
	}

	/** The command line: the operation, then each parameter, quoted where it holds a space. */
	public String constructCommand() {
		StringBuilder command = new StringBuilder(fOperation);
		for (String parameter : fParameters) {
			command.append(' ').append(parameter.contains(" ") ? '"' + parameter + '"' : parameter); //$NON-NLS-1$
		}
		return command.toString();
	}
}
