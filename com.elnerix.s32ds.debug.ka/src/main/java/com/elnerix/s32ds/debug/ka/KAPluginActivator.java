/*
 * Keeps the running plug-in instance in a static field between start and stop, so getDefault and
 * log can reach it.
 */
package com.elnerix.s32ds.debug.ka;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the kernel awareness plug-in com.elnerix.s32ds.debug.ka.
 */
public class KAPluginActivator extends Plugin {
	public static final String PLUGIN_ID = "com.elnerix.s32ds.debug.ka"; //$NON-NLS-1$

	private static KAPluginActivator plugin;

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

	public static KAPluginActivator getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		// getDefault is null outside start and stop, so call this only while the plug-in is
		// started.
		getDefault().getLog().log(status);
	}
}
