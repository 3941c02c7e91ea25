/*
 * Mutable holder for the per-SDK map of found paths; getResultFiles returns null until a map is
 * set, and afterwards returns that same map, not a copy.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;

import java.util.Map;
import java.util.Set;

@SuppressWarnings("restriction")
public class SDKFilesCheckerResult implements ISDKFilesCheckerResult {

	private Map<String, Set<IExtendedPath>> resultFiles;

	@Override
	public Map<String, Set<IExtendedPath>> getResultFiles() {
		return this.resultFiles;
	}

	@Override
	public void setResultFiles(Map<String, Set<IExtendedPath>> resultFiles) {
		this.resultFiles = resultFiles;
	}

}
