/* Stand-in for CDT's managed build (not served anywhere): the settings of a folder in a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IFolderInfo extends IResourceInfo {
}
