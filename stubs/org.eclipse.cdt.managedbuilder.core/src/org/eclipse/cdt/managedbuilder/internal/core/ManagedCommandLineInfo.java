/* Stand-in for CDT's managed build (not served anywhere): a generated command line and its parts. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

public class ManagedCommandLineInfo implements IManagedCommandLineInfo {
	private final String commandLine;
	private final String pattern;
	private final String commandName;
	private final String flags;
	private final String outputFlag;
	private final String outputPrefix;
	private final String output;
	private final String inputs;

	public ManagedCommandLineInfo(String commandLine, String pattern, String commandName, String flags,
			String outputFlag, String outputPrefix, String output, String inputs) {
		this.commandLine = commandLine;
		this.pattern = pattern;
		this.commandName = commandName;
		this.flags = flags;
		this.outputFlag = outputFlag;
		this.outputPrefix = outputPrefix;
		this.output = output;
		this.inputs = inputs;
	}

	@Override
	public String getCommandLine() {
		return commandLine;
	}

	@Override
	public String getCommandLinePattern() {
		return pattern;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public String getFlags() {
		return flags;
	}

	@Override
	public String getOutputFlag() {
		return outputFlag;
	}

	@Override
	public String getOutputPrefix() {
		return outputPrefix;
	}

	@Override
	public String getOutput() {
		return output;
	}

	@Override
	public String getInputs() {
		return inputs;
	}
}
