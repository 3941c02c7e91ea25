package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Takes part in renaming a project: told once the project stands under its new name, while the
 * old one is still there. Contributed to the extension point
 * com.ralvelor.s32ds.ext.renameParticipants.
 */
public interface IRenameParticipant {

	IStatus renameProject(IProject newProject, IProject oldProject, String oldPath, String newPath, IProgressMonitor monitor);

	IStatus renameProject(IProject newProject, String oldPath, String newPath, IProgressMonitor monitor);

	/**
	 * Tells every contributed participant of a rename, as the operation renaming the project does;
	 * the statuses of the participants, and of those that could not be created, are gathered.
	 */
	static IStatus renameProject(IProject newProject, IProject oldProject, String oldPath, String newPath) {
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.ext", 0, "Rename " + oldPath + " to " + newPath, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ralvelor.s32ds.ext.renameParticipants")) { //$NON-NLS-1$
			try {
				IRenameParticipant participant = (IRenameParticipant) element.createExecutableExtension("class"); //$NON-NLS-1$
				result.add(participant.renameProject(newProject, oldProject, oldPath, newPath, null));
			} catch (CoreException e) {
				result.add(e.getStatus());
			}
		}
		return result;
	}
}
