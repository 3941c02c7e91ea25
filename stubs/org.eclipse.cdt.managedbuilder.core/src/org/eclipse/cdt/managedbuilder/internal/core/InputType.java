/* Stand-in for CDT's managed build (not served anywhere): a contributed kind of input of a tool. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class InputType extends BuildObject implements IInputType {

	InputType(IConfigurationElement element) {
		super(element);
	}

	/**
	 * This stub gives null, so an input type here inherits no attribute from a super-class, unlike
	 * CDT, where an input type can extend another.
	 */
	@Override
	protected BuildObject superObject() {
		return null;
	}

	@Override
	public IContentType getSourceContentType() {
		String contentType = attribute("sourceContentType"); //$NON-NLS-1$
		return contentType == null ? null : Platform.getContentTypeManager().getContentType(contentType);
	}

	@Override
	public String[] getSourceExtensions(ITool tool) {
		String extensions = attribute("sources"); //$NON-NLS-1$
		if (extensions != null) {
			return extensions.split(","); //$NON-NLS-1$
		}
		IContentType contentType = getSourceContentType();
		return contentType == null ? new String[0] : contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
	}

	@Override
	public boolean isSourceExtension(ITool tool, String ext) {
		return Arrays.asList(getSourceExtensions(tool)).contains(ext);
	}

	@Override
	public String getLanguageId(ITool tool) {
		return attribute("languageId"); //$NON-NLS-1$
	}
}
