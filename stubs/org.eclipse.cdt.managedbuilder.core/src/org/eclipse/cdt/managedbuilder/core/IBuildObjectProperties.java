/* Stand-in for CDT's managed build (not served anywhere): the build properties of a configuration. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;

public interface IBuildObjectProperties {
	IBuildProperty getProperty(String id);

	IBuildProperty[] getProperties();
}
