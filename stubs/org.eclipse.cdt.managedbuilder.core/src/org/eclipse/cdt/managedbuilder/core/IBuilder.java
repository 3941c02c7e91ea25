/* Stand-in for CDT's managed build (not served anywhere): the builder of a tool-chain. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IBuilder extends IBuildObject {
	IPath getBuildLocation();

	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on) throws org.eclipse.core.runtime.CoreException;
}
