/*
 * Matches toolchains whose id starts with "ghs.managedmake.arm" and classifies tools by the id
 * substrings toolchain.cc_compiler and toolchain.cc_linker. No tool is ever treated as an
 * assembler. Options are left to the interface's default processing.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports.toolchains;

import com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportSettings;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class GHSToolChainExporter implements IToolChainExporter {
	

	@Override
	public boolean isAssembler(ITool tool)
	{
		return false;
	}



	@Override
	public boolean isCCompiler(ITool tool)
	{
		return tool.getId().contains("toolchain.cc_compiler");
	}



	@Override
	public boolean isLinker(ITool tool)
	{
		return tool.getId().contains("toolchain.cc_linker");
	}



	@Override
	public boolean isFits(IToolChain toolchain)
	{
	
		return toolchain.getId().startsWith("ghs.managedmake.arm");
	}



	@Override
	public String getLinkerCommandFile(List<String> options, ProjectInfoExportSettings settings) {
		// No linker command file is ever reported for this toolchain.
		return null;
	}
}
