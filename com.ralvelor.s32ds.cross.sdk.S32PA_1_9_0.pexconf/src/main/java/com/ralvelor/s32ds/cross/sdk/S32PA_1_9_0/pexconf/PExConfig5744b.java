/*
 * Handles SDK state changes for one project. On event 517 it resolves the project from cfg, runs
 * PExConfig5744bAdjuster on it, and then saves the project's build info.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5744b extends PExConfig {
	@Override
	public void stateChange(int eventType, ISDK sdk, Object cfg, String path) {
		if (eventType == 517) {
			IProject curProject = getProject(cfg);
			if (curProject != null) {

				PExConfigAdjuster p = new PExConfig5744bAdjuster(curProject);
				p.adjustPExConfiguration();

				// Persists the adjusted build settings with a forced save; when the project is
				// null, nothing is adjusted or saved.
				ManagedBuildManager.saveBuildInfo(curProject, true);
			}
		}
	}
}
