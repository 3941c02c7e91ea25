/* Stand-in for CDT's managed build (not served anywhere): resolves the build macros, ${Name}, of a context. */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

public interface IBuildMacroProvider {
	int CONTEXT_FILE = 1;
	int CONTEXT_CONFIGURATION = 3;

	/**
	 * The value with its macros resolved in the given context: an IConfiguration, an IManagedProject, a
	 * FileContextData or null; undefined macros become nonexistentMacrosValue, lists are joined by listDelimiter.
	 */
	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws CdtVariableException;
}
