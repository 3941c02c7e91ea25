package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import com.elnerix.s32ds.cross.sdk.ISDKHook;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;

/**
 * A Processor Expert SDK hook that adjusts the project an SDK is attached to.
 */
public abstract class PExConfig implements ISDKHook {

	/**
	 * The project of the configuration, or of the resource, the hook is handed; null for anything
	 * else.
	 */
	protected IProject getProject(Object data) {
		IResource resource = data instanceof IConfiguration ? ((IConfiguration) data).getOwner()
				: Adapters.adapt(data, IResource.class);
		return resource != null ? resource.getProject() : null;
	}
}
