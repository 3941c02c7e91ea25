package com.elnerix.s32ds.cross.sdk.processors;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Main processor class.
 *
 */
public abstract class Processor implements ISourcePathProcessor {
	
	private static final String PRJ_FILES_BAK_EXTENSION = ".prjbak";
	private static final String SDK_FILES_BAK_EXTENSION = ".sdkbak";
	
	protected ISDK sdk;
	protected boolean isBackupFiles;
	
	/**
	 * Exceptions are logged and swallowed so that one failing item does not stop the rest of the
	 * SDK items from being processed.
	 */
	@Override
	public void folder(IFolder f) {
		try {
			touchFolder(f);
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
	}
	
	@Override
	public void file(IFile f, IPath path) {
		try {
        	touchFile(f, path);
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
	}
	
	public abstract void touchFolder(IFolder f) throws Exception;
	public abstract void touchFile(IFile f, IPath path) throws Exception;

	/**
	 * Moves the project file away, so f no longer exists afterwards and a new file can be created
	 * at its path.
	 */
	protected void createPRJBackupFile(IFile f, IPath path) throws Exception {
		String fileName = f.getProjectRelativePath().lastSegment() + PRJ_FILES_BAK_EXTENSION;
		IFile backupFile = getBackupFile(f, fileName);
		if (backupFile != null) {
			f.move(backupFile.getFullPath(), true, null);
		}
	}
	
	/**
	 * Leaves f untouched and writes the SDK content into a new backup file next to it.
	 */
	protected void createSDKBackupFile(IFile f, IPath path) throws Exception {
		String fileName = f.getProjectRelativePath().lastSegment() + SDK_FILES_BAK_EXTENSION;
		IFile backupFile = getBackupFile(f, fileName);
		if (backupFile != null) {
			createFile(backupFile, path);
		}
	}
	
	protected void createFile(IFile f, IPath path) throws CoreException, IOException, FileNotFoundException {
		// IFile.create fails if f already exists, so callers must move or delete f first. The
		// stream is closed even on failure.
		try (BufferedInputStream content = new BufferedInputStream(new FileInputStream(path.toOSString()))) {
			f.create(content, true, null);
		}
	}
	
	/* The method is used to find a unique file name for the backup file which will not be overwritten.
	 * The file name is made of "backupFilenamePrefix" and a number starting from 0. If there is a file with the
	 * name using a number, the number is incremented until there is a unique file name.
	 * This method will always return a IFile object pointing to a file that does not exist yet.
	 */
	private IFile getBackupFile(IFile f, String backupFilenamePrefix) {
		IFile backupFile = null;
		IContainer parent = f.getParent();
		int counter = 0;
		// For "main.c.prjbak", this tries main.c.prjbak0, then main.c.prjbak1, and so on until a
		// name is free in the same folder.
		do{
		    backupFile = parent.getFile(new Path(backupFilenamePrefix + (counter++)));
		} while(backupFile.exists());
		
		return backupFile;
	}
}
