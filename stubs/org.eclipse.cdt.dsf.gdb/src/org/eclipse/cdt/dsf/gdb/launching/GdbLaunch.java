/* Stand-in for CDT's GDB launch: a debug launch that owns a DSF session and its executor. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

public class GdbLaunch extends Launch {
	private final DsfSession fSession;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		fSession = DsfSession.startSession(new DefaultDsfExecutor(GdbLaunchDelegate.GDB_DEBUG_MODEL_ID),
				GdbLaunchDelegate.GDB_DEBUG_MODEL_ID);
	}

	public DsfSession getSession() {
		return fSession;
	}
}
