/*
 * Adapts a CProjectContext to the ISDKFilterInfo view by reading processor, family, core nature
 * and context values from it. Most getters return an empty string when the processor or core
 * nature is absent. The toolchain lookup scans the managed build project types for configurations
 * that match the context. The interface overrides reuse the getters, so both views answer the same
 * way.
 */
package com.ralvelor.s32ds.cle.cdt.wizard.core;

import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.LibraryContext;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class WizardProjectContextSdkFilter implements ISDKFilterInfo {

	private CProjectContext projectContext;

	/**
	 * A null context fails here with NullPointerException, so the getters never check it.
	 */
	public WizardProjectContextSdkFilter(final CProjectContext projectContext) {
		this.projectContext = Objects.requireNonNull(projectContext);
	}

	public String getFamilyId() {
		ProcessorData processor = projectContext.getProcessor();
		if (processor != null) {
			FamilyData family = processor.getFamily();
			return (family != null) ? family.getId() : "";
		}
		return "";
	}

	public String getDeviceId() {
		ProcessorData processor = projectContext.getProcessor();
		if (processor != null) {
			// An empty device string falls back to the processor id, so a processor whose device
			// field is empty still yields a non-empty id.
			return !processor.getDevice().isEmpty() ? processor.getDevice() : processor.getId();
		}
		return "";
	}

	public String getDeviceCoreId() {
		// A non-empty opmodeCoreId context value takes precedence over the core nature id. Null
		// and empty both fall through.
		final String opmodeCoreID = projectContext.getContextValue("opmodeCoreId");
		if (opmodeCoreID != null && !opmodeCoreID.isEmpty()) {
			return opmodeCoreID;
		}
		CoreNatureData coreNature = projectContext.getCoreNature();
		if (coreNature != null) {
			return coreNature.getCoreNatureId();
		}
		return "";
	}

	public String getDeviceRevisionId() {
		ProcessorData processor = projectContext.getProcessor();
		if (processor != null) {
			return processor.getDeviceRevision();
		}
		return "";
	}

	public String getCoreId() {
		CoreNatureData coreNature = projectContext.getCoreNature();
		if (coreNature != null) {
			// This returns the hardware core id stored on the core nature, not the core nature id
			// that getDeviceCoreId returns.
			return coreNature.getStringValue("hardwareCoreId");
		}
		return "";
	}

	public String getLangId() {
		return projectContext.getStringValue("language");
	}

	public String getTargetPlatform() {
		ProcessorData processor = projectContext.getProcessor();
		if (processor != null) {
			return processor.getPlatform();
		}
		return "";
	}

	public Collection<IToolChain> getToolChains() {
		Collection<IToolChain> toolChains = new ArrayList<>();
		IProjectType pt;
		String buildArtefactId;
		// Keeps each configuration toolchain whose superclass id equals the context toolchain id,
		// across every project type whose build artefact id equals this target type id.
		String buildArtifactProjectTypeId = projectContext.getTargetProjectTypeId();

		IProjectType[] definedProjectTypes;
		int length = (definedProjectTypes = ManagedBuildManager.getDefinedProjectTypes()).length;
		for (int i = 0; i < length; i++) {
			pt = definedProjectTypes[i];
			// Project types without a build artefact type are skipped, which avoids calling getId
			// on null.
			if (pt.getBuildArtefactType() != null) {
				buildArtefactId = pt.getBuildArtefactType().getId();
				if (buildArtefactId.equals(buildArtifactProjectTypeId)) {
					IConfiguration[] configurations;
					int configurationCount = (configurations = pt.getConfigurations()).length;
					for (int j = 0; j < configurationCount; j++) {
						IConfiguration cfg = configurations[j];
						String cfgToolChainId = cfg.getToolChain().getSuperClass().getId();
						if (cfgToolChainId.equals(projectContext.getToolChainId())) {
							toolChains.add(cfg.getToolChain());
						}
					}
				}
			}
		}
		// When nothing matched, the extension toolchain with the context id is added, so the
		// result always holds at least one element.
		if (toolChains.isEmpty()) {
			toolChains.add(ManagedBuildManager.getExtensionToolChain(projectContext.getToolChainId()));
		}
		return toolChains;
	}

	public boolean isLibrary() {
		return (Object) this.projectContext instanceof LibraryContext;
	}

	@Override
	public CoreNatureData getCurrenCoreNature() {
		return projectContext.getCoreNature();
	}

	@Override
	public ProcessorData getProcessor() {
		return projectContext.getProcessor();
	}

	@Override
	public IToolChain[] getToolchain() {
		// Each call runs getToolChains again, so the project types are scanned again every time.
		return getToolChains().toArray(new IToolChain[0]);
	}

	@Override
	public String getLanguage() {
		return getLangId();
	}
}
