/* Stand-in for CDT's managed build (not served anywhere): a command of the build, ready to be launched. */
package org.eclipse.cdt.managedbuilder.buildmodel;

import org.eclipse.core.runtime.IPath;

public interface IBuildCommand {
	IPath getCommand();

	String[] getArgs();
}
