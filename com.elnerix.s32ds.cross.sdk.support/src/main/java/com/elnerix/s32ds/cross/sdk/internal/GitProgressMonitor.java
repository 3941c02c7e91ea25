/*
 * Adapts JGit progress reporting onto an Eclipse IProgressMonitor, forwarding task start, end,
 * cancellation and work.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.lib.ProgressMonitor;

public class GitProgressMonitor implements ProgressMonitor {
    private final IProgressMonitor monitor;

    public GitProgressMonitor(IProgressMonitor monitor) {
        // Substituting NullProgressMonitor for null keeps every forwarding call from dereferencing
        // null.
        this.monitor = null == monitor ? new NullProgressMonitor() : monitor;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        monitor.beginTask(name, totalWork);
    }

    @Override
    public void endTask() {
        monitor.done();
    }

    @Override
    public boolean isCancelled() {
        return monitor.isCanceled();
    }

    @Override
    public void start(int totalTasks) {
    }

    @Override
    public void update(int completed) {
        // The value is forwarded to worked unchanged, as an increment.
        monitor.worked(completed);
    }
}
