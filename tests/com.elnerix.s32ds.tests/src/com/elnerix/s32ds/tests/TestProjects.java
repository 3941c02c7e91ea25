package com.elnerix.s32ds.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Workspace fixtures shared by the test bundles.
 */
public final class TestProjects {

	private TestProjects() {
	}

	/**
	 * A C project whose description has the given configurations, each with the project as its
	 * source entry, as CDT core's default configuration data makes them.
	 */
	public static IProject cProject(String name, String... configurations) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		ICProjectDescription description = newDescription(project);
		for (String configuration : configurations) {
			CDefaultConfigurationData data = new CDefaultConfigurationData(name + "." + configuration, configuration,
					CDataFactory.getDefault());
			data.initEmptyData();
			description.createConfiguration("com.elnerix.s32ds.tests.configurationDataProvider", data);
		}
		CoreModel.getDefault().getProjectDescriptionManager().setProjectDescription(project, description);
		return project;
	}

	/** Makes the project anew as a C project, with a new description for it. */
	private static ICProjectDescription newDescription(IProject project) throws CoreException {
		if (project.exists()) {
			project.delete(true, true, null);
		}
		CCorePlugin.getDefault().createCDTProject(project.getWorkspace().newProjectDescription(project.getName()), project, null);
		return CoreModel.getDefault().getProjectDescriptionManager().createProjectDescription(project, false, true);
	}

	/**
	 * A C project with a configuration of the managed build for each configuration of the contributed project
	 * type, made as the project creation code makes them.
	 */
	public static IProject managedProject(String name, String projectTypeId) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		ICProjectDescription description = newDescription(project);
		IProjectType type = Arrays.stream(ManagedBuildManager.getDefinedProjectTypes())
				.filter(t -> t.getId().equals(projectTypeId)).findFirst().get();
		ManagedProject managedProject = new ManagedProject(project, type);
		ManagedBuildManager.createBuildInfo(project).setManagedProject(managedProject);
		for (IConfiguration base : type.getConfigurations()) {
			Configuration configuration = new Configuration(managedProject, (Configuration) base,
					ManagedBuildManager.calculateChildId(base.getId(), null), false, true);
			configuration.setConfigurationDescription(description
					.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, configuration.getConfigurationData()));
		}
		CoreModel.getDefault().getProjectDescriptionManager().setProjectDescription(project, description);
		return project;
	}

	public static IFile file(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}
}
