/*
 * Handles an SDK state-change notification. Only for status 517 does it resolve the project from
 * the notification object. If that project is not null, it calls adjustPExConfiguration on a new
 * PExConfig5775bAdjuster and then saves the project's CDT build info. Any other status, or a null
 * project, is ignored.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5775b extends PExConfig {
    @Override
    public void stateChange(int status, ISDK sdk, Object obj, String param_string) {
        if ( 517 == status ) {
            IProject curProject = getProject(obj);
            if ( curProject != null ) {
                PExConfig5775bAdjuster adjuster = new PExConfig5775bAdjuster(curProject);
                adjuster.adjustPExConfiguration();
                ManagedBuildManager.saveBuildInfo(curProject, true);
            }
        }
    }
}
