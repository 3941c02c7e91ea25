/* Stand-in for CDT's managed build (not served anywhere): a file that the build of a configuration uses. */
package org.eclipse.cdt.managedbuilder.buildmodel;

public interface IBuildResource {
}
