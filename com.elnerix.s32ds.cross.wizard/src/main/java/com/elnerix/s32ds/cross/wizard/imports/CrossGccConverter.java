/*
 * Accepts a tool-chain for conversion when it, or any ancestor reached through getSuperClass, has
 * the cross GCC id, and the tool-chain itself has at least one extension configuration.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Applies managed-build GCC projects on the cross GCC tool-chains that have configurations.
 */
public class CrossGccConverter extends AbstractPIConverter {

	private static final String CROSS_GCC = "com.elnerix.s32ds.cross.gnu.toolchain"; //$NON-NLS-1$

	@Override
	public boolean supportsToolChain(String id) {
		// An unknown id gives null, so the loop never runs and the result is false.
		IToolChain toolChain = ManagedBuildManager.getExtensionToolChain(id);
		for (IToolChain tc = toolChain; tc != null; tc = tc.getSuperClass()) {
			if (CROSS_GCC.equals(tc.getId())) {
				return ManagedBuildManager.getFirstExtensionConfiguration(toolChain) != null;
			}
		}
		return false;
	}
}
