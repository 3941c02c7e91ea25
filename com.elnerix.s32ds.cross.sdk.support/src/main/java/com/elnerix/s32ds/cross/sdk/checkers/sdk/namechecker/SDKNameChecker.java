/*
 * Checks whether the SDK's target folder name clashes with a resource at the project root and
 * returns an error status on a clash; otherwise it returns OK, including when the project is null.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.namechecker;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Default SDK target folder name checker.
 * 
 */
public class SDKNameChecker implements ISDKNameChecker {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IStatus checkName(ISDK sdk, IProject project) {
		
		if (null != project) {
			IFile rootFile = project.getFile(sdk.getTargetFolderName());
			// A file at the root with exactly the target name blocks the folder outright.
			if (rootFile.exists()) {
				return ISDKAttachStatuses.ERROR_PROJECT_ROOT_FILE_CONFLICT;
			}
			
			IPath sdkFolderPath = project.getFolder(sdk.getTargetFolderName()).getFullPath();
			// The cast requires the project object to be the internal Resource implementation; the
			// lookup may return a resource at a variant of the requested path.
			IResource resourceVariant = ((Resource) project).findExistingResourceVariant(sdkFolderPath);
			if (null != resourceVariant) {
				// A folder already at exactly the requested path is no conflict, so importing into
				// an existing SDK folder passes.
				if (!resourceVariant.getFullPath().equals(sdkFolderPath)) {
					if (IResource.FILE == resourceVariant.getType()) {
						return ISDKAttachStatuses.ERROR_PROJECT_ROOT_FILE_CONFLICT;
					} else if (IResource.FOLDER == resourceVariant.getType()) {
						return ISDKAttachStatuses.ERROR_PROJECT_FOLDER_EXIST;
					}
				}
			}
		}
			
		return Status.OK_STATUS;
	}

}
