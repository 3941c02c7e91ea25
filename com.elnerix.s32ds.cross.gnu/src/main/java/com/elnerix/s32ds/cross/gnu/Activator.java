/*
 * Keeps the running plug-in instance in a static field from start to stop, so the static log
 * helpers can reach its log.
 */
package com.elnerix.s32ds.cross.gnu;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Holds the running bundle instance for the static log helpers of the cross GNU tool-chain.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.elnerix.s32ds.cross.gnu"; //$NON-NLS-1$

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

	public static void log(final Throwable t) {
		// Logs an error under this plug-in's id with the throwable's message.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}

	public static void logWarning(final String warning) {
		// Logs a warning with no exception attached; like log, it works only while the plug-in
		// runs, since getDefault is null otherwise.
		getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, warning));
	}
}
