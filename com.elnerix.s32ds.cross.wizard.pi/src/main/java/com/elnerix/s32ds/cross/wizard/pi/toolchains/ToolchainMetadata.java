/*
 * Declares predicates that classify a CDT managed-build tool as C compiler, assembler or linker,
 * and test whether a toolchain fits.
 */
package com.elnerix.s32ds.cross.wizard.pi.toolchains;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public interface ToolchainMetadata {
	public boolean isCCompiler(ITool tool);
	public boolean isAssembler(ITool tool);
	public boolean isLinker(ITool tool);
	public boolean isFits(IToolChain tc);
}
