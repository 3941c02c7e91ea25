/* Stand-in for CDT's managed build (not served anywhere): a file that the build of a configuration uses. */
package org.eclipse.cdt.managedbuilder.buildmodel;

import org.eclipse.core.runtime.IPath;

public interface IBuildResource {
	IPath getLocation();

	IPath getFullPath();
}
