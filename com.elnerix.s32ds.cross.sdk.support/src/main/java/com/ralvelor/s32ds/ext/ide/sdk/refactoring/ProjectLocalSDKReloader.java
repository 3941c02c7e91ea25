/*
 * Handles a project rename by dropping the project-local SDKs found for the old project and then
 * loading the persisted project-local SDKs for the new project. The attached SDKs are then queried
 * for the new project. Both overloads always return OK.
 */
package com.ralvelor.s32ds.ext.ide.sdk.refactoring;

import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.ralvelor.s32ds.ext.ide.core.refactoring.IRenameParticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProjectLocalSDKReloader implements IRenameParticipant
{

	public ProjectLocalSDKReloader()
	{

	}

	public IStatus renameProject(IProject newProject, IProject oldProject, String oldPath, String newPath, IProgressMonitor monitor)
	{

		// This runs only for an old project that is present and accessible. The two-argument
		// overload passes null, so it never reloads anything.
		if (oldProject != null && oldProject.isAccessible())
		{
			for (ISDK sdk : ProjectLocalSDK.getProjectLocalSDKs(oldProject))
			{
				// Only SDKs that implement IProjectLocalSDK are passed to SDKUtils.remove.
				if (sdk instanceof IProjectLocalSDK)
					SDKUtils.remove(sdk, oldProject, false);
			}
			ProjectLocalSDK.loadProjectLocalPersistedSDK(newProject, false);
			SDKAttach.getAttachedVerbose(newProject);
		}

		return Status.OK_STATUS;
	}

	public IStatus renameProject(IProject newProject, String oldPath, String newPath, IProgressMonitor monitor)
	{
		return renameProject(newProject, null, oldPath, newPath, monitor);
	}

}
