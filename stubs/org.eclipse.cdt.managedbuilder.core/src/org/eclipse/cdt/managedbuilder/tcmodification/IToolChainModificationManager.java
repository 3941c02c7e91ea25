/* Stand-in for CDT's managed build (not served anywhere): changes to the tool-chain of a configuration. */
package org.eclipse.cdt.managedbuilder.tcmodification;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;

public interface IToolChainModificationManager {
	IConfigurationModification createModification(IFolderInfo rootFolderInfo);
}
