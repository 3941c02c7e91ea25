/* Stand-in for CDT's managed build (not served anywhere): the build environment of a configuration. */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IEnvironmentVariableProvider {
	/** The variable as the build sees it: the system environment changed by the tool-chain's supplier. */
	IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, boolean resolveMacros);

	/** The whole build environment; includeSystem adds the variables of this process. */
	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, boolean includeSystem,
			boolean resolveMacros);
}
