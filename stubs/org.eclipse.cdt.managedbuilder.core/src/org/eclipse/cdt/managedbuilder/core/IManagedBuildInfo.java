/* Stand-in for CDT's managed build (not served anywhere): the build information of a project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	IManagedProject getManagedProject();

	IConfiguration getDefaultConfiguration();

	ITool getToolFromInputExtension(String sourceExtension);

	boolean buildsFileType(String extension);

	boolean isValid();

	boolean isDirty();
}
