/* Stand-in for CDT's managed build (not served anywhere): makes the command-line text of an option. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public interface IOptionCommandGenerator {
	/** The command-line text of the option, or null to let the option's own command be used. */
	String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
