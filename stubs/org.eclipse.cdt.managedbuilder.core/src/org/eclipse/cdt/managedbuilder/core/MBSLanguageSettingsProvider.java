/* Stand-in for CDT's managed build (not served anywhere): the language settings provider that gives CDT the
 * include paths and macros of the configurations of the managed build. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsBaseProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IResource;

public class MBSLanguageSettingsProvider extends LanguageSettingsBaseProvider {
	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		if (cfgDescription == null || languageId == null) {
			return null;
		}
		List<ICLanguageSettingEntry> entries = new ArrayList<>();
		for (ICLanguageSetting setting : cfgDescription.getRootFolderDescription().getLanguageSettings()) {
			if (languageId.equals(setting.getLanguageId())) {
				for (int kind : new int[] { ICSettingEntry.INCLUDE_PATH, ICSettingEntry.MACRO }) {
					entries.addAll(Arrays.asList(setting.getResolvedSettingEntries(kind)));
				}
			}
		}
		return entries;
	}
}
