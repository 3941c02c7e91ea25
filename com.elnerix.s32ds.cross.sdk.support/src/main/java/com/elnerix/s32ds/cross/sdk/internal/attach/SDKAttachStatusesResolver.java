/*
 * Works out an SDK's attach status for a project's build configurations. resolveAttachStatus runs
 * a fixed chain of checks and returns the first status that is not OK. The chain covers
 * availability, platform, platform host, core, language, toolchains for the configuration, name
 * and modules. When all pass, it returns the attached or not-attached constant, depending on
 * whether the SDK is recorded for that project and configuration. resolveAttachStatuses applies
 * this to each SDK and each configuration, keyed by SDK id.
 */
package com.elnerix.s32ds.cross.sdk.internal.attach;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.ISDKAvailabilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.SDKAvailabilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.ISDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.SDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.namechecker.ISDKNameChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.namechecker.SDKNameChecker;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModulesChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public class SDKAttachStatusesResolver {
	
	public static final SDKAttachStatusesResolver INSTANCE = new SDKAttachStatusesResolver();
	
	/**
	 * The checkers are created once for the shared INSTANCE and reused on every call.
	 */
	private ISDKAvailabilityChecker availabilityChecker = new SDKAvailabilityChecker();
	private ISDKCompatibilityChecker compatibilityChecker = new SDKCompatibilityChecker();
	private ISDKNameChecker nameChecker = new SDKNameChecker();
	private SdkModulesChecker modulesChecker = new SdkModulesChecker();

	public Map<String, List<IStatus>> resolveAttachStatuses(IProject project,
			List<ISDK> sdks){
		
		// A plain HashMap, so entry order is not kept; without build info the map is empty even
		// when SDKs are given.
		Map<String, List<IStatus>> result = new HashMap<>();

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		if(buildInfo != null) {
			IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
			for(ISDK sdk: sdks) {
				List<IStatus> sdkAttachStatuses = new ArrayList<>();
				// Each list has one status per configuration, in the order the configurations are
				// returned.
				for(IConfiguration configuration: configs) {
					sdkAttachStatuses.add(resolveAttachStatus(sdk, project, configuration));
				}
				// SDKs with the same id overwrite earlier entries.
				result.put(sdk.getId(), sdkAttachStatuses);
			}			
		}
		
		return result;
	}
	
	public IStatus resolveAttachStatus(ISDK sdk, IProject project,
			IConfiguration configuration){
		
		// Each later check runs only while all earlier ones returned OK, so order sets which error
		// is reported: an SDK failing both platform and language checks gets the platform error.
		IStatus result = availabilityChecker.checkAvailability(sdk);
		
		if(result.isOK()){
			result = compatibilityChecker.checkPlatform(project, sdk);
		}
		
		if(result.isOK()){
			result = compatibilityChecker.checkPlatformHost(project, sdk);
		}
		
		if(result.isOK()){
			result = compatibilityChecker.checkCore(sdk, project);
		}
		
		if(result.isOK()){
			result = compatibilityChecker.checkLanguage(sdk, project);
		}
		
		if(result.isOK()){
			// The toolchain and module checks take the configuration, so results can differ
			// between configurations of one project.
			result = compatibilityChecker.checkToolchainsCompatibility(sdk, project, configuration);
		}
		
		if(result.isOK()){
			result = nameChecker.checkName(sdk, project);
		}
		
		if(result.isOK()){
			result = modulesChecker.checkModulesAttachStatuses(sdk, project, configuration);
		} 
		
		if(result.isOK()) {
			// An all-OK chain is replaced by one of the two OK constants, so callers never receive
			// a checker's own OK status.
			return getAttachStatus(sdk, project, configuration);
		}
	
		return result;
	}
	
	private IStatus getAttachStatus(ISDK sdk, IProject project, IConfiguration configuration) {
		return SDKAttach.isAttached(project.getName(), configuration.getName(), sdk.getId()) ? 
				ISDKAttachStatuses.OK_SDK_ATTACHED : ISDKAttachStatuses.OK_SDK_NOT_ATTACHED;
	}
	
}
