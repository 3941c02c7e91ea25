/* Stand-in for CDT's managed build (not served anywhere): makes the build description of a configuration: the
 * project's files within its source entries that one of its tools builds. */
package org.eclipse.cdt.managedbuilder.buildmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class BuildDescriptionManager {
	private BuildDescriptionManager() {
	}

	public static IBuildDescription createBuildDescription(IConfiguration configuration, IResourceDelta delta,
			int flags) throws CoreException {
		Map<IResource, IBuildResource> resources = new HashMap<>();
		ICSourceEntry[] entries = configuration.getSourceEntries();
		configuration.getOwner().accept(resource -> {
			if (resource instanceof IFile && !CDataUtil.isExcluded(resource.getProjectRelativePath(), entries)
					&& configuration.getToolFromInputExtension(resource.getFileExtension()) != null) {
				resources.put(resource, new IBuildResource() {
				});
			}
			return true;
		});
		return resources::get;
	}
}
