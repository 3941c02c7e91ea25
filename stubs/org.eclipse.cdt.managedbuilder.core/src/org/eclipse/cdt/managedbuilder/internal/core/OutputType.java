/* Stand-in for CDT's managed build (not served anywhere): a contributed kind of output of a tool. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;

public class OutputType extends BuildObject implements IOutputType {

	OutputType(IConfigurationElement element) {
		super(element);
	}

	@Override
	protected BuildObject superObject() {
		return null;
	}

	@Override
	public String[] getOutputExtensionsAttribute() {
		String outputs = attribute("outputs"); //$NON-NLS-1$
		return outputs == null ? null : outputs.split(","); //$NON-NLS-1$
	}

	@Override
	public String[] getOutputExtensions(ITool tool) {
		String[] outputs = getOutputExtensionsAttribute();
		return outputs == null ? new String[0] : outputs;
	}

	@Override
	public String getOutputPrefix() {
		return attribute("outputPrefix"); //$NON-NLS-1$
	}

	@Override
	public boolean isPrimaryOutput() {
		return Boolean.parseBoolean(attribute("primaryOutput")); //$NON-NLS-1$
	}
}
