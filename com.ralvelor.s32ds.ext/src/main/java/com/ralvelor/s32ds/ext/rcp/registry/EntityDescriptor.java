package com.ralvelor.s32ds.ext.rcp.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * An entity contributed to a registry extension point, read from its configuration element. An
 * attribute that is not given reads as an empty string.
 */
public abstract class EntityDescriptor {

	private final IConfigurationElement element;

	protected EntityDescriptor(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	/**
	 * Falls back to the id when no name is given.
	 */
	public String getName() {
		String name = getAttribute("name"); //$NON-NLS-1$
		return name.isEmpty() ? getId() : name;
	}

	protected String getAttribute(String name) {
		String value = element != null ? element.getAttribute(name) : null;
		return value != null ? value : ""; //$NON-NLS-1$
	}

	protected IConfigurationElement getElement() {
		return element;
	}

	/**
	 * The descriptors made from every element of the given name contributed to the extension
	 * point, in registry order; empty when the point is not declared.
	 */
	public static <T> List<T> collect(String extensionPointId, String elementName,
			Function<IConfigurationElement, T> factory) {
		List<T> result = new ArrayList<>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
		if (point != null) {
			for (IConfigurationElement element : point.getConfigurationElements()) {
				if (elementName.equals(element.getName())) {
					result.add(factory.apply(element));
				}
			}
		}
		return result;
	}
}
