/*
 * Reports SDK files marked as copies whose target file does not exist in the project; unlike the
 * conflict checker, the copy rule applies to every file type.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class SDKMissedFilesChecker extends SDKFilesChecker {

	public SDKMissedFilesChecker(ISDK sdk, IProject project) {
		super(sdk, project);
	}

	@Override
	protected boolean checkFile(IFile file) {
		return !file.exists();
	}

	@Override
	protected boolean checkPathAndType(IExtendedPath path, ISDKFilesChecker.FileTypes type) {
		return path.isCopy();
	}

}
