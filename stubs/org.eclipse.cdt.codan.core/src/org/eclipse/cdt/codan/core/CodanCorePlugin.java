/* Stand-in for CDT's code analysis core (not served anywhere): its plug-in. The checkers' launch settings are
 * preferences of the node named after this bundle in each project. */
package org.eclipse.cdt.codan.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CodanCorePlugin extends Plugin {
	private static CodanCorePlugin plugin;

	public static CodanCorePlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
}
