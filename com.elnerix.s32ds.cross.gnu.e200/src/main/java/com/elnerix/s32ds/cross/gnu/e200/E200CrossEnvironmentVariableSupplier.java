/*
 * Supplies the CDT build environment with one PATH variable built by E200PathEnvironmentVariable.
 * The configuration and the MSYS location macro are passed through, and the variable is rebuilt on
 * every call.
 */
package com.elnerix.s32ds.cross.gnu.e200;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

/**
 * Supplies environment variables for CDT build environment.
 */
public class E200CrossEnvironmentVariableSupplier implements IConfigurationEnvironmentVariableSupplier {

	/**
	 * Passed as macro text; E200PathEnvironmentVariable.create resolves it against the
	 * configuration into PATH entries that come ahead of the SPT entry.
	 */
	public static final String MSYS_LOC_VAR = "${MSYS_LOC}";

	@Override
	public IBuildEnvironmentVariable getVariable(final String variableName, final IConfiguration configuration, final IEnvironmentVariableProvider provider) {
		// Only the name that E200PathEnvironmentVariable.isVar accepts gets an answer; any other
		// name gets null, leaving it to other suppliers.
		if (E200PathEnvironmentVariable.isVar(variableName)) {
			final E200PathEnvironmentVariable pathEnvironmentVariable = E200PathEnvironmentVariable.create(configuration, MSYS_LOC_VAR);
			return pathEnvironmentVariable;
		}
		return null;
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(final IConfiguration configuration, final IEnvironmentVariableProvider provider) {
		final E200PathEnvironmentVariable pathEnvironmentVariable = E200PathEnvironmentVariable.create(configuration, MSYS_LOC_VAR);
		// Wraps the variable in a one-element array, with an empty array as the fallback for null.
		return pathEnvironmentVariable != null ? new IBuildEnvironmentVariable[] { pathEnvironmentVariable } : new IBuildEnvironmentVariable[] {};
	}

}
