/*
 * Command handler that finds the selected resource, collects the projects to rename into a project
 * set, asks for the new name in RenameDialog and schedules RenameJob only after OK. If the
 * resource lies outside the workspace root or yields no projects, an error box is shown. Failures
 * while collecting or opening the dialog are logged and shown as an error.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.Activator;
import com.ralvelor.s32ds.ext.ide.examples.core.ProjectSet;
import com.ralvelor.s32ds.ext.rcp.jse.utils.FuncUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class RenameHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        // Resource lookup order: a direct IResource, then an IAdaptable adapter, then the first
        // resource of a ResourceMapping traversal. Each orElse argument is evaluated eagerly, so
        // the adapter and traversal streams run even when a direct resource exists.
        IResource res = stream(selection, IResource.class)
                .findAny()
                .orElse(stream(selection, IAdaptable.class)
                        .map(n -> n.getAdapter(IResource.class))
                        .filter(IResource.class::isInstance)
                        .map(IResource.class::cast)
                        .findAny()
                        .orElse(adapt(selection, ResourceMapping.class)
                        .map(FuncUtils.loggingFunction(RenameHandler::getTraversals, null))
                        .filter(Objects::nonNull)
                        .flatMap(Stream::of)
                        .map(ResourceTraversal::getResources)
                        .flatMap(Stream::of)
                        .findAny()
                        .orElse(null)));
        // With no resource found, the command does nothing and returns null.
        if (res != null) {
            try {
                // get (raw) list of projects to rename (the same as user selected or all within selected directory) on error show message box
                int segWorkspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().segmentCount();
                // Equals the root's segment count only when the resource lies under the root: with
                // root /home/u/ws (3 segments), /home/u/ws/grp/app matches 3, while /opt/app does
                // not, leaving projects null.
                int matchingSymb = ResourcesPlugin.getWorkspace().getRoot().getLocation().matchingFirstSegments(res.getLocation());
                ProjectSet projects = null;
                if (segWorkspace == matchingSymb) {
                    projects = getProjects(res);
                    // An empty set retries with the sibling scan, which itself returns null unless
                    // the resource is two levels deep.
                    if (projects.isEmpty()) {
                        projects = getProjectsWithGraphs(res);
                    }
                }
                Shell shell = Objects.requireNonNull(EclipseUtils.getShell());
                if (projects == null || projects.isEmpty()) {
                    shell.getDisplay().syncExec(() -> MessageDialog.openError(shell, "Cannot rename",
                            "Nothing selected, or project(s) are out of workspace.")); //$NON-NLS-1$
                    return null;
                }
                // show the rename dialog and rename only if the user confirmed it
                RenameDialog dialog = new RenameDialog(shell, projects);
                // Dialog.OK is 0, the same value the dialog's OK path stores.
                if (dialog.open() == Dialog.OK) {
                    // Renaming runs later in the job, so the handler returns at once.
                    new RenameJob(projects, dialog.getResult()).schedule();
                }
                return null;
            } catch (Exception e) {
                Activator.log(e);
                EclipseUtils.openError("Rename failed", e.getMessage(), e); //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * A resource one level below the root is a single project; anything deeper makes its parent
     * folder the set, for example /ws/grp/app gives set grp with path /ws/grp. Each child entry of
     * that parent whose name resolves to an accessible project contributes its description, so
     * plain files and closed projects are skipped.
     */
    private static ProjectSet getProjects(IResource resource) throws CoreException, IOException {
        if (resource.getLocation().makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation()).segmentCount() == 1) {
            IProject project = EclipseUtils.getProjectByName(resource.getName());
            IProjectDescription pd = project.getDescription();
            // The description is given the project's current location so the set records where it
            // lives on disk.
            pd.setLocation(project.getLocation());
            return new ProjectSet(pd);
        } else {
            File fileParent = resource.getLocation().toFile().getParentFile();
            IPath path = new Path(fileParent.getAbsolutePath());
            List<IProjectDescription> listProjectDescr = new ArrayList<>();
            for (File folder : fileParent.listFiles()) {
                IProject project = EclipseUtils.getProjectByName(folder.getName());
                if (project.isAccessible())
                listProjectDescr.add(project.getDescription());
            }
            return new ProjectSet(fileParent.getName(), "", path, listProjectDescr); //$NON-NLS-1$
        }
    }

    /**
     * Only a resource exactly two levels below the root is handled: the set is named after the
     * project, uses the resource's own location as its path, and holds descriptions loaded from
     * every sibling directory, its own included.
     */
    private static ProjectSet getProjectsWithGraphs(IResource resource) throws CoreException, IOException {
        IPath location =  ResourcesPlugin.getWorkspace().getRoot().getLocation();
        IPath resLocation = resource.getLocation();
        File resParent = resLocation.toFile().getParentFile();
        if (resLocation.makeRelativeTo(location).segmentCount() == 2) {
            IProject project = EclipseUtils.getProjectByName(resource.getName());
            return new ProjectSet(project.getName(), project.getName(), resLocation,
                    collectSiblingProjects(resParent).collect(Collectors.toList()));
        }
        return null;
    }

    /**
     * Each subdirectory with a non-empty .project file is loaded as a project description; entries
     * for which the wrapped load yields null are dropped.
     */
    private static Stream<IProjectDescription> collectSiblingProjects(File parent) {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        return Stream.of(parent.listFiles(File::isDirectory))
                .map(f -> new File(f, ".project")) //$NON-NLS-1$
                .filter(f -> f.isFile() && f.length() > 0)
                .map(File::toString)
                .map(Path::new)
                .map(FuncUtils.loggingFunction(ws::loadProjectDescription, null))
                .filter(Objects::nonNull);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Keeps only the selection elements that are already instances of the class.
     */
    private static <T> Stream<T> stream(IStructuredSelection selection, Class<T> clazz) {
        return selection.toList().stream().filter(clazz::isInstance);
    }

    /**
     * Unlike stream, asks the platform adapter manager to convert each element and keeps the
     * results that are instances.
     */
    private static <T> Stream<T> adapt(IStructuredSelection selection, Class<T> clazz) {
        return selection.toList().stream()
                .map(o -> Platform.getAdapterManager().getAdapter(o, clazz))
                .filter(clazz::isInstance);
    }

    /**
     * Computes traversals in the local context, without progress reporting.
     */
    private static ResourceTraversal[] getTraversals(ResourceMapping mapping) throws CoreException {
        return mapping.getTraversals(ResourceMappingContext.LOCAL_CONTEXT, new NullProgressMonitor());
    }
}
