/*
 * Copies SDK items into the project as real files and folders. When a target file already exists,
 * its override flag and the backup setting decide whether it is replaced, kept beside an SDK copy,
 * or left alone.
 */
package com.elnerix.s32ds.cross.sdk.processors;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Processor provider for copy SDK items.
 *
 */
public class CopyProcessor extends Processor{

	public CopyProcessor(ISDK sdk, boolean isBackupFiles) {
		this.sdk=sdk;
		this.isBackupFiles = isBackupFiles;
	}

	@Override
	public void touchFolder(IFolder f) throws Exception {
	    if(!f.exists())
			f.create(IResource.FORCE, true, null);
	}

	@Override
	public void touchFile(IFile f, IPath path) throws Exception{
		// Source paths that are not regular files on disk are skipped without any message.
		if (!new File(path.toOSString()).isFile()) {
			return;
		}

		if (f.exists()) {
			// The path must be an IExtendedPath; otherwise the ClassCastException is caught and
			// logged by the inherited file method.
			if (((IExtendedPath)path).isOverride()) {
        		if (isBackupFiles) {
        			createPRJBackupFile(f, path);
        		} else {
        			f.delete(true, null);
        		}
        		createFile(f, path);
        	} else if (isBackupFiles) {
				createSDKBackupFile(f, path);
			}
        } else {
        	createFile(f, path);
        }
	}
}
