/* Stand-in for CDT's managed build (not served anywhere): the context of a macro resolved for a tool's file. */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public class FileContextData {
	private final ITool tool;

	public FileContextData(IPath inputFileLocation, IPath outputFileLocation, IOption option, ITool tool) {
		this.tool = tool;
	}

	public ITool getTool() {
		return tool;
	}
}
