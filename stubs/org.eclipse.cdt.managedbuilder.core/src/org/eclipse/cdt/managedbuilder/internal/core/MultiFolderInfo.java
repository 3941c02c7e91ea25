/* Stand-in for CDT's managed build (not served anywhere): the root folders of several configurations edited as one. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;

public class MultiFolderInfo extends FolderInfo {
	public MultiFolderInfo(IFolderInfo[] infos) {
		super((Configuration) infos[0].getParent(), infos[0].getPath());
	}
}
