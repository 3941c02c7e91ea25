/* Stand-in for CDT's managed build (not served anywhere): the settings of a file in a configuration, with the
 * tools of the tool-chain that build it. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;

public class ResourceConfiguration extends ResourceInfo implements IResourceConfiguration {
	private List<ITool> tools;

	public ResourceConfiguration(Configuration configuration, IPath path) {
		super(configuration, path);
	}

	@Override
	protected boolean isFolder() {
		return false;
	}

	/** The tool-chain of the configuration that holds this file. */
	public IToolChain getBaseToolChain() {
		return getParent().getToolChain();
	}

	@Override
	public ITool[] getTools() {
		if (tools == null) {
			tools = new ArrayList<>();
			for (ITool tool : getParent().getTools()) {
				if (tool.buildsFileType(getPath().getFileExtension())) {
					tools.add(new Tool(this, (Tool) tool.getSuperClass(),
							ManagedBuildManager.calculateChildId(tool.getId(), null)));
				}
			}
		}
		return tools.toArray(new ITool[0]);
	}
}
