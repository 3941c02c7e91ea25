/*
 * Plug-in activator that keeps the running instance in a static field, set by the constructor and
 * cleared in stop, and writes error and warning statuses to the plug-in log under PLUGIN_ID.
 */
package com.elnerix.s32ds.cross.gnu.e200;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID =  "com.elnerix.s32ds.cross.gnu.e200";
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The field is cleared before the superclass shuts down, so the static helpers below,
		// which go through getDefault, get null from here on.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public void log(final IOException e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
	public static void log(final Exception e){
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
	public static void logWarning(final String warningMessage){
		getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, warningMessage));
	}
	/**
	 * Unlike log(Exception), the status text is the caller's message rather than the throwable's
	 * own message.
	 */
	public static void log(final Throwable e, final String message){
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
