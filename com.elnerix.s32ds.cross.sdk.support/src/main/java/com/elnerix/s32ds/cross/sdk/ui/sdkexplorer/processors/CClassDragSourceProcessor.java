package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.IStructure;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type (class or structure declaration) ICElement.
 * Returns an instantiation expression.
 * 
 *
 */
class CClassDragSourceProcessor extends ADragSourceProcessor {

	private static final String CLASS_INSTANCE_PATTERN = "%s my%s%s;%n";

	/**
	 * Constructor.
	 * 
	 * @param cel
	 */
	CClassDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	/**
	 * For class Foo in namespace ns with a constructor taking (int, char), this gives "ns::Foo
	 * myFoo(int, char);" plus a line separator. It returns null when the class has no constructor
	 * or the dialog is cancelled.
	 */
	@Override
	public String getFormattedInvocation() {
			
		IStructure st = (IStructure)cel;

		String className = st.getElementName();
		
		IMethodDeclaration constructor = getConstructor(st);
		
		return constructor != null ?
			new StringBuilder()
			.append(getNamespacePrefix(st))
			.append(String.format(CLASS_INSTANCE_PATTERN, className, className, getConstructorParams(constructor)))
			.toString()
			: null;
	}

}
