package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

import org.eclipse.core.resources.IProject;

/**
 * The S32PA 1.8.0 adjusters share the steps of the 1.9.0 ones: backups, source entries, include
 * paths and defines, then the clean-up.
 */
class PExConfigAdjuster extends com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf.PExConfigAdjuster {

	PExConfigAdjuster(IProject project) {
		super(project);
	}
}
