/*
 * Contract that each CLI command implements: a name and help texts, a precondition check with its
 * problem text, and execute returning the process exit code.
 */
package com.elnerix.license.cli.cmd;

import java.util.Map;

public interface ICommand {
    int EXIT_OK = 0;
    int EXIT_ERROR = 1;

	String getName();
	String getOneLineDesc();
	Map<String, String> getOneLineParamsDesc();
	
	boolean canExecute();
	String getProblemDescription();
	
	int execute();
}
