package com.ralvelor.s32ds.ext.rcp.databinding.validation;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * A new project's location: an absolute path of the file system (groups project.path.validators and
 * project.path.nondefault.location.validators).
 */
public class ProjectPathValidator implements IValidator<String> {

	@Override
	public IStatus validate(String location) {
		IPath path = location == null ? null : Path.fromOSString(location);
		if (path == null || location.isBlank() || !path.isAbsolute() || !Path.ROOT.isValidPath(location)) {
			return Status.error("Not a valid absolute location: " + location); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
