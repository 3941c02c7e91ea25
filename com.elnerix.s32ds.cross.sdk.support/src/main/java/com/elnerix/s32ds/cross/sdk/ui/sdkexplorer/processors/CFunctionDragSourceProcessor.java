package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionDeclaration;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type IFunctionDeclaration.
 * Returns invocation expression.
 * 
 *
 */
class CFunctionDragSourceProcessor extends ADragSourceProcessor {
	
	/**
	 * Constructor.
	 * 
	 * @param cel the element dragged into an open multi-page editor
	 */
	CFunctionDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	@Override
	public String getFormattedInvocation() {
			
		IFunctionDeclaration fd = (IFunctionDeclaration)cel;
	
		// Joins namespace prefix, return assignment, name and parameter list, then ";" and a line
		// separator. A top-level void f(void) gives "f();".
		return new StringBuilder()
				.append(getNamespacePrefix(fd))
				.append(String.format("%s%s%s;%n", getReturnType(fd), fd.getElementName(), getParameters()))
				.toString();
	}
}
