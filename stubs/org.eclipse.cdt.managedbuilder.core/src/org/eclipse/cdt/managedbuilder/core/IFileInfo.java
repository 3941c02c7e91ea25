/* Stand-in for CDT's managed build (not served anywhere): the settings of a file in a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IFileInfo extends IResourceInfo {
}
