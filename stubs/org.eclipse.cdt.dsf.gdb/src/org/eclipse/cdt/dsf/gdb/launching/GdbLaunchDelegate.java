/*
 * Stand-in for CDT's GDB launch delegate: starts the stand-in GDB and target in the launch's session, loads
 * the target's image from the file named as the Common tab's input file, and adds its process and debug target
 * to the launch, for the Debug view.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.cdt.dsf.gdb.standin.Gdb;
import org.eclipse.cdt.dsf.gdb.standin.GdbDebugTarget;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.osgi.framework.FrameworkUtil;

public class GdbLaunchDelegate extends LaunchConfigurationDelegate {
	public static final String GDB_DEBUG_MODEL_ID = "org.eclipse.cdt.dsf.gdb"; //$NON-NLS-1$

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) {
		return new GdbLaunch(configuration, mode, null);
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		GdbLaunch gdbLaunch = (GdbLaunch) launch;
		String image = configuration.getAttribute(IDebugUIConstants.ATTR_CAPTURE_STDIN_FILE, (String) null);
		Path imageFile = image == null ? null
				: Path.of(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(image));
		Gdb gdb = new Gdb(gdbLaunch.getSession(), FrameworkUtil.getBundle(getClass()).getBundleContext());
		if (imageFile != null) {
			try {
				gdb.getImage().load(imageFile);
			} catch (IOException | IllegalArgumentException e) {
				gdb.shutdown();
				throw new CoreException(Status.error("Target image " + imageFile + ": " //$NON-NLS-1$ //$NON-NLS-2$
						+ (e instanceof IOException ? "cannot be read" : e.getMessage()), e)); //$NON-NLS-1$
			}
		}
		GdbDebugTarget target = new GdbDebugTarget(launch, gdb);
		launch.addProcess(target.getProcess());
		launch.addDebugTarget(target);
	}
}
