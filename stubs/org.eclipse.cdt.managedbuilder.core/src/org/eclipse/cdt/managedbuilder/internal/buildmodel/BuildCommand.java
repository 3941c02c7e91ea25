/* Stand-in for CDT's managed build (not served anywhere): a command of the build, ready to be launched. */
package org.eclipse.cdt.managedbuilder.internal.buildmodel;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildStep;
import org.eclipse.core.runtime.IPath;

public class BuildCommand implements IBuildCommand {
	private final IPath command;
	private final String[] args;
	private final Map<String, String> environment;
	private final IPath cwd;
	private final IBuildStep step;

	public BuildCommand(IPath command, String[] args, Map<String, String> environment, IPath cwd, IBuildStep step) {
		this.command = command;
		this.args = args;
		this.environment = environment;
		this.cwd = cwd;
		this.step = step;
	}

	@Override
	public IPath getCommand() {
		return command;
	}

	@Override
	public String[] getArgs() {
		return args;
	}

	@Override
	public Map<String, String> getEnvironment() {
		return environment;
	}

	@Override
	public IPath getCWD() {
		return cwd;
	}

	public IBuildStep getStep() {
		return step;
	}
}
