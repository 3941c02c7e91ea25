/* Stand-in for CDT's managed build (not served anywhere): a step of the build that runs commands. */
package org.eclipse.cdt.managedbuilder.buildmodel;

public interface IBuildStep {
}
