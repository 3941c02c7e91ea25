package com.ralvelor.s32ds.ext.rcp.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The validators contributed to the extension point com.ralvelor.s32ds.ext.validators, by group.
 */
public final class ValidationDescriptors {

	private ValidationDescriptors() {
	}

	/** A new instance of each validator of the group; those that cannot be made are logged and left out. */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> getValidatorDescriptorByGroupId(String groupId) {
		List<T> validators = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ralvelor.s32ds.ext.validators")) { //$NON-NLS-1$
			if (groupId.equals(element.getAttribute("groupId"))) { //$NON-NLS-1$
				try {
					validators.add((T) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					Platform.getLog(ValidationDescriptors.class).log(e.getStatus());
				}
			}
		}
		return validators;
	}
}
