/*
 * Handles SDK state changes only for mode 517: it resolves the project from the event object and,
 * when one is found, runs PExConfig5744cAdjuster on it and then saves the project's managed build
 * info.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5744c extends PExConfig {

	@Override
	public void stateChange(int mode, ISDK sdk, Object obj, String id) {
		if (mode == 517) {
			IProject project = this.getProject(obj);
			if (project != null) {
				(new PExConfig5744cAdjuster(project)).adjustPExConfiguration();
				ManagedBuildManager.saveBuildInfo(project, true);
			}
		}
	}


}
