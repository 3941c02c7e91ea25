/*
 * Reports SDK files that already exist in the project as real, non-linked files; headers and
 * binaries count only when their path is marked as a copy.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class SDKConflictedFilesChecker extends SDKFilesChecker {
	public SDKConflictedFilesChecker(ISDK sdk, IProject project) {
		super(sdk, project);
	}

	@Override
	protected boolean checkFile(IFile file) {
		// A linked resource does not count as a conflict.
		if (file.exists() && !file.isLinked()) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean checkPathAndType(IExtendedPath path, ISDKFilesChecker.FileTypes type) {
		if(ISDKFilesChecker.FileTypes.HEADER == type || ISDKFilesChecker.FileTypes.BINARY == type) {
			return path.isCopy();
		}
		return true;
	}

}
