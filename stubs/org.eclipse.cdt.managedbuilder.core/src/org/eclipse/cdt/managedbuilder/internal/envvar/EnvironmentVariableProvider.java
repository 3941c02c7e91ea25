/* Stand-in for CDT's managed build (not served anywhere): the build environment of a configuration, the
 * environment of this process changed by the variables that the tool-chain's supplier gives. */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.envvar.EnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.Platform;

public class EnvironmentVariableProvider implements IEnvironmentVariableProvider {

	/** A variable of the build environment. */
	static final class BuildVariable extends EnvironmentVariable implements IBuildEnvironmentVariable {
		BuildVariable(String name, String value, int operation, String delimiter) {
			super(name, value, operation, delimiter);
		}
	}

	@Override
	public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration,
			boolean resolveMacros) {
		for (IBuildEnvironmentVariable variable : getVariables(configuration, true, resolveMacros)) {
			if (variable.getName().equals(variableName)) {
				return variable;
			}
		}
		return null;
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, boolean includeSystem,
			boolean resolveMacros) {
		Map<String, IBuildEnvironmentVariable> variables = new LinkedHashMap<>();
		if (includeSystem) {
			System.getenv().forEach((name, value) -> variables.put(name,
					new BuildVariable(name, value, IEnvironmentVariable.ENVVAR_REPLACE, null)));
		}
		// Only the tool-chain's supplier adds to the process environment here; in CDT the build
		// environment also takes in the variables the user sets on the project's and workspace's
		// Environment pages.
		IConfigurationEnvironmentVariableSupplier supplier = configuration == null
				|| configuration.getToolChain() == null ? null
						: configuration.getToolChain().getEnvironmentVariableSupplier();
		if (supplier != null) {
			for (IBuildEnvironmentVariable variable : supplier.getVariables(configuration, this)) {
				IBuildEnvironmentVariable current = variables.get(variable.getName());
				String value = resolveMacros ? resolve(variable.getValue(), configuration) : variable.getValue();
				variables.put(variable.getName(), apply(variable, value, current));
			}
		}
		List<IBuildEnvironmentVariable> result = new ArrayList<>();
		variables.values().stream().filter(v -> v.getValue() != null).forEach(result::add);
		return result.toArray(new IBuildEnvironmentVariable[0]);
	}

	private static IBuildEnvironmentVariable apply(IBuildEnvironmentVariable variable, String value,
			IBuildEnvironmentVariable current) {
		String delimiter = variable.getDelimiter() != null ? variable.getDelimiter() : java.io.File.pathSeparator;
		String currentValue = current == null ? null : current.getValue();
		switch (variable.getOperation()) {
		case IEnvironmentVariable.ENVVAR_REMOVE:
			value = null;
			break;
		case IEnvironmentVariable.ENVVAR_PREPEND:
			value = currentValue == null || currentValue.isEmpty() ? value
					: value == null || value.isEmpty() ? currentValue : value + delimiter + currentValue;
			break;
		case IEnvironmentVariable.ENVVAR_APPEND:
			value = currentValue == null || currentValue.isEmpty() ? value
					: value == null || value.isEmpty() ? currentValue : currentValue + delimiter + value;
			break;
		default:
			break;
		}
		return new BuildVariable(variable.getName(), value, IEnvironmentVariable.ENVVAR_REPLACE, delimiter);
	}

	private static String resolve(String value, IConfiguration configuration) {
		if (value == null) {
			return null;
		}
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
		} catch (org.eclipse.cdt.core.cdtvariables.CdtVariableException e) {
			Platform.getLog(EnvironmentVariableProvider.class).log(e.getStatus());
			return value;
		}
	}
}
