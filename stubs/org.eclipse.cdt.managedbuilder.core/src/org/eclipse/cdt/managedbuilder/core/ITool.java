/* Stand-in for CDT's managed build (not served anywhere): a tool of a tool-chain. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface ITool extends IHoldsOptions {
	/** The tool-chain, or the file info, that holds this tool. */
	IBuildObject getParent();

	ITool getSuperClass();

	String getToolCommand();

	void setToolCommand(String command);

	String getCommandLinePattern();

	IManagedCommandLineGenerator getCommandLineGenerator();

	String getOutputFlag();

	String getOutputPrefix();

	/** The command-line flags of this tool's options, for the given input and output file. */
	String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;

	IInputType[] getInputTypes();

	IOutputType[] getOutputTypes();

	IOutputType getPrimaryOutputType();

	String[] getAllOutputExtensions();

	boolean buildsFileType(String extension);
}
