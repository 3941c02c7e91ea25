package com.ralvelor.s32ds.ext.ide.examples.ui;

import com.ralvelor.s32ds.ext.ide.core.refactoring.IRenameParticipant;
import com.ralvelor.s32ds.ext.ide.examples.core.ProjectSet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Imports a project set into the workspace under a new name: the folder of the set is copied to a folder of that
 * name beside it, and each project of the set is created from its copy, with the new name in place of the set's
 * name at the start of its own name, in a folder of that name, and the references of its configurations to the
 * set's projects follow the new names; the contributed rename participants are told of
 * each new project.
 */
public class ExampleImportOperation {
	private final String name;
	private final ProjectSet projects;

	public ExampleImportOperation(String name, ProjectSet projects) {
		this.name = name;
		this.projects = projects;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IPath target = projects.getRoot().append(name);
		List<IProjectDescription> descriptions = projects.getProjects().collect(Collectors.toList());
		try {
			if (target.toFile().exists()) {
				throw new CoreException(Status.error(target.toOSString() + " already exists.")); //$NON-NLS-1$
			}
			for (IProjectDescription description : descriptions) {
				if (root.getProject(newName(description.getName())).exists()) {
					throw new CoreException(Status.error("A project named " + newName(description.getName()) //$NON-NLS-1$
							+ " already exists.")); //$NON-NLS-1$
				}
			}
			copy(projects.getPath().toFile().toPath(), target.toFile().toPath());
			for (IProjectDescription old : descriptions) {
				if (monitor != null && monitor.isCanceled()) {
					throw new InterruptedException();
				}
				IPath oldLocation = old.getLocation() != null ? old.getLocation()
						: root.getLocation().append(old.getName());
				IPath location = target.append(oldLocation.makeRelativeTo(projects.getPath()));
				String newName = newName(old.getName());
				// a project of a set folder moves into a folder of its new name
				if (!location.equals(target) && !location.lastSegment().equals(newName)) {
					IPath folder = location.removeLastSegments(1).append(newName);
					Files.move(location.toFile().toPath(), folder.toFile().toPath());
					location = folder;
				}
				IPath file = location.append(IProjectDescription.DESCRIPTION_FILE_NAME);
				IProjectDescription description = workspace.loadProjectDescription(file);
				// without its old file the project writes its description anew, under its new name
				Files.delete(file.toFile().toPath());
				description.setName(newName);
				// a project in its own folder of the workspace folder has the default location
				description.setLocation(
						location.equals(root.getLocation().append(description.getName())) ? null : location);
				IProject project = root.getProject(description.getName());
				project.create(description, monitor);
				project.open(monitor);
				// the projects of the set reference each other under their new names
				ICProjectDescription cDescription = CoreModel.getDefault().getProjectDescription(project, true);
				if (cDescription != null) {
					for (ICConfigurationDescription cfg : cDescription.getConfigurations()) {
						cfg.setReferenceInfo(cfg.getReferenceInfo().entrySet().stream().collect(Collectors.toMap(
								e -> newName(e.getKey()), Map.Entry::getValue, (a, b) -> b, LinkedHashMap::new)));
					}
					CoreModel.getDefault().setProjectDescription(project, cDescription);
				}
				// the old project is still there when the rename participants are told
				IStatus status = IRenameParticipant.renameProject(project, root.getProject(old.getName()),
						root.getProject(old.getName()).getFullPath().toString(), project.getFullPath().toString());
				if (!status.isOK()) {
					Platform.getLog(getClass()).log(status);
				}
			}
		} catch (CoreException | IOException e) {
			throw new InvocationTargetException(e);
		}
	}

	/** The project name with the set's name at its start replaced by the new name. */
	private String newName(String projectName) {
		return projectName.startsWith(projects.getName()) ? name + projectName.substring(projects.getName().length())
				: projectName;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.resolve(from.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}
}
