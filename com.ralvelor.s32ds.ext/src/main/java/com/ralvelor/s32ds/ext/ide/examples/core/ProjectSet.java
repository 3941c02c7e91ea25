package com.ralvelor.s32ds.ext.ide.examples.core;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Projects that stand together in one folder under one name: a single project in its own folder, or the projects
 * in the folders of a set folder.
 */
public class ProjectSet {
	private final String name;
	private final IPath path;
	private final List<IProjectDescription> projects;

	/** The single project of the description, in its location (the default one when it has none). */
	public ProjectSet(IProjectDescription project) {
		this(project.getName(), "", project.getLocation() != null ? project.getLocation() //$NON-NLS-1$
				: ResourcesPlugin.getWorkspace().getRoot().getLocation().append(project.getName()), List.of(project));
	}

	/**
	 * @param name the name of the set
	 * @param description what the set is; a set keeps no description
	 * @param path the folder of the set
	 * @param projects the projects of the set
	 */
	public ProjectSet(String name, String description, IPath path, List<IProjectDescription> projects) {
		this.name = name;
		this.path = path;
		this.projects = projects;
	}

	public String getName() {
		return name;
	}

	/** The folder of the set. */
	public IPath getPath() {
		return path;
	}

	/** The folder that holds the folder of the set, ending with a separator. */
	public IPath getRoot() {
		return path.removeLastSegments(1).addTrailingSeparator();
	}

	public Stream<IProjectDescription> getProjects() {
		return projects.stream();
	}

	public boolean isEmpty() {
		return projects.isEmpty();
	}
}
