package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Handler of conflicted SDKs.
 */
public class ConflictedSDKsHandler {

	/**
	 * Shared instance. Entries stay recorded until cleanupConflictedSdks is called for the
	 * project.
	 */
	public static final ConflictedSDKsHandler INSTANCE = new ConflictedSDKsHandler();
	
	/** Constants for project markers data */
	private static final String CONFLICT_SDK_MARKER_TYPE = "com.elnerix.s32ds.cross.sdk.support.SDKConflictMarker";
	private static final String CONFLICT_SDK_MARKER_SDK_ID_ATTRIBUTE = "sdkId";
	
	private Map<IProject, Set<ISDK>> conflictedSDKs;
	
	public ConflictedSDKsHandler () {
		this.conflictedSDKs = new HashMap<>();
	}
	
	/**
	 * Adds SDK to the list of conflicted SDKs for the project.
	 * @param project project to which SDKs belong
	 * @param sdks list of conflicted SDKs for this project
	 */
	public void addConflictedSdks(IProject project, List<ISDK> sdks) {
		// Merges with SDKs already recorded for the project; duplicates collapse by ISDK equality.
		Set<ISDK> sdksSet = conflictedSDKs.get(project);
		if (null == sdksSet) {
			sdksSet = new HashSet<>();
		}
		
		sdksSet.addAll(sdks);
		conflictedSDKs.put(project, sdksSet);
	}
	
	/**
	 * Returns conflicted SDKs for specified project.
	 * @param project the project to which conflicted SDKs belong
	 */
	public Set<ISDK> getConflictedSdks(IProject project) {
		// Returns the stored set itself, or null when nothing has been recorded for the project.
		return this.conflictedSDKs.get(project);
	}
	
	/**
	 * Handles conflicted SDKs for specified project. Typically after this handling SDKs should not be returned as possible ones for this project.
	 * @param project the project
	 */
	public void handleConflictedSDKs(IProject project) {

		// The entries are not removed, so handling the same project again logs the conflicts again
		// and makes its markers anew.
		Set<ISDK> sdks = this.conflictedSDKs.get(project);
		handleProjectConflictedSDKs(project, sdks);
		
	}
	
	/** Handles conflicted SDKs for all projects */
	public void handleConflictedSDKs() {

		for (Map.Entry<IProject, Set<ISDK>> e : this.conflictedSDKs.entrySet()) {
			handleProjectConflictedSDKs(e.getKey(), e.getValue());
		}
	}

	/**
	 * Cleans list of conflicted SDKs for specified project.
	 * @param project the project
	 */
	public void cleanupConflictedSdks(IProject project) {
		this.conflictedSDKs.remove(project);
	}
	
	private void handleProjectConflictedSDKs(IProject project, Set<ISDK> sdks) {

		if (null == sdks || sdks.isEmpty()) {
			return;
		}
		// each load of the project records its SDKs again, and the markers of an earlier
		// handling stay on the project: a conflicted id is marked once
		deleteConflictedSdkMarkers(project);
		for (String sdkId : sdks.stream().map(ISDK::getId).collect(Collectors.toCollection(LinkedHashSet::new))) {

			// For an accessible project the conflict is logged, marked on the project, and then
			// removed from the build options. Otherwise it is only logged.
			if (null != project && project.isAccessible()) {
				// handle conflicted SDKs
				String projectName = project.getName();
				String message = NLS.bind(Messages.ConflictedSDKsHandler_project_sdk_id_conflict, projectName, sdkId);

				SDKSupportPlugin.log(message);

				// create error marker for project
				createConflictedSdkMarker(project, message, sdkId);
				
				// handle conflicted SDKs
				handleConflictedSDK(sdkId, project);
			}
			else {
				// no accessible project, only log the conflict
				SDKSupportPlugin.log(NLS.bind(Messages.ConflictedSDKsHandler_sdk_id_conflict, sdkId));
			}

		}
	}
	
	private void handleConflictedSDK(String sdkId, IProject project) {
		
		if (null != project && project.isAccessible()) {
			// Stays null when the project has no managed build info or managed project, and then
			// no configuration is updated.
			final IConfiguration[] configurations;
			final IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			IManagedProject mProject = null;
			if (null != buildInfo) {
				mProject = buildInfo.getManagedProject();
				if (null != mProject) {
					configurations = mProject.getConfigurations();
				}
				else {
					configurations = null;
				}
			}
			else {
				configurations = null;
			}
			
			if (null != configurations) {
				// The SDK is looked up again by id and applied to every configuration of the
				// project.
				final ISDK sdk = SDKUtils.getSDKbyID(sdkId);
				for (final IConfiguration conf : configurations) {
					ProjectUpdater.updateOptions(conf, sdk, true);
				}
			}
		}
	}
	
	private void deleteConflictedSdkMarkers(IProject project) {
		try {
			if (null != project && project.isAccessible()) {
				project.deleteMarkers(CONFLICT_SDK_MARKER_TYPE, false, IResource.DEPTH_ZERO);
			}
		} catch (CoreException ce) {
			SDKSupportPlugin.error(ce);
		}
	}

	private void createConflictedSdkMarker(IResource resource, String message, String sdkId) {
		try {
			final IMarker marker = SDKUtils.createErrorMarker(CONFLICT_SDK_MARKER_TYPE, resource, message);
			marker.setAttribute(CONFLICT_SDK_MARKER_SDK_ID_ATTRIBUTE, sdkId);
		} catch (CoreException ce) {
			// A failure to create the marker is only logged, so handling of the remaining SDKs
			// continues.
			SDKSupportPlugin.error(NLS.bind(Messages.ConflictedSDKsHandler_error_creating_conflict_marker, sdkId), ce);
		}
	}
}
