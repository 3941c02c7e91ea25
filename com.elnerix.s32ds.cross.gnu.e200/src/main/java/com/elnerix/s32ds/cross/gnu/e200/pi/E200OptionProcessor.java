/*
 * Imports target-family settings into an E200 build configuration from a project-import reader.
 * Options whose id contains "option.target.family" are filled from the assembler options, and
 * every other option goes to the default processing. The chosen value is written to the tool
 * option and, when it exists, also to the toolchain-level target-family option.
 */
package com.elnerix.s32ds.cross.gnu.e200.pi;

import com.elnerix.s32ds.cross.gnu.e200.Activator;
import com.elnerix.s32ds.cross.wizard.pi.imports.DefaultOptionProcessor;
import com.elnerix.s32ds.cross.wizard.pi.imports.PIReader;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class E200OptionProcessor extends DefaultOptionProcessor {

	private static final String TARGET_TOOL_OPTION_ID_E200_OPTION_TARGET_FAMILY = "com.elnerix.s32ds.cross.gnu.e200.option.target.family";
	private static final String CROSS_GNU_E200_OPTION_TARGET_FAMILY = "option.target.family";
	private static final Pattern TARGET_FAMILY_PATTERN = Pattern.compile("e200z\\d");
	
	@Override
	public void setToolOption(IConfiguration cfg, ITool iTool, IOption option, PIReader piReader) {
		if (option.getId().contains(CROSS_GNU_E200_OPTION_TARGET_FAMILY)) {
			setTargetFamily(cfg, option, iTool, piReader.getOptionsASM());
		} else {
			super.setToolOption(cfg, iTool, option, piReader);
		}
	}

	private void setTargetFamily(IConfiguration cfg, IOption option,
			ITool iTool, List<String> asm) {
		// The first "e200z" plus one digit in the assembler options, e.g. "e200z4"; with none the
		// option keeps its value.
		String optional = findValue(TARGET_FAMILY_PATTERN, asm).trim().split(" ")[0];
		if (optional.isEmpty()) {
			return;
		}
		// Matching is a case-insensitive substring test, so the first applicable value whose text
		// contains the token wins; for example, a value containing "E200Z4" is chosen for the
		// token "e200z4".
		for (String optionValue : option.getApplicableValues()) {
			if (optionValue.toLowerCase().contains(optional.toLowerCase())) {
				try {
					ManagedBuildManager.setOption(cfg, iTool, option, option.getEnumeratedId(optionValue));
					//Set the same value also for the global toolchain option
					IOption optionById = cfg.getToolChain().getOptionById(TARGET_TOOL_OPTION_ID_E200_OPTION_TARGET_FAMILY);
					// The toolchain-level option is optional; without it, only the tool option
					// changes.
					if (optionById != null) {
						ManagedBuildManager.setOption(cfg, cfg.getToolChain(), optionById, optionById.getEnumeratedId(optionValue));
					}
				} catch (BuildException e) {
					Activator.log(e);
				}
				// The loop stops after the first match even when setting it failed and the failure
				// was only logged.
				break;
			}
		}
	}
}
