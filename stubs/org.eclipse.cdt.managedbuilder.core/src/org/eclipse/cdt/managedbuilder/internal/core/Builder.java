/* Stand-in for CDT's managed build (not served anywhere): the builder of a tool-chain; it records where and
 * whether the build runs, there is no build engine behind it. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;

public class Builder extends BuildObject implements IBuilder {
	private final ToolChain parent;
	private boolean managedBuildOn = true;

	Builder(ToolChain parent, Builder superClass, String id) {
		super(superClass, id, null);
		this.parent = parent;
	}

	@Override
	protected BuildObject superObject() {
		return null;
	}

	/** The build folder: the folder named after the configuration in the project. */
	@Override
	public IPath getBuildLocation() {
		IConfiguration configuration = parent.getParent();
		if (configuration != null && configuration.getOwner() != null
				&& configuration.getOwner().getLocation() != null) {
			return configuration.getOwner().getLocation().append(configuration.getName());
		}
		return null;
	}

	@Override
	public boolean isManagedBuildOn() {
		return managedBuildOn;
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		managedBuildOn = on;
	}
}
