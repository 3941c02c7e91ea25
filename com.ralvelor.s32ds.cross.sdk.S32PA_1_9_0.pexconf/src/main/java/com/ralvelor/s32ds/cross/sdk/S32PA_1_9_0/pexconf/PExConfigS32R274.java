/*
 * On a state change with mode 517, runs the S32R274 adjuster on the project that getProject takes
 * from the context, then saves its managed build info with force set. Other modes, or a null
 * project, do nothing.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfigS32R274 extends PExConfig {

    @Override
    public void stateChange(int iMode, ISDK contextSDK, Object context, String sErrorSDKName) {
        if(iMode == 517) {
            IProject curProject = getProject(context); 
            if(curProject != null) {
                PExConfigAdjuster pExCofigAdj = new PExConfigS32R274Adjuster (curProject);
                pExCofigAdj.adjustPExConfiguration();
                ManagedBuildManager.saveBuildInfo(curProject, true);
            }
        }
    }           
}
