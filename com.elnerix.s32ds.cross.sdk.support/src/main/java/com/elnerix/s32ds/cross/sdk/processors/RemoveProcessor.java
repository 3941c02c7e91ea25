package com.elnerix.s32ds.cross.sdk.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Processor provider for removing SDK items.
 *
 */
public class RemoveProcessor extends Processor{

	/**
	 * Deletes only virtual folders, so real folders created by copying are kept.
	 */
	@Override
	public void touchFolder(IFolder f) throws CoreException {
		/* set to delete always, not considering Override option */
		if(f.isVirtual())
			f.delete(true, null);
	}

	/**
	 * Deletes only linked files, so copied files remain whatever the override setting.
	 */
	@Override
	public void touchFile(IFile f, IPath path) throws Exception {
		/* set to delete always, not considering Override option */
		if(f.isLinked())
			f.delete(true, null);
	}
}
