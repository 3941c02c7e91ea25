/* Stand-in for CDT's managed build (not served anywhere): makes the command line of a tool. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedCommandLineGenerator {
	IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern);
}
