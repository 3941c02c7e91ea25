/* Stand-in for CDT's managed build (not served anywhere): common part of the build-model elements. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Version;

public abstract class BuildObject implements IBuildObject {
	protected String id;
	protected String name;
	/** The contributed definition this element was read from; null for the elements of a project. */
	protected final IConfigurationElement element;
	protected String superClassId;

	protected BuildObject(IConfigurationElement element) {
		this.element = element;
		if (element != null) {
			id = element.getAttribute("id"); //$NON-NLS-1$
			name = element.getAttribute("name"); //$NON-NLS-1$
			superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		}
	}

	protected BuildObject(BuildObject superClass, String id, String name) {
		this.element = null;
		this.id = id;
		this.name = name;
		this.superClassId = superClass == null ? null : superClass.getId();
	}

	/** The element this one derives from, looked up in the contributed definitions when it is one. */
	protected abstract BuildObject superObject();

	public boolean isExtensionElement() {
		return element != null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		if (name == null && superObject() != null) {
			return superObject().getName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getBaseId() {
		if (!isExtensionElement() && superObject() != null) {
			return superObject().getBaseId();
		}
		return id;
	}

	/** True when this element is, or derives from, the element of the given id. */
	public boolean derivesFrom(String superId) {
		for (BuildObject o = this; o != null; o = o.superObject()) {
			if (o.getId().equals(superId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Version getVersion() {
		return null;
	}

	@Override
	public void setVersion(Version version) {
	}

	@Override
	public String getManagedBuildRevision() {
		return null;
	}

	protected String attribute(String attributeName) {
		return element == null ? null : element.getAttribute(attributeName);
	}

	/** The name, as the messages that name an element show it; the id where it has none. */
	@Override
	public String toString() {
		return getName() != null ? getName() : id;
	}
}
