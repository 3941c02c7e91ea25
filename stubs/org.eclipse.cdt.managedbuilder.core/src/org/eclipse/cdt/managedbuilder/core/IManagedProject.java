/* Stand-in for CDT's managed build (not served anywhere): the managed-build model of a project. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject extends IBuildObject {
	IResource getOwner();

	IProjectType getProjectType();

	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);

	void removeConfiguration(String id);

	String getDefaultArtifactName();
}
