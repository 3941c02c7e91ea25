/*
 * At workbench startup, loads every SDK source in a background workspace job and runs the
 * follow-up setup once that job finishes. loadSDKs reads internal, contributed, external,
 * project-local and imported SDKs in that fixed order. The job's done listener then resolves
 * conflicting SDKs, checks attached SDKs, cleans unused SDK environment variables and installs the
 * plugin's resource change listeners. Timing is logged for both the loading phase and the whole
 * startup.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.ContributedSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.InternalSdkHandler;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IStartup;

public class SDKSupportStartup implements IStartup {

	/** 
	 * Loads the SDKs in a workspace job and finishes the SDK initialization when the job is done.
	 */
	@Override
	public void earlyStartup() {
		// Taken before scheduling, so the logged total includes the time the job waits in the
		// queue as well as the follow-up steps in the listener.
		long startLoading = System.currentTimeMillis();
		
		WorkspaceJob wj = new WorkspaceJob("SDK Support Startup") { 
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException{ 
				loadSDKs();
				return Status.OK_STATUS;
			}
		};
		
		// Added before schedule() so a job that finishes quickly still reaches the listener; done
		// runs whenever the job ends, including on failure or cancellation.
		wj.addJobChangeListener(new JobChangeAdapter() { 
			public void done(IJobChangeEvent event) { 
				SDKUtils.handleConflictedSdks();
				SDKAttach.checkAttachedSdksExist();
				SDKUtils.cleanUnusedSdkEnvironmentVariables();
				
				SDKSupportPlugin.getDefault().addResourceChangeListeners();
				
				long finishLoading = System.currentTimeMillis();
				// Dividing by 1000. gives fractional seconds, e.g. 1500 ms is logged as 1.5.
				SDKSupportPlugin.log("Init SDKs, sec.: " + ( ( finishLoading - startLoading ) / 1000. ) );
			}
		});
		
		wj.schedule();
		
	}
	
	/*
	 * Loads SDKs from different sources.
	 */
	private void loadSDKs(){ 
		// Measures only the loading steps, separately from the total that earlyStartup logs.
		long startLoading = System.currentTimeMillis();
		
		InternalSdkHandler.loadInternalPersistedSDKs();
		ContributedSdkHandler.loadContributedSdks();
		ExternalSDK.loadExternalPersistedSDKs();
		ProjectLocalSDK.loadProjectLocalPersistedSDKs();
		ImportSDK.loadImportSDKs();
		
		long finishLoading = System.currentTimeMillis();
		SDKSupportPlugin.log("Load SDKs, sec.: " + ( ( finishLoading - startLoading ) / 1000. ) );
	}
}
