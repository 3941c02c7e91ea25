/*
 * Hooks MPC5748C project setup: when stateChange gets mask 517 and the page yields a project, it
 * runs PExConfig5748cAdjuster and then saves that project's build info.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5748c extends PExConfig {

	@Override
	public void stateChange(int stateMask, ISDK sdk, Object page, String path) {
		if (stateMask == 517) {			
			IProject curProject = getProject(page);
			if (curProject != null) {					
				PExConfig5748cAdjuster prjAdjuster = new PExConfig5748cAdjuster(curProject);
				prjAdjuster.adjustPExConfiguration();
				ManagedBuildManager.saveBuildInfo(curProject, true);
			}
		}
	}

}
