/* Stand-in for CDT's managed build (not served anywhere): a kind of output of a tool. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOutputType extends IBuildObject {
	String[] getOutputExtensionsAttribute();

	String[] getOutputExtensions(ITool tool);

	String getOutputPrefix();

	boolean isPrimaryOutput();
}
