/* Stand-in for CDT's managed build (not served anywhere): a contributed project type. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectType extends BuildObject implements IProjectType {
	private final List<Configuration> configurations = new ArrayList<>();

	ProjectType(IConfigurationElement element) {
		super(element);
		for (IConfigurationElement e : element.getChildren("configuration")) { //$NON-NLS-1$
			configurations.add(new Configuration(this, e));
		}
	}

	@Override
	protected BuildObject superObject() {
		return getSuperClass();
	}

	public ProjectType getSuperClass() {
		return superClassId == null ? null : Definitions.get().projectType(superClassId);
	}

	@Override
	public IConfiguration[] getConfigurations() {
		List<Configuration> all = new ArrayList<>(configurations);
		if (all.isEmpty() && getSuperClass() != null) {
			return getSuperClass().getConfigurations();
		}
		return all.toArray(new IConfiguration[0]);
	}

	@Override
	public IBuildPropertyValue getBuildArtefactType() {
		String type = attribute("buildArtefactType"); //$NON-NLS-1$
		if (type == null) {
			return getSuperClass() != null ? getSuperClass().getBuildArtefactType() : null;
		}
		return new BuildProperties.Value(type);
	}

	@Override
	public boolean isAbstract() {
		return Boolean.parseBoolean(attribute("isAbstract")); //$NON-NLS-1$
	}

	@Override
	public boolean isSupported() {
		for (IConfiguration c : getConfigurations()) {
			if (c.getToolChain() != null && c.getToolChain().isSupported()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isTestProjectType() {
		return Boolean.parseBoolean(attribute("isTest")); //$NON-NLS-1$
	}
}
