/* Stand-in for CDT's managed build (not served anywhere): the settings of a resource in a configuration. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IResourceInfo extends IBuildObject {
	IConfiguration getParent();

	IPath getPath();

	ITool[] getTools();

	void setExclude(boolean excluded);
}
