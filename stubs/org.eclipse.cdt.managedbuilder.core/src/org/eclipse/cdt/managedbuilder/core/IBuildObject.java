/* Stand-in for CDT's managed build (not served anywhere): an element of the build model. */
package org.eclipse.cdt.managedbuilder.core;

import org.osgi.framework.Version;

public interface IBuildObject {
	String getId();

	String getName();

	/** The id of the element of the contributed definitions that this element is or derives from. */
	String getBaseId();

	Version getVersion();

	void setVersion(Version version);

	String getManagedBuildRevision();
}
