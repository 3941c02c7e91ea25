/* Stand-in for CDT's managed build (not served anywhere): a generated command line. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedCommandLineInfo {
	String getCommandLine();
}
