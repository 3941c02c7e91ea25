/* Stand-in for CDT's managed build (not served anywhere): the build information of a project, one per project. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private static final Map<IProject, ManagedBuildInfo> INFOS = new HashMap<>();

	private final IResource owner;
	private ManagedProject managedProject;

	public ManagedBuildInfo(IResource owner) {
		this.owner = owner;
	}

	/** The build information kept for the project, or null. */
	public static synchronized ManagedBuildInfo of(IProject project) {
		return INFOS.get(project);
	}

	/** New build information for the project, in the place of any it had. */
	public static synchronized ManagedBuildInfo create(IProject project) {
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		INFOS.put(project, info);
		return info;
	}

	/** The managed project of the project's build information, made when missing. */
	public static synchronized ManagedProject managedProject(IProject project, IProjectType projectType) {
		ManagedBuildInfo info = INFOS.computeIfAbsent(project, ManagedBuildInfo::new);
		if (info.managedProject == null) {
			info.managedProject = new ManagedProject(project, projectType);
		}
		return info.managedProject;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	public void setManagedProject(IManagedProject project) {
		managedProject = (ManagedProject) project;
	}

	private ICProjectDescription description(boolean write) {
		return CoreModel.getDefault().getProjectDescription(owner.getProject(), write);
	}

	/** The configuration that is active in the project description, else the first one. */
	@Override
	public IConfiguration getDefaultConfiguration() {
		if (managedProject == null) {
			return null;
		}
		ICProjectDescription description = description(false);
		if (description != null && description.getActiveConfiguration() != null) {
			IConfiguration active = managedProject.getConfiguration(description.getActiveConfiguration().getId());
			if (active != null) {
				return active;
			}
		}
		IConfiguration[] configurations = managedProject.getConfigurations();
		return configurations.length > 0 ? configurations[0] : null;
	}

	@Override
	public ITool getToolFromInputExtension(String sourceExtension) {
		IConfiguration configuration = getDefaultConfiguration();
		return configuration == null ? null : configuration.getToolFromInputExtension(sourceExtension);
	}

	@Override
	public boolean buildsFileType(String extension) {
		return getToolFromInputExtension(extension) != null;
	}

	/**
	 * This stub counts the information as valid exactly when a managed project is set, unlike CDT,
	 * which keeps a separate flag set through setValid.
	 */
	@Override
	public boolean isValid() {
		return managedProject != null;
	}

	@Override
	public boolean isDirty() {
		return managedProject != null
				&& Arrays.stream(managedProject.getConfigurations()).anyMatch(IConfiguration::isDirty);
	}
}
