package com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A launch configuration type that a debugger launches with:
 * {@code <launchConfiguration debuggerId type/>}.
 */
public class DebuggerLaunchConfigurationDescriptor extends EntityDescriptor {

	public DebuggerLaunchConfigurationDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDebuggerId() {
		return getAttribute("debuggerId"); //$NON-NLS-1$
	}

	public String getLaunchConfigurationTypeIdentifier() {
		return getAttribute("type"); //$NON-NLS-1$
	}
}
