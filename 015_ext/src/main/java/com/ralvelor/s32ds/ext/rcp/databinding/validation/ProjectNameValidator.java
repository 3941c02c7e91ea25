package com.ralvelor.s32ds.ext.rcp.databinding.validation;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

/**
 * A new project's name: one the workspace takes for a project (group project.name.validators).
 */
public class ProjectNameValidator implements IValidator<String> {

	@Override
	public IStatus validate(String name) {
		return ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
	}
}
