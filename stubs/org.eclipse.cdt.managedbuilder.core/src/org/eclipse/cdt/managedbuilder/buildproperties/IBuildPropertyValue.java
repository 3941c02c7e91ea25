/* Stand-in for CDT's managed build (not served anywhere): the value of a build property. */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildPropertyValue {
	String getId();
}
