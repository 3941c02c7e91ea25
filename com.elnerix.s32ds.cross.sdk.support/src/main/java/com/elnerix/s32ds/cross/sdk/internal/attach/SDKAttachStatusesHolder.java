/*
 * Holds attach statuses for the available SDKs of one project, keyed by SDK id. Each value has one
 * status per build configuration, in configuration order. The actual map is the working state that
 * callers edit; the backup map is a snapshot taken on load and on commit, so changes since then
 * can be told apart. Copies duplicate each list but share the IStatus objects. INSTANCE is one
 * shared object that keeps no project; loadAvailableSDKsAttachStates replaces both maps for
 * whichever project it is given.
 */
package com.elnerix.s32ds.cross.sdk.internal.attach;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public class SDKAttachStatusesHolder {
	
	public static final SDKAttachStatusesHolder INSTANCE = new SDKAttachStatusesHolder();
	
	private Map<String, List<IStatus>> actualSDKsAttachStates = new LinkedHashMap<>();
	private Map<String, List<IStatus>> backupSDKsAttachStates = new LinkedHashMap<>();
	
	public void loadAvailableSDKsAttachStates(IProject project){
		// The actual map becomes the resolver's own map; the backup is built separately so later
		// edits to actual lists do not reach it.
		actualSDKsAttachStates = getResolvedAttachStates(project);
		backupSDKsAttachStates = copyData(actualSDKsAttachStates);
	}
	
	public List<ISDK> getSDKsByStatus(IProject project, IStatus status) {
		List<ISDK> unavailableSDKs = new ArrayList<>();
		// Matching SDKs are looked up by id, so the result follows the map's iteration order.
		for(Map.Entry<String, List<IStatus>> e : actualSDKsAttachStates.entrySet()) {
			List<IStatus> sdkStatuses = e.getValue();
			// Only the first configuration's status is compared; an empty list matches no status.
			if(!sdkStatuses.isEmpty() && sdkStatuses.get(0).equals(status)) {
				unavailableSDKs.add(SDKUtils.getSDKbyID(e.getKey()));
			}
		}
		return unavailableSDKs;
	}
	
	public Map<String, List<IStatus>> getActualSDKsAttachStates() {
		// Returns the live map, so a caller's changes alter this holder's state directly.
		return actualSDKsAttachStates;
	}

	public Map<String, List<IStatus>> getActualSDKsAttachStatesCopy() {
		return copyData(actualSDKsAttachStates);
	}

	public Map<String, List<IStatus>> getBackupSDKsAttachStates() {
		return backupSDKsAttachStates;
	}
	
	public void addSDKAttachStates(String sdkId, List<IStatus> statuses) {
		// Replaces any list already stored for the same id.
		actualSDKsAttachStates.put(sdkId, statuses);
	}
	
	public void addSdkAttachStates(ISDK sdk, IProject project) {
		List<IStatus> statuses = new ArrayList<>();
		
		// Without managed build info an empty list is stored, which getSDKsByStatus never matches.
		IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
		if(bi != null) {
			for(IConfiguration configuration: bi.getManagedProject().getConfigurations()) {
				statuses.add(SDKAttachStatusesResolver.INSTANCE.resolveAttachStatus(sdk, project, configuration));
			}			
		}
		
		addSDKAttachStates(sdk.getId(), statuses);
	}
	
	public List<IStatus> getSDKAttachStates(String sdkId) {
		// Returns null for an id with no entry.
		return actualSDKsAttachStates.get(sdkId);
	}
	
	public void removeSDKAttachStates(List<ISDK> removedSDKs, IProject project) {
		// After dropping the removed SDKs, every available SDK is resolved again. Those whose
		// first status is ERROR_SDK_LOCATION are resolved once more and stored, overwriting any
		// older entry.
		removedSDKs.stream().forEach(sdk -> actualSDKsAttachStates.remove(sdk.getId()));
		
		getResolvedAttachStates(project).entrySet().stream()
				.filter(e -> !e.getValue().isEmpty() && e.getValue().get(0).equals(ISDKAttachStatuses.ERROR_SDK_LOCATION))
				.map(e -> SDKUtils.getSDKbyID(e.getKey()))
				.forEach(sdk -> addSdkAttachStates(sdk, project));	
	}
	
	public List<IStatus> getSDKAttachStates(ISDK sdk, IProject project) {		
		// Resolves fresh statuses without storing them, unlike addSdkAttachStates.
		IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
		if(bi != null) {
			IConfiguration[] configs = bi.getManagedProject().getConfigurations();
			return (configs != null) ? 
					Stream.of(configs).map(config -> SDKAttachStatusesResolver.INSTANCE
							.resolveAttachStatus(sdk, project, config)).collect(Collectors.toList()) : 
								new ArrayList<>();
		}
		return new ArrayList<>();
	}
	
	public void commitSDKsAttachStates() {
		// Commit makes the backup a copy of the current actual state, so later edits start from
		// this point.
		backupSDKsAttachStates = copyData(actualSDKsAttachStates);
	}
	
	private static Map<String, List<IStatus>> copyData(
			Map<String, List<IStatus>> map) {
		Map<String, List<IStatus>> data = new LinkedHashMap<>();
		
		for(String sdkId: map.keySet()) {
			List<IStatus> statuses = map.get(sdkId);
			
			List<IStatus> copyStatuses = new ArrayList<>();
			for(IStatus status: statuses) {
				copyStatuses.add(status);
			}
			data.put(sdkId, copyStatuses);
		}

		return data;
	}
	
	private Map<String, List<IStatus>> getResolvedAttachStates(IProject project){
		// Resolves every SDK the no-options filter accepts for the project.
		return SDKAttachStatusesResolver.INSTANCE.resolveAttachStatuses(project,
				SDKUtils.filter(AvailableSDKFilter.getNoOptionsFilter(project)));
	}	
}
