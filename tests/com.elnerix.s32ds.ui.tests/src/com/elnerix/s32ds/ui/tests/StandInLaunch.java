package com.elnerix.s32ds.ui.tests;

import java.nio.file.Path;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.standin.Gdb;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.osgi.framework.FrameworkUtil;

/** A debug launch of the stand-in GDB and target, with no target image or the one of a file. */
public class StandInLaunch {
	public final ILaunchConfigurationWorkingCopy configuration;
	public final GdbLaunch launch;
	public final Gdb gdb;

	public StandInLaunch() throws CoreException {
		this(null);
	}

	/** Launches with the image file named as the Common tab's input file, as a user names it. */
	public StandInLaunch(Path image) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		configuration = manager.getLaunchConfigurationType("org.eclipse.cdt.dsf.gdb.standin.launchType")
				.newInstance(null, "stand-in");
		if (image != null) {
			configuration.setAttribute(IDebugUIConstants.ATTR_CAPTURE_STDIN_FILE, image.toString());
		}
		launch = (GdbLaunch) configuration.launch(ILaunchManager.DEBUG_MODE, null);
		DsfServicesTracker tracker = new DsfServicesTracker(
				FrameworkUtil.getBundle(StandInLaunch.class).getBundleContext(), launch.getSession().getId());
		gdb = tracker.getService(Gdb.class);
		tracker.dispose();
	}

	public IThread thread() throws CoreException {
		return launch.getDebugTarget().getThreads()[0];
	}
}
