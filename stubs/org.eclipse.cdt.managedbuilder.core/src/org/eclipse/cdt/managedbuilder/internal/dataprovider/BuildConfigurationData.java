/* Stand-in for CDT's managed build (not served anywhere): the data CDT's project description keeps for a
 * configuration of the managed build; it carries the Configuration and its source entries. */
package org.eclipse.cdt.managedbuilder.internal.dataprovider;

import org.eclipse.cdt.core.settings.model.COutputEntry;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationData;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class BuildConfigurationData extends CDefaultConfigurationData {
	private Configuration configuration;

	/** The first data of a configuration of a project. */
	public BuildConfigurationData(Configuration configuration) {
		super(configuration.getId(), configuration.getName(), ConfigurationDataProvider.FACTORY);
		this.configuration = configuration;
		try {
			initEmptyData();
			// the outputs are in the build folder, named after the configuration
			getBuildData().setOutputDirectories(new ICOutputEntry[] { new COutputEntry(configuration.getName(), null,
					ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED) });
			if (configuration.getOwnSourceEntries() == null) {
				// the whole project is the source of a new configuration
				super.setSourceEntries(new ICSourceEntry[] { new CSourceEntry(Path.EMPTY, null,
						ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED) });
			}
		} catch (CoreException e) {
			Platform.getLog(BuildConfigurationData.class).log(e.getStatus());
		}
	}

	/**
	 * Data made by CDT from other data: a clone shares its Configuration; data of another id gets a copy of it.
	 */
	BuildConfigurationData(String id, String name, CConfigurationData base, CDataFactory factory, boolean clone) {
		super(id, name, base, factory, clone);
		if (base instanceof BuildConfigurationData && ((BuildConfigurationData) base).configuration != null) {
			Configuration baseConfiguration = ((BuildConfigurationData) base).configuration;
			configuration = clone || baseConfiguration.getId().equals(id) ? baseConfiguration
					: new Configuration(
							(org.eclipse.cdt.managedbuilder.internal.core.ManagedProject) baseConfiguration
									.getManagedProject(),
							baseConfiguration, id, false, false);
			configuration.setConfigurationData(this);
		}
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		configuration.setConfigurationData(this);
	}

	/** The name of the configuration, which the managed build may change. */
	@Override
	public String getName() {
		return configuration != null ? configuration.getName() : super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		if (configuration != null) {
			configuration.setName(name);
		}
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		ICSourceEntry[] entries = configuration == null ? null : configuration.getOwnSourceEntries();
		return entries != null ? entries : super.getSourceEntries();
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		super.setSourceEntries(entries);
		if (configuration != null) {
			configuration.setSourceEntries(entries);
		}
	}

	@Override
	public boolean isModified() {
		return super.isModified() || configuration != null && configuration.isDirty();
	}
}
