/* Stand-in for CDT's managed build (not served anywhere): a kind of project and its configurations. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

public interface IProjectType extends IBuildObject {
	IConfiguration[] getConfigurations();

	IBuildPropertyValue getBuildArtefactType();

	boolean isAbstract();

	boolean isSupported();

	boolean isTestProjectType();
}
