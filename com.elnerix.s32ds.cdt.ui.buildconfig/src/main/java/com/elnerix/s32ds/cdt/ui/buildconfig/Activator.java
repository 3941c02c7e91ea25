/*
 * Keeps the running UI plug-in instance in a static field from start to stop, so static code can
 * reach its log.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.elnerix.s32ds.cdt.ui.buildconfig plug-in.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.elnerix.s32ds.cdt.ui.buildconfig"; //$NON-NLS-1$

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

	public static void log(Throwable e) {
		// Logs as an error status carrying the throwable's message; it needs the plug-in running,
		// since getDefault is null otherwise.
		getDefault().getLog().log(Status.error(e.getMessage(), e));
	}
}
