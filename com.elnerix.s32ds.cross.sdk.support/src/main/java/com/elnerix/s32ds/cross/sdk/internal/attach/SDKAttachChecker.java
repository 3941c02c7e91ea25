/*
 * Runs the checks made around attaching an SDK to a project, each returning an IStatus. Before
 * attaching, it only rejects an SDK whose name matches an already attached SDK with a different
 * version; after attaching, it always reports OK. Attaching the exact same name and version again
 * passes.
 */
package com.elnerix.s32ds.cross.sdk.internal.attach;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SDKAttachChecker {

	public static final SDKAttachChecker INSTANCE = new SDKAttachChecker();
	
	public IStatus checkPreAttach(ISDK sdk, IProject project){
		
		IStatus result = Status.OK_STATUS;
		
		result = checkAttachSDKWithSameName(sdk, project);
		
		return result;
	}
	
	public IStatus checkPostAttach(ISDK sdk, IProject project) {
		return Status.OK_STATUS;
	}
	
	private IStatus checkAttachSDKWithSameName(ISDK sdk, IProject project) {

		String sdkName = sdk.getName();
		// Example: with "A" version 1.0 attached, attaching "A" 2.0 fails, while "A" 1.0 or "B"
		// 2.0 passes.
		if(SDKAttach.getAttached(project).stream().anyMatch(s -> s.getName().equals(sdkName) && 
				!s.getVersion().equals(sdk.getVersion()))) {
			String message = NLS.bind(Messages.SDKAttach_confirm_attach_sdk_with_same_name, 
					new String[] { project.getName(), sdkName, sdk.getBriefInfo()});
			// The message binds project name, SDK name and the SDK's brief info, in that order.
			return new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueIdentifier(), message, null);
		}
		
		return Status.OK_STATUS;
	}
}
