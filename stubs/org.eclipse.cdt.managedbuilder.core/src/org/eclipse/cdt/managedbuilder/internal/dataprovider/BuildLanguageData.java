/* Stand-in for CDT's managed build (not served anywhere): the settings of a language of a configuration, whose
 * include paths and macros are those of the options of the tools that take its source files. */
package org.eclipse.cdt.managedbuilder.internal.dataprovider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CLanguageData;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultLanguageData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;

/**
 * Include-path and macro entries come from the options of the tools whose input types accept a
 * source extension of the language. Quotes are dropped from paths, and symbols are split at the
 * first '='. Other kinds, or data without a Configuration, use the default data.
 */
public class BuildLanguageData extends CDefaultLanguageData {
	private final CConfigurationData data;

	BuildLanguageData(CConfigurationData data, String id, String name, String languageId, int kinds,
			String[] extensions) {
		super(id, languageId, extensions, false);
		this.data = data;
		fName = name;
		fSupportedKinds = kinds;
	}

	BuildLanguageData(CConfigurationData data, String id, CLanguageData base) {
		super(id, base);
		this.data = data;
	}

	@Override
	public ICLanguageSettingEntry[] getEntries(int kind) {
		Configuration configuration = data instanceof BuildConfigurationData
				? ((BuildConfigurationData) data).getConfiguration()
				: null;
		if (configuration == null || kind != ICSettingEntry.INCLUDE_PATH && kind != ICSettingEntry.MACRO) {
			return super.getEntries(kind);
		}
		List<ICLanguageSettingEntry> entries = new ArrayList<>();
		for (ITool tool : configuration.getTools()) {
			if (Arrays.stream(tool.getInputTypes()).anyMatch(input -> Arrays.stream(getSourceExtensions())
					.anyMatch(extension -> input.isSourceExtension(tool, extension)))) {
				for (IOption option : tool.getOptions()) {
					try {
						if (kind == ICSettingEntry.INCLUDE_PATH && option.getValueType() == IOption.INCLUDE_PATH) {
							for (String path : option.getIncludePaths()) {
								entries.add(CDataUtil.createCIncludePathEntry(path.replace("\"", ""), 0)); //$NON-NLS-1$ //$NON-NLS-2$
							}
						} else if (kind == ICSettingEntry.MACRO && option.getValueType() == IOption.PREPROCESSOR_SYMBOLS) {
							for (String symbol : option.getDefinedSymbols()) {
								String[] nameValue = symbol.split("=", 2); //$NON-NLS-1$
								entries.add(CDataUtil.createCMacroEntry(nameValue[0], nameValue.length > 1 ? nameValue[1] : "", 0)); //$NON-NLS-1$
							}
						}
					} catch (BuildException e) {
						// an option of another kind
					}
				}
			}
		}
		return entries.toArray(new ICLanguageSettingEntry[0]);
	}
}
