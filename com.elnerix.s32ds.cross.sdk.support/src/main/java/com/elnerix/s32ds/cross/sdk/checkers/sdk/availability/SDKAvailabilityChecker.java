/*
 * Decides whether an SDK can be used. It must be registered under its id, and its location must
 * exist on disk. When the SDK has no referenced modules, every absolute path it lists must also
 * lie under that location. Each failure maps to its own attach status, so callers can tell a
 * missing SDK from a misplaced one.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.availability;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SDKAvailabilityChecker implements ISDKAvailabilityChecker {

	@Override
	public IStatus checkAvailability(String SDKId) {
		
		ISDK sdk = SDKUtils.getSDKbyID(SDKId);
		
		if (sdk == null)
			return ISDKAttachStatuses.ERROR_SDK_MISSED;
		
		// Location is checked only after the lookup succeeds, because it needs the SDK object.
		if (isLocationIncorrect(sdk))
			return ISDKAttachStatuses.ERROR_SDK_LOCATION;

		return Status.OK_STATUS;
	}

	@Override
	public IStatus checkAvailability(ISDK sdk) {
		// Resolves the SDK again by id, so an SDK object that is not registered yields
		// ERROR_SDK_MISSED.
		return checkAvailability(sdk.getId());
	}
	
	/**
	 * Returns true (incorrect) when the Eclipse path is null, empty or absent on disk. An existing
	 * location passes outright if the SDK has referenced modules; otherwise it passes only if all
	 * listed paths lie under it.
	 */
	private boolean isLocationIncorrect(ISDK sdk) {
		
		IPath sdkPath = SDKSupportPlugin.getEclipsePath(sdk);
		
		if (sdkPath != null && !sdkPath.isEmpty() && sdkPath.toFile().exists()) {
			if (!sdk.getModules().getRefModules().isEmpty())
				return false;
			else
				if (checkFilesPathsConsistency(sdk))
					return false;
		}
			
		return true;
	}
	
	/**
	 * Checks the path groups from getAll for indexes 2, 1, 4, 3 and 0, in that order, and stops at
	 * the first group holding a path outside the location.
	 */
	private boolean checkFilesPathsConsistency(ISDK sdk) {
		
		IPath sdkEnvPath = SDKSupportPlugin.getEclipsePath(sdk);
		
		if (!checkFilesPaths(sdk.getAll(2), sdkEnvPath))
			return false;
				
		if (!checkFilesPaths(sdk.getAll(1), sdkEnvPath))
			return false;
		
		if (!checkFilesPaths(sdk.getAll(4), sdkEnvPath))
			return false;
		
		if (!checkFilesPaths(sdk.getAll(3), sdkEnvPath))
			return false;
		
		if (!checkFilesPaths(sdk.getAll(0), sdkEnvPath))
			return false;
		
		return true;
	}
	
	private boolean checkFilesPaths(IExtendedPath[][] filesPaths, IPath sdkEnvPath) {
		
		if (filesPaths == null || filesPaths.length == 0)
			return true;
		
		// Empty and relative paths are skipped. For example, with location /opt/sdk, the path
		// /opt/sdk/inc passes while /usr/inc fails the whole check.
		if (Stream.of(filesPaths).flatMap(x -> Arrays.stream(x))
				.filter(ep -> !ep.isEmpty() && ep.isAbsolute())
				.anyMatch(ep -> !sdkEnvPath.isPrefixOf(ep)))
			return false;

		return true;
	}

}
