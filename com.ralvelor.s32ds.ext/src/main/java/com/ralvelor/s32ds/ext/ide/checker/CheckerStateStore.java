package com.ralvelor.s32ds.ext.ide.checker;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Whether a checker is done with a project, kept in the project's preferences under the checker's
 * bundle id.
 */
public class CheckerStateStore {
	private static final String DONE = "done"; //$NON-NLS-1$

	private final IEclipsePreferences node;

	private CheckerStateStore(IEclipsePreferences node) {
		this.node = node;
	}

	public static CheckerStateStore get(String bundleId, IProject project) {
		return new CheckerStateStore(new ProjectScope(project).getNode(bundleId));
	}

	public boolean isDone() {
		return node.getBoolean(DONE, false);
	}

	public void setDone(boolean done) {
		node.putBoolean(DONE, done);
	}

	public void flush() throws BackingStoreException {
		node.flush();
	}
}
