/* Stand-in for CDT's managed build (not served anywhere): gives CDT's project descriptions the configurations of
 * the managed build, with a language for the sources of each tool, and keeps each one, with its option values, in
 * the storage of its configuration description. */
package org.eclipse.cdt.managedbuilder.internal.dataprovider;

import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CFolderData;
import org.eclipse.cdt.core.settings.model.extension.CLanguageData;
import org.eclipse.cdt.core.settings.model.extension.CResourceData;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultFolderData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Gives CDT's project descriptions configuration data that carries a managed-build Configuration.
 * Its factory wraps data in BuildConfigurationData and BuildLanguageData, and gives a new root
 * folder one language per input type of each tool, taken from the input type's language id or from
 * the content type of its first source extension. Applying clears the storage and writes the
 * Configuration as one configuration child of cdtBuildSystem. Loading reads back each
 * configuration child that loads, attaching it to the data or using it as the data when the
 * default provider has none. Removing data also removes its Configuration from the managed
 * project.
 */
public class ConfigurationDataProvider extends CDefaultConfigurationDataProvider {
	private static final String STORAGE = "cdtBuildSystem"; //$NON-NLS-1$
	private static final String CONFIGURATION = "configuration"; //$NON-NLS-1$

	static final CDataFactory FACTORY = new CDataFactory() {
		@Override
		public CConfigurationData createConfigurationdata(String id, String name, CConfigurationData base,
				boolean clone) {
			return new BuildConfigurationData(id, name, base, this, clone);
		}

		/** The root folder of a new configuration has a language for the sources of each tool. */
		@Override
		public CFolderData createFolderData(CConfigurationData cfg, CFolderData base, String id, boolean clone,
				IPath path) {
			Configuration configuration = cfg instanceof BuildConfigurationData
					? ((BuildConfigurationData) cfg).getConfiguration()
					: null;
			if (base != null || configuration == null) {
				return super.createFolderData(cfg, base, id, clone, path);
			}
			return new CDefaultFolderData(id != null ? id : CDataUtil.genId(cfg.getId()), path, cfg, this) {
				{
					for (ITool tool : configuration.getTools()) {
						for (IInputType input : tool.getInputTypes()) {
							String[] extensions = input.getSourceExtensions(tool);
							ILanguage language = extensions.length == 0 ? null
									: input.getLanguageId(tool) != null
											? LanguageManager.getInstance().getLanguage(input.getLanguageId(tool))
											: LanguageManager.getInstance().getLanguage(Platform.getContentTypeManager()
													.findContentTypeFor("source." + extensions[0])); //$NON-NLS-1$
							if (language != null) {
								fLanguageDatas.add(new BuildLanguageData(cfg, CDataUtil.genId(fId), null,
										language.getId(), ICSettingEntry.ALL, extensions));
							}
						}
					}
				}
			};
		}

		@Override
		public CLanguageData createLanguageData(CConfigurationData cfg, CResourceData rcBase, CLanguageData base,
				String id, boolean clone) {
			return new BuildLanguageData(cfg, id != null ? id : clone ? base.getId() : CDataUtil.genId(rcBase.getId()),
					base);
		}

		@Override
		public CLanguageData createLanguageData(CConfigurationData cfg, CResourceData rcBase, String id, String name,
				String languageId, int supportedEntryKinds, String[] rcTypes, boolean isContentTypes) {
			return isContentTypes
					? super.createLanguageData(cfg, rcBase, id, name, languageId, supportedEntryKinds, rcTypes, true)
					: new BuildLanguageData(cfg, id != null ? id : CDataUtil.genId(rcBase.getId()), name, languageId,
							supportedEntryKinds, rcTypes);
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
		if ((data == null || data instanceof BuildConfigurationData) && storage != null) {
			IProject project = des.getProjectDescription().getProject();
			for (ICStorageElement element : storage.getChildrenByName(CONFIGURATION)) {
				Configuration configuration = Configuration.load(project, element);
				if (configuration == null) {
					continue;
				}
				// a project of CDT's own managed build has no data of the default provider: its configuration makes it
				if (data == null) {
					data = configuration.getConfigurationData();
				} else {
					((BuildConfigurationData) data).setConfiguration(configuration);
				}
				configuration.setConfigurationDescription(des);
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
