/* Stand-in for CDT's managed build UI (not served anywhere): the new-project wizard handler. createProject gives the
 * project a configuration of the managed build for each configuration that getCfgItems chooses, with the language
 * settings providers its tool-chain names, then lets the subclass run its templates and custom steps. */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class MBSWizardHandler {
	private final IWizard wizard;
	/** The configurations of the project made last. */
	protected CfgHolder[] cfgs;

	public MBSWizardHandler(String id, Composite parent, IWizard wizard) {
		this.wizard = wizard;
	}

	public IWizard getWizard() {
		return wizard;
	}

	/** The tool-chains whose configurations a new project gets: none chosen here. */
	public IToolChain[] getSelectedToolChains() {
		return new IToolChain[0];
	}

	/** The first extension configuration of each selected tool-chain. */
	public CfgHolder[] getCfgItems(boolean defaults) {
		IToolChain[] toolChains = getSelectedToolChains();
		CfgHolder[] items = new CfgHolder[toolChains.length];
		for (int i = 0; i < toolChains.length; i++) {
			items[i] = new CfgHolder(ManagedBuildManager.getFirstExtensionConfiguration(toolChains[i]));
		}
		return items;
	}

	/**
	 * A CDT project description (still being created) with a configuration of the managed build for each chosen
	 * configuration, then the templates and the custom steps.
	 */
	public void createProject(IProject project, boolean defaults, boolean onFinish, IProgressMonitor monitor)
			throws CoreException {
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		cfgs = getCfgItems(defaults);
		ManagedProject managedProject = null;
		for (CfgHolder holder : cfgs) {
			Configuration base = (Configuration) holder.getConfiguration();
			if (managedProject == null) {
				managedProject = new ManagedProject(project, base.getProjectType());
				ManagedBuildManager.createBuildInfo(project).setManagedProject(managedProject);
			}
			Configuration configuration = new Configuration(managedProject, base,
					ManagedBuildManager.calculateChildId(base.getId(), null), false, true);
			configuration.setConfigurationDescription(description
					.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, configuration.getConfigurationData()));
		}
		manager.setProjectDescription(project, description);
		description = manager.getProjectDescription(project, true);
		for (ICConfigurationDescription cfgDescription : description.getConfigurations()) {
			String providers = ManagedBuildManager.getConfigurationForDescription(cfgDescription).getToolChain()
					.getDefaultLanguageSettingsProviderIds();
			if (providers != null) {
				((ILanguageSettingsProvidersKeeper) cfgDescription).setLanguageSettingProviders(
						LanguageSettingsManager.createLanguageSettingsProviders(providers.split(";"))); //$NON-NLS-1$
			}
		}
		manager.setProjectDescription(project, description);
		doTemplatesPostProcess(project);
		doCustom(project);
	}

	protected void doTemplatesPostProcess(IProject project) {
	}

	protected void doCustom(IProject project) {
	}
}
