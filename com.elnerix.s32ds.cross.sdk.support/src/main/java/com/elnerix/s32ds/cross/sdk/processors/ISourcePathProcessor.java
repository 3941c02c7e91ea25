package com.elnerix.s32ds.cross.sdk.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * Interface for clients to check SDK items
 */
public interface ISourcePathProcessor {
	
	/**
	 * Called for each folder in SDK sources
	 * @param f folder to check
	 */
	public void folder(IFolder f);
	
	/**
	 * Called for each file in SDK sources
	 * @param f file to check
	 * @param path the source path of file
	 */
	public void file (IFile f, IPath path);
	
}
