/*
 * Recognises its toolchains by two fixed id prefixes and classifies their tools by substrings of
 * the tool id. For a linker tool, processOptions first collects every -T linker-file option across
 * all the option strings. When there are two or more, their files are appended in order to one new
 * merged file in the first file's directory. The options are then folded into a single string that
 * starts with one -T for that merged file. The result then goes through the interface's default
 * include-path processing. getLinkerCommandFile reports a path only when exactly one -T option is
 * present.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports.toolchains;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

public class ElnerixS32DSToolChainExporter implements IToolChainExporter {
	private static final String TOOL_C_LINKER = "tool.c.linker";

	private static final String TOOL_ASSEMBLER = "tool.assembler";

	private static final String TOOL_C_COMPILER = "tool.c.compiler";

	private static final String MERGED_LD_NAME= "merged.ld";

	private static final String EMPTY = "";

	@Override
	public boolean isLinker(ITool tool)
	{
		return tool.getId().contains(TOOL_C_LINKER);
	}



	@Override
	public boolean isAssembler(ITool tool)
	{
		return tool.getId().contains(TOOL_ASSEMBLER);
	}



	@Override
	public boolean isCCompiler(ITool tool)
	{
		return tool.getId().contains(TOOL_C_COMPILER) ;
	}



	@Override
	public boolean isFits(IToolChain toolchain)
	{
		if(!(toolchain.getId().startsWith("com.elnerix.s32ds.cross")||toolchain.getId().startsWith("com.ralvelor.s32ds.cle.arm.mbs"))) {
			return false;
		}
		return true;
	}



	@Override
	public List<String> processOptions(ITool tool, List<String> options, ProjectInfoExportSettings settings) {
		// Only linker options can be merged; every tool's options, merged or not, still get the
		// default -I rewriting.
		List<String> processerOptions = isLinker(tool)?mergeLinkerFiles(options, settings.getConfiguration()):options;
		return IToolChainExporter.super.processOptions(tool, processerOptions, settings);
	}


	// Concatenates several linker command files into a single file and replaces their -T options with one
	private List<String> mergeLinkerFiles(List<String> options, ICConfigurationDescription configuration) {
		List<String> lisfOfOpts = new ArrayList<>();
		for (String oString : options) {
			lisfOfOpts.addAll(getLinkerCommandFileOpts(oString));
		}
		// With zero or one -T option there is nothing to merge, so the list is returned as given.
		if(lisfOfOpts.size() < 2) {
			return options;
		}
		// Resolves the first -T path so the merged file can be placed in the same directory.
		String oneFilePath = Paths.get(extractFilePathFromOpt(lisfOfOpts.get(0), configuration)).getParent().toString();
		Path outFile = Paths.get(oneFilePath + File.separator + generateName(oneFilePath,MERGED_LD_NAME));
		if(outFile.toFile().exists()) {
			outFile.toFile().delete();
		}
		// The string starts as -T "merged" followed by all original options joined by spaces; each
		// source -T option is stripped from it below.
		String result =  new StringBuilder()
				.append("-T \"").append(outFile).append("\"").append(" ").append(String.join(" ", options)).toString();
		for (String opt : lisfOfOpts) {
			List<String> lines;
			try {
				lines = Files.readAllLines(Paths.get(extractFilePathFromOpt(opt, configuration)));
				// CREATE with APPEND lets each linker file add its lines to the end, in the order
				// the options were found.
				Files.write(outFile, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				// An option is removed only after its file was copied, so a file that fails to
				// read keeps its -T option in the result.
				result = result.replace(opt, EMPTY);
			} catch (IOException e) {
				S32DSWizardPiPlugin.log(e);
			}
		}
		// The merged options come back as one single string rather than the original list.
		return Arrays.asList(result);
	}



	/**
	 * Each match adds group 1, which is the whole -T option, quoted or not.
	 */
	private List<String> getLinkerCommandFileOpts( String options) {
		// The quoted alternative is tried first, so -T "a.ld" is kept with its quotes; paths
		// containing spaces are not matched as a whole.
		final Pattern comPattern = Pattern.compile("(-T \"[^ ]*\"|-T [^ ]*)"); //$NON-NLS-1$
		Matcher matcher = comPattern.matcher(options);
		List<String> lisfOfOpts = new ArrayList<>();
		while(matcher.find()) {
			for(int i = 1; i<=matcher.groupCount();i++) {
				lisfOfOpts.add(matcher.group(i));
			}
		}
		return lisfOfOpts;
	}

	private String extractFilePathFromOpt(String  opt, ICConfigurationDescription configuration) {
		IStringVariableManager varMng = VariablesPlugin.getDefault().getStringVariableManager();
		// Drops the leading "-T " (three characters) and every quote, e.g. -T
		// "${ProjDirPath}/x.ld" becomes ${ProjDirPath}/x.ld.
		String fileString = opt.substring(new StringBuilder().append("-T").append(" ").length()).replace("\"", EMPTY); //$NON-NLS-1$
		try {
			fileString = CCorePlugin.getDefault().getCdtVariableManager().resolveValue(fileString,EMPTY,EMPTY,configuration);
			// With false, undefined variables are left in the text instead of raising an error; if
			// resolution fails, the partly resolved string is returned.
			fileString = varMng.performStringSubstitution(fileString,false);
		} catch (CoreException e) {
			S32DSWizardPiPlugin.log(e);
		}
		return fileString;
	}

	// Prefixes the name with '_' until it no longer clashes with an existing file
	private String generateName(String path, String base) {
		// Example: if merged.ld and _merged.ld both exist, the result is __merged.ld.
		return new File(path+File.separator+base).exists()?generateName(path, new StringBuilder().append('_').append(base).toString()):base;
	}



	@Override
	public String getLinkerCommandFile(List<String> options, ProjectInfoExportSettings settings) {
		List<String> opts = new ArrayList<>();
		for (String oString : options) {
			 opts.addAll(getLinkerCommandFileOpts(oString));
		}
		// Several -T options are merged in processOptions instead, so they yield null here, as
		// does having none.
		if(opts.size()==1) {
			return extractFilePathFromOpt(opts.get(0), settings.getConfiguration());
		}
		return null;
	}
	
	
}
