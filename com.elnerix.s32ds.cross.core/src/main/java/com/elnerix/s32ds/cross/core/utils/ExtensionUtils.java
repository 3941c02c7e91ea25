/*
 * Finds contributions to an Eclipse extension point and instantiates the class named by a given
 * attribute on every element with a given name. getExecutableExtensions walks each extension's
 * element tree recursively and keeps only instances assignable to the requested type.
 * getImplementation narrows that list to its first entry. Failures are logged through the
 * activator rather than thrown.
 */
package com.elnerix.s32ds.cross.core.utils;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public abstract class ExtensionUtils {

	private static final String E_EXTENSION_POINT_NOT_FOUND = UtilsMessages.ExtensionUtils_e_extension_point_not_found;
	private static final String E_IMPLEMENTATION_NOT_FOUND = UtilsMessages.ExtensionUtils_e_implementation_not_found;

	private ExtensionUtils() {}

	/**
	 * Returns the first match in registry order. When no match exists, including when the
	 * extension point itself is missing, it logs and returns null.
	 */
	public static <T> T getImplementation(String namespace, String extensionPointName, String propertyName, String attributeName, Class<T> extensionClass) {
		List<T> result = getExecutableExtensions(namespace, extensionPointName, propertyName, attributeName, extensionClass);

		if (result.size() == 0) {
			Activator.logError(String.format(E_IMPLEMENTATION_NOT_FOUND, extensionClass.getName()));
			return null;
		}
		else {
			return result.get(0);
		}
	}

	public static <T> List<T> getExecutableExtensions(final String namespace, final String extensionPointName, final String propertyName,
			final String attributeName, final Class<T> extensionClass) {
		// The instance initializer of an anonymous ArrayList subclass fills the list as it is
		// built, with this referring to the list itself.
		final List<T> result = new ArrayList<T>() {
			{
				IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(namespace, extensionPointName);

				if (ep != null) {
					for (IExtension extension : ep.getExtensions()) {
						for (IConfigurationElement element : extension.getConfigurationElements()) {
							readElement(element, propertyName, attributeName, extensionClass, this);
						}
					}
				}
				else {
					Activator.logError(String.format(E_EXTENSION_POINT_NOT_FOUND, namespace, extensionPointName));
				}
			}
		};

		return result;
	}

	private static <T> void readElement(IConfigurationElement element, String propertyName, String attributeName, Class<T> extensionClass, List<T> result) {
		// A match does not stop the descent: children of a matching element are searched too, so
		// nested elements with the same name each yield an instance.
		if (propertyName.equals(element.getName())) {
			createExtension(element, attributeName, extensionClass, result);
		}

		for (IConfigurationElement child : element.getChildren()) {
			readElement(child, propertyName, attributeName, extensionClass, result);
		}
	}

	private static <T> void createExtension(IConfigurationElement element, String attributeName, Class<T> extensionClass, List<T> result) {
		try {
			Object extensionInstance = element.createExecutableExtension(attributeName);
			// Instances of an unrelated type are dropped without logging; this test guards the
			// unchecked cast below.
			if (extensionClass.isAssignableFrom(extensionInstance.getClass())) {
				result.add((T) extensionInstance);
			}
		} catch (CoreException ex) {
			Activator.log(ex.getStatus());
		}
	}
}
