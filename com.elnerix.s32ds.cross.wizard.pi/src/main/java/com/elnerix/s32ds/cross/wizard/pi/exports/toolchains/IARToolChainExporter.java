/*
 * Matches toolchains whose id starts with "iar.arm.toolchain" and classifies tools by the broad
 * substrings assembler, compiler and linker. A tool id containing more than one of these matches
 * each of the checks.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports.toolchains;

import com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportSettings;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class IARToolChainExporter implements IToolChainExporter {

	@Override
	public boolean isAssembler(ITool tool)
	{
		return tool.getId().contains("assembler");
	}



	@Override
	public boolean isCCompiler(ITool tool)
	{
		return tool.getId().contains("compiler");
	}



	@Override
	public boolean isLinker(ITool tool)
	{
		return tool.getId().contains("linker");
	}



	@Override
	public boolean isFits(IToolChain toolchain)
	{
	
		return toolchain.getId().startsWith("iar.arm.toolchain");
	}



	@Override
	public String getLinkerCommandFile(List<String> options, ProjectInfoExportSettings settings) {
		// No linker command file is ever reported for this toolchain.
		return null;
	}


	
	
}
