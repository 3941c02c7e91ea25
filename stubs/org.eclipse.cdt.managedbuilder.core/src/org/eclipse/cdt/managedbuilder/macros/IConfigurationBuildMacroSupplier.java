/* Stand-in for CDT's managed build (not served anywhere): the build macros a tool-chain gives a configuration. */
package org.eclipse.cdt.managedbuilder.macros;

public interface IConfigurationBuildMacroSupplier {
}
