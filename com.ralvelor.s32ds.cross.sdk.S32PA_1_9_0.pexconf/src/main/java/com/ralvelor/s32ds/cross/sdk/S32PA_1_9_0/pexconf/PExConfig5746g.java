/*
 * Reacts to SDK state changes for an MPC5746G project. On event 517 it resolves the project, runs
 * the MPC5746G adjuster on it and saves the managed build info; other events and unresolved
 * projects are ignored.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class PExConfig5746g extends PExConfig {
	
	@Override
	public void stateChange(int event, ISDK sdkName, Object project, String srcPath) {
		
		// 517: new project event
		if (event == 517) {
			IProject cProject = getProject(project);
			
			if(cProject!=null) {
				new PExConfig5746gAdjuster(cProject).adjustPExConfiguration();
				ManagedBuildManager.saveBuildInfo(cProject, true); 
			}
		}
	}
}
