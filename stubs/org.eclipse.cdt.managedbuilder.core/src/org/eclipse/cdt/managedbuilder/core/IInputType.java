/* Stand-in for CDT's managed build (not served anywhere): a kind of input of a tool. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.content.IContentType;

public interface IInputType extends IBuildObject {
	IContentType getSourceContentType();

	String[] getSourceExtensions(ITool tool);

	boolean isSourceExtension(ITool tool, String ext);

	String getLanguageId(ITool tool);
}
