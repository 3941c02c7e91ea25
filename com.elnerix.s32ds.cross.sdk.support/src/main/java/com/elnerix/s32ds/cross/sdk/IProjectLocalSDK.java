package com.elnerix.s32ds.cross.sdk;

import org.eclipse.core.resources.IProject;

/**
 * The intermediate holder for workspace, project (in future), imported SDK (uses the stored/transient paths instead of ones from Eclipse project)
 *
 */
public interface IProjectLocalSDK extends IExternalSDK {
	
	/**
	 * Used for project local SDK and #imports
	 */
	IProject getProject();

}
