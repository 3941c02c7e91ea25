/* Stand-in for CDT's managed build (not served anywhere): the settings of a folder, or of the whole
 * configuration (its root folder), with the tools of the configuration's tool-chain. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public class FolderInfo extends ResourceInfo implements IFolderInfo {

	public FolderInfo(Configuration configuration, IPath path) {
		super(configuration, path);
	}

	@Override
	protected boolean isFolder() {
		return true;
	}

	@Override
	public ITool[] getTools() {
		return getParent().getTools();
	}
}
