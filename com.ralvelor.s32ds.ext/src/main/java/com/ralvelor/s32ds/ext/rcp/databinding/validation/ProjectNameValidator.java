package com.ralvelor.s32ds.ext.rcp.databinding.validation;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A new project's name: one the workspace takes for a project and that no project of the workspace has yet (group
 * project.name.validators).
 */
public class ProjectNameValidator implements IValidator<String> {

	@Override
	public IStatus validate(String name) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus status = workspace.validateName(name, IResource.PROJECT);
		if (status.isOK() && workspace.getRoot().getProject(name).exists()) {
			return Status.error("A project named " + name + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return status;
	}
}
