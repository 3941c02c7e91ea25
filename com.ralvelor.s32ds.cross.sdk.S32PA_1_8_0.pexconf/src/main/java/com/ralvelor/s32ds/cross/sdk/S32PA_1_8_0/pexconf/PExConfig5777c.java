/*
 * Handles SDK event code 517 by adjusting the resolved project's configuration for the MPC5777C
 * and saving its build info; every other event code is ignored.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5777c extends PExConfig {
	
	@Override
	 public void stateChange(int eventCode, ISDK sdk, Object obj, String sdkRootPath) {
		
		if (eventCode == 517) {
			IProject 	curProject 	= getProject(obj);
			if (curProject == null) return;
			PExConfig5777cAdjuster adjuster = new PExConfig5777cAdjuster(curProject);
			adjuster.adjustPExConfiguration();
			// Saving comes after the adjustment so the option edits it made are written to the
			// project's build info.
			ManagedBuildManager.saveBuildInfo(curProject, true);
			return;
			}
		
	} //stateChange

}//class PExConfig5777c
