/*
 * Opens each visited SDK file in an editor on the active workbench page and ignores folders. Any
 * exception from opening is logged by the inherited file method rather than thrown.
 */
package com.elnerix.s32ds.cross.sdk.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenProcessor extends Processor {

	@Override
	public void touchFolder(IFolder f) throws CoreException {
	}

	@Override
	public void touchFile(IFile f, IPath path) throws Exception {
		 IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		 IDE.openEditor(page, f);		
	}
}
