package com.ralvelor.s32ds.ext.ide.resources;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks a name for a new project: a valid project name of the workspace that no project and no file or folder of
 * the workspace folder has yet.
 */
public final class ProjectNameValidator {
	private static final ProjectNameValidator INSTANCE = new ProjectNameValidator();

	private ProjectNameValidator() {
	}

	public static ProjectNameValidator getInstance() {
		return INSTANCE;
	}

	public IStatus validate(String name) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus status = workspace.validateName(name, IResource.PROJECT);
		if (status.isOK() && (workspace.getRoot().getProject(name).exists()
				|| new File(workspace.getRoot().getLocation().toFile(), name).exists())) {
			return Status.error("A project or folder named " + name + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return status;
	}
}
