/* Stand-in for CDT's managed build (not served anywhere): the managed-build model of a project. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IResource;

public class ManagedProject extends BuildObject implements IManagedProject {
	private final IResource owner;
	private final IProjectType projectType;
	private final Map<String, Configuration> configurations = new LinkedHashMap<>();

	public ManagedProject(IResource owner, IProjectType projectType) {
		super(null, owner.getName() + (projectType == null ? "" : "." + projectType.getId()), owner.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		this.owner = owner;
		this.projectType = projectType;
	}

	@Override
	protected BuildObject superObject() {
		return null;
	}

	@Override
	public IResource getOwner() {
		return owner;
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	void addConfiguration(Configuration configuration) {
		configurations.put(configuration.getId(), configuration);
	}

	/** Keeps the given configurations, in their order, as those of the project. */
	public void setConfigurations(List<Configuration> list) {
		configurations.clear();
		list.forEach(this::addConfiguration);
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return new ArrayList<>(configurations.values()).toArray(new IConfiguration[0]);
	}

	@Override
	public IConfiguration getConfiguration(String configurationId) {
		return configurations.get(configurationId);
	}

	@Override
	public void removeConfiguration(String configurationId) {
		configurations.remove(configurationId);
	}

	@Override
	public String getDefaultArtifactName() {
		return "${ProjName}"; //$NON-NLS-1$
	}
}
