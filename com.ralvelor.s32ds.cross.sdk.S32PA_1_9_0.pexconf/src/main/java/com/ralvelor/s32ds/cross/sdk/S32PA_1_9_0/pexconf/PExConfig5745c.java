/*
 * For SDK state 517 only, resolves the user object to a project, runs the MPC5745C adjuster on it,
 * and then force-saves its build info.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5745c extends PExConfig 
{
	@Override 
	public void stateChange(int state, ISDK sdk, Object userObject, String version) 
	{
		if (state == 517)
		{
			IProject project = getProject(userObject);
			// A user object that yields no project is ignored.
			if (project != null)
			{
				PExConfig5745cAdjuster adjuster = new PExConfig5745cAdjuster(project);
				adjuster.adjustPExConfiguration();
				
				ManagedBuildManager.saveBuildInfo(project, true);				
			}
		}
	}
}
