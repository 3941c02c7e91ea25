/*
 * Stand-in for CDT's GDB launch delegate: starts the stand-in GDB and target in the launch's session
 * and adds its process and debug target to the launch, for the Debug view.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.gdb.standin.Gdb;
import org.eclipse.cdt.dsf.gdb.standin.GdbDebugTarget;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.osgi.framework.FrameworkUtil;

public class GdbLaunchDelegate extends LaunchConfigurationDelegate {
	public static final String GDB_DEBUG_MODEL_ID = "org.eclipse.cdt.dsf.gdb"; //$NON-NLS-1$

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) {
		return new GdbLaunch(configuration, mode, null);
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		GdbLaunch gdbLaunch = (GdbLaunch) launch;
		Gdb gdb = new Gdb(gdbLaunch.getSession(), FrameworkUtil.getBundle(getClass()).getBundleContext());
		GdbDebugTarget target = new GdbDebugTarget(launch, gdb);
		launch.addProcess(target.getProcess());
		launch.addDebugTarget(target);
	}
}
