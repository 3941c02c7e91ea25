package com.ralvelor.s32ds.cle.runtime.debugger.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A debugger: {@code <debugger id name description/>} of the extension point
 * com.ralvelor.s32ds.cle.debugger.
 */
public class DebuggerDescriptor extends EntityDescriptor {

	public DebuggerDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDescription() {
		return getAttribute("description"); //$NON-NLS-1$
	}
}
