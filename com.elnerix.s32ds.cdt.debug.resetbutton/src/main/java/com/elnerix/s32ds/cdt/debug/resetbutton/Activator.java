/*
 * Keeps the running plug-in instance in a static field from start to stop, so static code can log
 * through getDefault.
 */
package com.elnerix.s32ds.cdt.debug.resetbutton;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.elnerix.s32ds.cdt.debug.resetbutton plug-in.
 */
public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.elnerix.s32ds.cdt.debug.resetbutton"; //$NON-NLS-1$

	private static Activator plugin;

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

	public static Activator getDefault() {
		return plugin;
	}

	public static void log(int severity, String message, Throwable e) {
		// Logs at the given severity under this plug-in's id; getDefault is null outside start and
		// stop, so this needs the plug-in running.
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, e));
	}
}
