/* Stand-in for CDT's managed build (not served anywhere): gives CDT's project descriptions the configurations of
 * the managed build and keeps each one, with its option values, in the storage of its configuration description. */
package org.eclipse.cdt.managedbuilder.internal.dataprovider;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationDataProvider;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Definitions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ConfigurationDataProvider extends CDefaultConfigurationDataProvider {
	private static final String STORAGE = "cdtBuildSystem"; //$NON-NLS-1$
	private static final String CONFIGURATION = "configuration"; //$NON-NLS-1$

	static final CDataFactory FACTORY = new CDataFactory() {
		@Override
		public CConfigurationData createConfigurationdata(String id, String name, CConfigurationData base,
				boolean clone) {
			return new BuildConfigurationData(id, name, base, this, clone);
		}
	};

	@Override
	protected CDataFactory getDataFactory() {
		return FACTORY;
	}

	@Override
	public CConfigurationData applyConfiguration(ICConfigurationDescription des,
			ICConfigurationDescription baseDescription, CConfigurationData baseData, IProgressMonitor monitor)
			throws CoreException {
		// CDT's default provider adds its settings to the storage on every save: start from an empty one
		getStorageElement(des, true).clear();
		CConfigurationData data = super.applyConfiguration(des, baseDescription, baseData, monitor);
		if (baseData instanceof BuildConfigurationData
				&& ((BuildConfigurationData) baseData).getConfiguration() != null) {
			Configuration configuration = ((BuildConfigurationData) baseData).getConfiguration();
			store(configuration, des);
			configuration.setConfigurationDescription(des);
		}
		return data;
	}

	/**
	 * Writes the configuration into the storage of its configuration description; on a writable description this
	 * also makes CDT save the project description.
	 */
	public static void store(Configuration configuration, ICConfigurationDescription des) throws CoreException {
		ICStorageElement storage = des.getStorage(STORAGE, true);
		storage.clear();
		configuration.store(storage.createChild(CONFIGURATION));
	}

	@Override
	public CConfigurationData loadConfiguration(ICConfigurationDescription des, IProgressMonitor monitor)
			throws CoreException {
		CConfigurationData data = super.loadConfiguration(des, monitor);
		ICStorageElement storage = des.getStorage(STORAGE, false);
		if (data instanceof BuildConfigurationData && storage != null) {
			IProject project = des.getProjectDescription().getProject();
			for (ICStorageElement element : storage.getChildrenByName(CONFIGURATION)) {
				Configuration parent = Definitions.get().configuration(element.getAttribute("parent")); //$NON-NLS-1$
				Configuration configuration = parent == null ? null
						: Configuration.load(ManagedBuildInfo.managedProject(project, parent.getProjectType()),
								element);
				if (configuration != null) {
					((BuildConfigurationData) data).setConfiguration(configuration);
					configuration.setConfigurationDescription(des);
				}
			}
		}
		return data;
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription des, CConfigurationData data,
			IProgressMonitor monitor) {
		if (data instanceof BuildConfigurationData && ((BuildConfigurationData) data).getConfiguration() != null) {
			Configuration configuration = ((BuildConfigurationData) data).getConfiguration();
			if (configuration.getManagedProject() != null) {
				configuration.getManagedProject().removeConfiguration(configuration.getId());
			}
		}
		super.removeConfiguration(des, data, monitor);
	}
}
