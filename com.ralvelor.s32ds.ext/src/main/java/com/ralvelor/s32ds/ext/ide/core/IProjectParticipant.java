package com.ralvelor.s32ds.ext.ide.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;

/**
 * Takes part in creating a project: told the project's context values (tag to value) and the new
 * project. Registered as an OSGi service of this type.
 */
public interface IProjectParticipant {

	String getId();

	boolean isApplicable(Map<String, String> context);

	/** The work to run on the new project, or null when there is nothing to do. */
	IWorkspaceRunnable participate(Map<String, String> context, IProject project);
}
