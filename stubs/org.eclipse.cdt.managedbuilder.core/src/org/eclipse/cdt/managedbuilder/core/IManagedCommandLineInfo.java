/* Stand-in for CDT's managed build (not served anywhere): a generated command line and its parts. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedCommandLineInfo {
	String getCommandLine();

	String getCommandLinePattern();

	String getCommandName();

	String getFlags();

	String getOutputFlag();

	String getOutputPrefix();

	String getOutput();

	String getInputs();
}
