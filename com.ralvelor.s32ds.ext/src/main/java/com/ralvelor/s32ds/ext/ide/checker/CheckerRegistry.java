/*
 * Loads the contributed resource checkers when the workbench starts and queues projects for
 * checking: all projects at startup, then each top-level project that is added, or changed by more
 * than markers alone. Queued projects collect in a shared pending set. One system workspace job
 * empties that set and runs every checker on each queued project that is still open. The job holds
 * the workspace root rule, so it waits for other work that locks the workspace.
 */
package com.ralvelor.s32ds.ext.ide.checker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;

/**
 * Runs the contributed resource checkers on every open project when the workbench starts, and
 * again on a project when it is opened or added or its files change.
 */
public class CheckerRegistry implements IStartup, IResourceChangeListener {
	private static final String EXTENSION_POINT = "com.ralvelor.s32ds.ext.resourceCheckers"; //$NON-NLS-1$

	private final List<IResourceChecker> checkers = new ArrayList<>();
	/**
	 * Guarded by its own monitor, because resource events add to it while the job copies and
	 * clears it. Being a set, it checks a project only once even if it is queued twice before the
	 * job runs.
	 */
	private final Set<IProject> pending = new LinkedHashSet<>();
	private final WorkspaceJob job = new WorkspaceJob("Checking projects") { //$NON-NLS-1$
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			return runChecks(monitor);
		}
	};

	public CheckerRegistry() {
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setSystem(true);
	}

	@Override
	public void earlyStartup() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				// A contribution whose class fails to load is logged and skipped, and the other
				// checkers still load.
				checkers.add((IResourceChecker) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		// Every project is queued at startup, and the job skips the closed ones.
		check(Arrays.asList(workspace.getRoot().getProjects()));
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		Set<IProject> changed = new LinkedHashSet<>();
		// The root delta's affected children are projects, which is why the cast below holds.
		for (IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.CHANGED)) {
			// marker changes, such as the checkers' own markers, start no new check
			if (hasChanges(delta)) {
				changed.add((IProject) delta.getResource());
			}
		}
		check(changed);
	}

	private static boolean hasChanges(IResourceDelta delta) {
		// An added delta counts, and so does a changed one with any flag other than MARKERS.
		// Otherwise the children are searched recursively. Example: a project whose only change is
		// a new marker on main.c gives false.
		if (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & ~IResourceDelta.MARKERS) != 0) {
			return true;
		}
		return Arrays.stream(delta.getAffectedChildren()).anyMatch(CheckerRegistry::hasChanges);
	}

	private void check(Collection<IProject> projects) {
		// With no checkers loaded nothing is queued, so the job never runs.
		if (projects.isEmpty() || checkers.isEmpty()) {
			return;
		}
		synchronized (pending) {
			pending.addAll(projects);
		}
		// one job checks what is pending; scheduling it while it waits adds nothing
		job.schedule();
	}

	private IStatus runChecks(IProgressMonitor monitor) {
		List<IProject> projects;
		synchronized (pending) {
			// Copying and clearing under the lock lets events queue new projects while checks run.
			// Scheduling the job then makes it run again after the current run ends.
			projects = new ArrayList<>(pending);
			pending.clear();
		}
		for (IProject project : projects) {
			for (IResourceChecker checker : checkers) {
				// Skips a project that was closed after it was queued.
				if (project.isOpen()) {
					checker.check(project, monitor);
				}
			}
		}
		return Status.OK_STATUS;
	}
}
