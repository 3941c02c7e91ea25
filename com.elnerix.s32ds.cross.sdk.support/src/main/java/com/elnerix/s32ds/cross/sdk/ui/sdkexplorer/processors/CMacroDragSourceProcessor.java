package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IMacro;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type IMacro.
 * Returns invocation expression.
 *
 */
class CMacroDragSourceProcessor extends ADragSourceProcessor {

	private static final String PARENTHESES = "()";
	
	/**
	 * Constructor.
	 * 
	 * 
	 * @param cel
	 */
	CMacroDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	@Override
	public String getFormattedInvocation() {
			
		IMacro m = (IMacro)cel;
	
		// A function-style macro always gets an empty "()" whatever its parameters. No semicolon
		// or line separator is added.
		return new StringBuilder()
				.append(m.getElementName())
				.append( m.isFunctionStyle() ? PARENTHESES : "" )
				.toString();
	}
}
