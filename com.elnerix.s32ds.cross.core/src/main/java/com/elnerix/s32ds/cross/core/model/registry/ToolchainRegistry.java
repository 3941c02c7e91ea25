/*
 * Collects CDT toolchains into a map keyed by toolchain ID when constructed, querying
 * ManagedBuildManager once, so later changes there are not picked up. Two sources feed it: real
 * toolchains that are concrete, non-system and supported, and toolchains of extension
 * configurations whose artefact type is executable and whose build type is debug. A toolchain met
 * in both passes is stored once, the later put replacing the earlier under the same ID.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class ToolchainRegistry {
	
	public final Map<String, IToolChain> toolChainMap = new HashMap<>();
	
	public ToolchainRegistry() {
		for (IToolChain toolChain : ManagedBuildManager.getRealToolChains()) {	
			if (!toolChain.isAbstract() && !toolChain.isSystemObject() && toolChain.isSupported()) {
				registerToolchain(toolChain);
			}
		}
		// Also register tool chains of executable debug extension configurations
		for (IConfiguration cfg : ManagedBuildManager.getExtensionConfigurations()) {
			IToolChain tc = cfg.getToolChain();
			if (tc != null && ManagedBuildManager.isPlatformOk(tc) && tc.isSupported()) {
				IBuildPropertyValue value = cfg.getBuildArtefactType();
				if (value != null) {
					final String artefactTypeId = value.getId();
					if ("org.eclipse.cdt.build.core.buildArtefactType.exe".equals(artefactTypeId)) {
						IBuildObjectProperties properties = cfg.getBuildProperties();
						// Configurations without a build type property are skipped.
						IBuildProperty property = properties.getProperty("org.eclipse.cdt.build.core.buildType");
						if (property != null) {
							IBuildPropertyValue buildType = property.getValue();
							if ("org.eclipse.cdt.build.core.buildType.debug".equals(buildType.getId())) {
								registerToolchain(tc);
							}
						}
					}
				}
			}
		}
	}
	
	public void registerToolchain(IToolChain toolChain) {
		if (toolChain != null) {
			// Null toolchains are skipped; a repeated ID replaces the stored entry.
			toolChainMap.put(toolChain.getId(), toolChain);
		}
	}
	
	public IToolChain getToolchain(String toolChainId) {
		return toolChainMap.get(toolChainId);
	}

}
