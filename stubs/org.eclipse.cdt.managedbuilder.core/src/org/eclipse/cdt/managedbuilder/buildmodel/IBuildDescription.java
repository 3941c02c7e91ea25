/* Stand-in for CDT's managed build (not served anywhere): what the build of a configuration uses. */
package org.eclipse.cdt.managedbuilder.buildmodel;

import org.eclipse.core.resources.IResource;

public interface IBuildDescription {
	/** The build resource of the workspace resource, or null when the configuration does not build it. */
	IBuildResource getBuildResource(IResource resource);
}
