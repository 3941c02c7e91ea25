package com.ralvelor.s32ds.ext.ide.checker;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A check that the checker registry runs on each open project, contributed to the extension point
 * com.ralvelor.s32ds.ext.resourceCheckers.
 */
public interface IResourceChecker {

	/**
	 * Checks the resource and reports what it finds, usually as markers.
	 */
	IStatus check(IResource resource, IProgressMonitor monitor);

	/**
	 * @return whether the project is one this checker applies to
	 */
	boolean verifyProject(IProject project);
}
