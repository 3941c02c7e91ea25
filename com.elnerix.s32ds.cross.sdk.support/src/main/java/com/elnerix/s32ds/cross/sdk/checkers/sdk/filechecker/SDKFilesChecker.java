/*
 * Finds the SDK files that pass a subclass-defined test against a project. checkFiles reads the
 * project's default toolchain, asks the resource handler for the paths of the SDK and of its
 * referenced module SDKs, and keeps each path that passes performCheck, grouped by SDK id.
 * Subclasses decide through checkPathAndType which paths are looked at and through checkFile which
 * state of the project file counts as found. A static map keyed by project name records which SDK
 * ids have been checked.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("restriction")
public abstract class SDKFilesChecker implements ISDKFilesChecker {
	private final ISDK sdk;
	/**
	 * Root of the main SDK; a path outside it is treated as belonging to a referenced module SDK.
	 */
	private IPath sdkBasePath;
	private final IProject project;

	/*
	 * Static map that keeps, per project name, the ids of the SDKs already checked
	 */
	private static Map<String, Set<String>> sdkCheckDone = new HashMap<>();

	protected SDKFilesChecker(ISDK sdk, IProject project) {
		this.sdk = Objects.requireNonNull(sdk, "SDK must not be null");
		this.sdkBasePath = Objects.requireNonNull(SDKSupportPlugin.getEclipsePath(sdk));
		this.project = Objects.requireNonNull(project, "Project must not be null");
	}

	/**
	 * A null mode makes the switch throw NullPointerException; the trailing throw covers an enum
	 * value that has no case.
	 */
	public static ISDKFilesChecker getFilesChecker(ISDK sdk, IProject project, Mode mode) {
		switch (mode) {
		case MISSED:
			return new SDKMissedFilesChecker(sdk, project);
		case CONFLICTED:
			return new SDKConflictedFilesChecker(sdk, project);

		}
		throw new IllegalArgumentException();
	}

	@Override
	public ISDKFilesCheckerResult checkFiles() {
		ISDKFilesCheckerResult result = new SDKFilesCheckerResult();
		result.setResultFiles(findFiles(collectSDKFiles()));
		return result;
	}

	@Override
	public void setCheckDone(boolean isDone) {
		Set<String> sdks = sdkCheckDone.get(this.project.getName());
		// Clearing the last SDK id drops the project's entry, so the map never keeps an empty set;
		// clearing an id that was never set does nothing.
		if (isDone) {
			if (sdks == null)
				sdks = new HashSet<>();
			sdks.add(sdk.getId());
			sdkCheckDone.put(this.project.getName(), sdks);
		} else if (sdks != null) {
			sdks.remove(sdk.getId());
			if (sdks.isEmpty()) {
				sdkCheckDone.remove(this.project.getName());
			}
		}
	}

	@Override
	public boolean isCheckDone() {
		Set<String> sdks = sdkCheckDone.get(this.project.getName());
		if (sdks != null && sdks.contains(sdk.getId())) {
			return true;
		}
		return false;
	}

	protected abstract boolean checkFile(IFile file);

	protected boolean checkPathAndType(IExtendedPath path, ISDKFilesChecker.FileTypes type) {
		return true;
	}

	private Map<String, Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>>> collectSDKFiles() {
		String toolChainId = getDefaultToolChainId();
		// If there is no managed build info, default configuration or toolchain, nothing is
		// collected and the result map is empty.
		if (toolChainId == null) {
			return Collections.emptyMap();
		}

		// The main SDK comes first, then the referenced SDKs; a referenced SDK with an id already
		// present replaces that entry's paths.
		Map<String, Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>>> sdkFiles = new LinkedHashMap<>();

		sdkFiles.put(sdk.getId(), getSdkResourcesPaths(sdk, toolChainId));

		ISDKFilter filter = new AvailableSDKFilter(project);
		sdk.getModules().getRefModulesSdks(filter).stream().forEach(refSdk -> {
			sdkFiles.put(refSdk.getId(), getSdkResourcesPaths(refSdk, toolChainId));
		});

		return sdkFiles;
	}

	private String getDefaultToolChainId() {
		String toolChainId = null;

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(this.project);
		if (buildInfo != null) {
			IConfiguration defaultConfiguration = buildInfo.getDefaultConfiguration();
			if (defaultConfiguration != null) {
				IToolChain toolChain = defaultConfiguration.getToolChain();
				if (toolChain != null) {
					toolChainId = toolChain.getBaseId();
				}
			}
		}
		return toolChainId;
	}

	private Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>> getSdkResourcesPaths(ISDK sdk, String toolchainId) {
		Map<Integer, List<IExtendedPath>> resources = SDKResourcesHandler.INSTANCE.getResources(sdk, toolchainId);
		Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>> sdkFiles = new LinkedHashMap<>();

		// The handler keys its lists by number; key 4 goes to LINKER and key 3 goes to OTHERS, so
		// the order here is not numeric.
		sdkFiles.put(ISDKFilesChecker.FileTypes.SOURCE, resources.get(0));
		sdkFiles.put(ISDKFilesChecker.FileTypes.HEADER, resources.get(1));
		sdkFiles.put(ISDKFilesChecker.FileTypes.BINARY, resources.get(2));
		sdkFiles.put(ISDKFilesChecker.FileTypes.LINKER, resources.get(4));
		sdkFiles.put(ISDKFilesChecker.FileTypes.OTHERS, resources.get(3));
		return sdkFiles;
	}

	private Map<String, Set<IExtendedPath>> findFiles(
			Map<String, Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>>> pathMap) {
		Map<String, Set<IExtendedPath>> foundFiles = new LinkedHashMap<>();

		for (Map.Entry<String, Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>>> pathsBySdkId : pathMap.entrySet()) {
			String sdkId = pathsBySdkId.getKey();
			Map<ISDKFilesChecker.FileTypes, List<IExtendedPath>> pathsByTypeMap = pathsBySdkId.getValue();

			for (Map.Entry<ISDKFilesChecker.FileTypes, List<IExtendedPath>> pathsByType : pathsByTypeMap.entrySet()) {
				ISDKFilesChecker.FileTypes fileType = pathsByType.getKey();
				// An SDK id gets an entry only when one of its paths passes, so SDKs with no
				// matching file are absent from the result.
				pathsByType.getValue().stream().filter(path -> performCheck(path, sdkId, fileType))
						.forEach(path -> foundFiles.computeIfAbsent(sdkId, key -> new LinkedHashSet<>()).add(path));
			}
		}
		return foundFiles;
	}

	private boolean performCheck(IExtendedPath path, String sdkId, ISDKFilesChecker.FileTypes fileType) {
		boolean result = false;

		// Directories, and paths rejected by the subclass filter, never match.
		if (!path.toFile().isDirectory() && checkPathAndType(path, fileType)) {
			// A path outside the main SDK root can match only through the referenced SDK whose id
			// it was collected under.
			if (!sdkBasePath.isPrefixOf(path)) {
				return checkModuleSdksFiles(path, sdkId);
			} else {
				// When the main SDK has modules, even paths under its own root go through the
				// module lookup.
				if (sdk.getModules().hasModules()) {
					return checkModuleSdksFiles(path, sdkId);
				}

				IFile file = SDKResourcesHandler.INSTANCE.getTargetFile(path, sdk, project);
				// A path with no target file in the project counts as found, as does one whose
				// target passes checkFile.
				if (file == null || checkFile(file)) {
					return true;
				}
			}
		}
		return result;
	}

	private boolean checkModuleSdksFiles(IExtendedPath path, String sdkId) {
		// Searches all referenced module SDKs, not the filtered set used by collectSDKFiles; an id
		// not among them, such as the main SDK's own id, yields false.
		ISDK refSdk = sdk.getModules().getRefModulesSdks().stream().filter(candidate -> candidate.getId().equals(sdkId))
				.findFirst().orElse(null);

		if (refSdk != null) {
			IPath refSdkBasePath = SDKSupportPlugin.getEclipsePath(refSdk);
			if (refSdkBasePath != null && refSdkBasePath.isPrefixOf(path)) {
				IFile file = (IFile) SDKResourcesHandler.INSTANCE.getTargetResource(path, refSdk, project, sdk);
				if (file == null || checkFile(file)) {
					return true;
				}
			}
		}
		return false;
	}
}
