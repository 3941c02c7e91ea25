/* Stand-in for CDT's managed build (not served anywhere): the settings of a folder or file in a configuration. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public abstract class ResourceInfo extends BuildObject implements IResourceInfo {
	private final Configuration configuration;
	private final IPath path;

	protected ResourceInfo(Configuration configuration, IPath path) {
		super(null, configuration.getId() + "." + path.toString().replace('/', '.'), path.toString()); //$NON-NLS-1$
		this.configuration = configuration;
		this.path = path;
	}

	@Override
	protected BuildObject superObject() {
		return null;
	}

	@Override
	public IConfiguration getParent() {
		return configuration;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	protected abstract boolean isFolder();

	/** Takes the resource out of, or back into, the source entries of the configuration. */
	@Override
	public void setExclude(boolean excluded) {
		ICSourceEntry[] entries = configuration.getSourceEntries();
		try {
			configuration.setSourceEntries(CDataUtil.setExcluded(path, isFolder(), excluded,
					entries == null ? new ICSourceEntry[0] : entries));
		} catch (CoreException e) {
			Platform.getLog(ResourceInfo.class).log(e.getStatus());
		}
	}
}
