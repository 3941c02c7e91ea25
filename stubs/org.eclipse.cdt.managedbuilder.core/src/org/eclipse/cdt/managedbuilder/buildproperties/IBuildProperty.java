/* Stand-in for CDT's managed build (not served anywhere): a build property and its value. */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildProperty {
	String getId();

	IBuildPropertyValue getValue();
}
