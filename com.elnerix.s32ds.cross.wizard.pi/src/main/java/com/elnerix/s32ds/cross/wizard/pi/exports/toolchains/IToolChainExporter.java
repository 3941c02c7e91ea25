/*
 * Defines the exporter contract on top of the toolchain metadata. Its default processOptions
 * handles each option string separately. Every -I include path is rewritten to a fully resolved,
 * quoted form. Then, depending on the settings, the project directory is turned back into a macro
 * or all separators are made the platform's own. Implementations must supply getLinkerCommandFile.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports.toolchains;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportSettings;
import com.elnerix.s32ds.cross.wizard.pi.toolchains.ToolchainMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public interface IToolChainExporter extends ToolchainMetadata {
	default List<String> processOptions(ITool tool, List<String> options, ProjectInfoExportSettings settings){
		List<String> resultLits = new ArrayList<>();
		for (String result : options) {
			// Group 1 captures a quoted path and group 2 an unquoted one, so -I"a b" and -Iinc are
			// both accepted.
			Pattern includePattern = Pattern.compile("-I\"([^\"]+)\"|-I([^ ]+)"); //$NON-NLS-1$
			Matcher matcher = includePattern.matcher(result);
			StringBuffer sb = new StringBuffer();
			while(matcher.find()) {
				String  group = matcher.group(0);
				if(group!=null) {
					// Example: -I"${ProjDirPath}/inc" yields ${ProjDirPath}/inc, which is then
					// resolved with CDT macros and afterwards with Eclipse string variables.
					String path = (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)).replace("\"",""); //$NON-NLS-1$
					try {
						path = CCorePlugin.getDefault().getCdtVariableManager().resolveValue(path, "", "",settings.getConfiguration());
						path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
						// quoteReplacement is needed because backslashes or $ in a resolved path
						// would otherwise be read as replacement syntax. If resolution fails, no
						// replacement is made and the original text is carried over by the next
						// append.
						matcher.appendReplacement(sb, Matcher.quoteReplacement("-I\"" + path + "\""));
					} catch (CoreException e) {
						S32DSWizardPiPlugin.log(e);
					}
				}else {
					S32DSWizardPiPlugin.logWarning("processOps: grp=null, res="+result+" mat="+matcher);
				}
			}
			// Copies the text after the last match, or the whole string when no -I was found.
			matcher.appendTail(sb);
			result = sb.toString();
			// The include paths are resolved first. With default paths, the resolved project
			// directory is then turned back into the ${ProjDirPath} macro. Otherwise, with absolute
			// paths, every separator is switched to the platform's own.
			if(settings.getDefaultPaths()) {
				try {
					// Replaces every occurrence of the resolved project directory with the
					// ${ProjDirPath} macro.
					result = result.replace(CCorePlugin.getDefault().getCdtVariableManager().resolveValue("${ProjDirPath}", "", "",settings.getConfiguration()),"${ProjDirPath}");
				} catch (CdtVariableException e1) {
					S32DSWizardPiPlugin.log(e1);
				}
			}else {
				if(settings.getAbsolutePaths()) {
					// Example: on Windows the separator is a backslash, so every forward slash is
					// converted.
					String otherSeporator = "/".equals(File.separator)?"\\":"/";
					result = result.replace(otherSeporator,File.separator);
				}
			}

			resultLits.add(result);
		}
		return resultLits;
	}

	
	/**
	 * Returns the single linker command file path taken from the options, or null when the
	 * exporter does not report one.
	 */
	String getLinkerCommandFile(List<String> options, ProjectInfoExportSettings settings);
}
