/* Stand-in for CDT's managed build (not served anywhere): a command of the build, ready to be launched. */
package org.eclipse.cdt.managedbuilder.internal.buildmodel;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildStep;
import org.eclipse.core.runtime.IPath;

public class BuildCommand implements IBuildCommand {
	private final IPath command;
	private final String[] args;

	public BuildCommand(IPath command, String[] args, Map<String, String> environment, IPath cwd, IBuildStep step) {
		this.command = command;
		this.args = args;
	}

	@Override
	public IPath getCommand() {
		return command;
	}

	@Override
	public String[] getArgs() {
		return args;
	}
}
