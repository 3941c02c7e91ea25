/*
 * Runs in the UI thread to apply a rename: it imports the project set under the new name through
 * ExampleImportOperation, then deletes each old project from the workspace, and only then removes
 * the old set folder from disk. A failed import or an interruption is logged and returned as the
 * job's status.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cdt.core.IOUtils;
import com.elnerix.s32ds.cross.core.Activator;
import com.ralvelor.s32ds.ext.ide.examples.core.ProjectSet;
import com.ralvelor.s32ds.ext.ide.examples.ui.ExampleImportOperation;
import com.ralvelor.s32ds.ext.rcp.jse.utils.FuncUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.WorkbenchJob;

final class RenameJob extends WorkbenchJob {

    public final static String EMPTY = "";

    private final ProjectSet projects;
    private final String name;

    /**
     * The name is the trimmed text returned by RenameDialog after OK.
     */
    public RenameJob(ProjectSet projects, String name) {
        super("Rename S32DS project"); //$NON-NLS-1$
        this.projects = projects;
        this.name = name;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        try {
            new ExampleImportOperation(name, projects).run(monitor);
            // Incremented before each delete and decremented after it, so a delete that throws
            // leaves the count above zero and the old folder stays on disk.
            AtomicInteger pending = new AtomicInteger();
            projects.getProjects()
               .map(IProjectDescription::getName)
               .map(EclipseUtils::getProjectByName)
               .forEach(FuncUtils.loggingConsumer(p -> {
                   pending.incrementAndGet();
                   p.delete(true, monitor);
                   pending.decrementAndGet();
               }));
            // Removes the old set folder from disk only after all the projects have left the workspace.
            if (pending.get() == 0) {
                IOUtils.rm(projects.getPath().makeAbsolute().toFile());
            }
        } catch (InvocationTargetException | InterruptedException e) {
            // Only import failures and interruption reach here, and the logged status becomes the
            // job's result.
            return Activator.log(e);
        }
        return Status.OK_STATUS;
    }
}
