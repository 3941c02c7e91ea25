/*
 * Bundle activator that keeps the running instance in a static field between start and stop. It
 * also offers static helpers that wrap a message or Throwable in a Status tagged with PLUGIN_ID
 * and write it to this plug-in's log.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.elnerix.s32ds.cross.core"; //$NON-NLS-1$

	private static Activator plugin;
	
	static private void setPlugin(Activator val) {
		plugin = val;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault() is null until startup completes.
		setPlugin(this);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so the log helpers, which go through getDefault(), must not
		// be called after the bundle stops.
		setPlugin(null);
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static IStatus log(final IStatus status) {
		getDefault().getLog().log(status);
		return status;
	}
	
	public static IStatus log(final Throwable t) {
		// The throwable's own message becomes the status text, at ERROR severity.
		return log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}
	
	public static void log(final Throwable t, final String msg) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, msg, t));
	}
	
	public static void logInfo(final String info) {
		log(new Status(IStatus.INFO, PLUGIN_ID, info));
	}
	
	public static void logError(final String msg) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, msg));
	}
	
	public static void logWarning(final String warning) {
		log(new Status(IStatus.WARNING, PLUGIN_ID, warning));
	}
}
