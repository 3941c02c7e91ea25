package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IEnumeration;
import org.eclipse.cdt.core.model.IEnumerator;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type IEnumerator.
 * Returns the name of the enumerator, prefixed with the namespace of its enumeration if any.
 * 
 *
 */
class CEnumeratorDragSourceProcessor extends ADragSourceProcessor {
	
	/**
	 * Constructor.
	 * 
	 * 
	 * @param cel
	 */
	CEnumeratorDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	@Override
	public String getFormattedInvocation() {
			
		// The namespace comes from the enclosing enumeration, not the enumerator: RED in an
		// enumeration directly inside ns gives "ns::RED". The parent must be an IEnumeration or
		// the cast throws.
		IEnumeration en = (IEnumeration)((IEnumerator)cel).getParent();
		
		return new StringBuilder()
				.append(getNamespacePrefix(en))
				.append(cel.getElementName())
				.toString();
	}

}
