package com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.ralvelor.s32ds.cle.ide.debugger.registry.LaunchConfigurationCreator;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * How launch configurations of one type are made for one archetype:
 * {@code <archetypeLaunchConfiguration archetypeId type creator/>}.
 */
public class ArchetypeDebuggerLaunchConfigurationDescriptor extends EntityDescriptor {

	public ArchetypeDebuggerLaunchConfigurationDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getArchetypeId() {
		return getAttribute("archetypeId"); //$NON-NLS-1$
	}

	public String getLaunchConfigurationTypeIdentifier() {
		return getAttribute("type"); //$NON-NLS-1$
	}

	/**
	 * A new creator, or null when the descriptor names none or it cannot be made (logged).
	 */
	public LaunchConfigurationCreator getLaunchConfigurationCreator() {
		if (getAttribute("creator").isEmpty()) { //$NON-NLS-1$
			return null;
		}
		try {
			return (LaunchConfigurationCreator) getElement().createExecutableExtension("creator"); //$NON-NLS-1$
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(Status.error(e.getMessage(), e));
			return null;
		}
	}
}
