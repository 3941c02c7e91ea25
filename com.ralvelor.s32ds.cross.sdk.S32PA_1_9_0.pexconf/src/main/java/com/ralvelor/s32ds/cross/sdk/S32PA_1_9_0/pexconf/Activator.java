package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The plug-in of the S32PA 1.9.0 Processor Expert hooks; logs their failures.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf"; //$NON-NLS-1$

	public static void log(Exception e) {
		Platform.getLog(Activator.class).log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
