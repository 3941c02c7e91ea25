/*
 * Adds SDK items to the project as virtual folders and linked files instead of copies. An existing
 * file is replaced or backed up only when its path is marked override.
 */
package com.elnerix.s32ds.cross.sdk.processors;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Processor provider for link SDK items.
 *
 */
public class LinkProcessor extends Processor {
	
	public LinkProcessor(ISDK sdk, boolean isBackupFiles) {
		this.sdk=sdk;
		this.isBackupFiles = isBackupFiles;
	}
	
	@Override
	public void touchFolder(IFolder f) throws Exception {
		
		if(!f.exists())
			// create as a virtual folder
			f.create(8192, true, null);

	}

	@Override
	public void touchFile(IFile f, IPath path) throws Exception{

		if(f.exists() && ((IExtendedPath)path).isOverride())
		{
			if (isBackupFiles) {
				createPRJBackupFile(f, path);
			} else {
				f.delete(true, null);
			}
		}
		// The file is checked again because the backup move or delete above removes it; an
		// existing file without override is left unchanged.
		if(!f.exists())
		{
			// The SDK root is the value of the environment entry named by the SDK, after string
			// substitution.
			IPath sdkRootPath = new Path(SDKSupportPlugin.performStringSubstitution(SDKSupportPlugin.getEnvironment(sdk.getEnv().getName()).getValue(), sdk.getEnv().getName()));
			// For a path under the root, such as root /sdk and path /sdk/src/a.c, the relative
			// part src/a.c is appended back to give /sdk/src/a.c. If makeRelativeTo returns the
			// path unchanged, it is used as is.
			IPath p = path.makeRelativeTo(sdkRootPath);
			if(!path.equals(p))
				p = sdkRootPath.append(p);
			
			try {
				f.createLink(p, 256, null);
			}
			catch (NullPointerException e) {
				SDKSupportPlugin.log("NPE caught for createLink " + p);
			}
			
		}

	}
}
