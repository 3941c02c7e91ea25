/* Stand-in for CDT's managed build (not served anywhere): resolves build macros through CDT core's variable
 * manager, for the project description of the configuration of the context. */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public class BuildMacroProvider implements IBuildMacroProvider {

	private static IConfiguration configurationOf(Object contextData) {
		if (contextData instanceof IConfiguration) {
			return (IConfiguration) contextData;
		}
		if (contextData instanceof IManagedProject) {
			IConfiguration[] configurations = ((IManagedProject) contextData).getConfigurations();
			return configurations.length > 0 ? configurations[0] : null;
		}
		if (contextData instanceof FileContextData && ((FileContextData) contextData).getTool() instanceof HoldsOptions) {
			return ((HoldsOptions) ((FileContextData) contextData).getTool()).getConfiguration();
		}
		return null;
	}

	private static ICConfigurationDescription descriptionOf(IConfiguration configuration) {
		return configuration == null ? null : ManagedBuildManager.getDescriptionForConfiguration(configuration);
	}

	@Override
	public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws CdtVariableException {
		// This stub ignores the contextType argument and uses only the configuration it finds in
		// contextData, unlike CDT, which chooses the macro context by contextType.
		return CCorePlugin.getDefault().getCdtVariableManager().resolveValue(value, nonexistentMacrosValue,
				listDelimiter, descriptionOf(configurationOf(contextData)));
	}

	/** Resolves the macros defined for the configuration and leaves the others as they are written. */
	public static IVariableSubstitutor substitutor(IConfiguration configuration, String nonexistentMacrosValue,
			String listDelimiter) {
		ICConfigurationDescription description = descriptionOf(configuration);
		ICdtVariableManager manager = CCorePlugin.getDefault().getCdtVariableManager();
		return new IVariableSubstitutor() {
			@Override
			public String resolveToString(String macroName) throws CdtVariableException {
				if (manager.getVariable(macroName, description) == null) {
					return "${" + macroName + "}"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return manager.resolveValue("${" + macroName + "}", nonexistentMacrosValue, listDelimiter, //$NON-NLS-1$ //$NON-NLS-2$
						description);
			}

			@Override
			public String[] resolveToStringList(String macroName) throws CdtVariableException {
				return new String[] { resolveToString(macroName) };
			}
		};
	}
}
