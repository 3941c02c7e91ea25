/*
 * Keeps the running plug-in instance in a static field from start to stop, so static code can
 * reach the plug-in's log through getDefault.
 */
package com.elnerix.s32ds.cdt.core;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.elnerix.s32ds.cdt.core plug-in.
 */
public class FSLCCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.elnerix.s32ds.cdt.core"; //$NON-NLS-1$

	private static FSLCCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static FSLCCorePlugin getDefault() {
		return plugin;
	}

	public static void log(Throwable e) {
		// Logs the throwable as an error status with its message; getDefault is null before start
		// and after stop, so this only works while the plug-in runs.
		getDefault().getLog().log(Status.error(e.getMessage(), e));
	}
}
