/*
 * Builds the snippet inserted for a dragged method. If its parent is a structure, the parent's own
 * processor supplies an instantiation line, and the call is made on the my-prefixed instance, with
 * any non-void result assigned.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.IStructure;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type IMethodDeclaration.
 * Returns method invocation expression.
 * 
 *
 */
class CMethodDragSourceProcessor extends ADragSourceProcessor {

	private static final String CLASS_METHOD_INVOCATION_PATTERN = "my%s.";
	
	/**
	 * Constructor.
	 * 
	 * @param cel
	 */
	CMethodDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	@Override
	public String getFormattedInvocation() {
			
		IMethodDeclaration md = (IMethodDeclaration)cel;
		
		String preface = "";
		
		if (md.getParent() instanceof IStructure) {

			ICElement parent = md.getParent();				

			String classInstantiation = ADragSourceProcessor.getDragSourceProcessor(parent).getFormattedInvocation();
			// This is null when the class has no constructor or the constructor dialog was
			// cancelled, and the call line is still emitted.
			if (classInstantiation == null) {
				classInstantiation = "";
			}
			
			preface = new StringBuilder(classInstantiation)
				.append(getReturnType(md))
				.append(String.format(CLASS_METHOD_INVOCATION_PATTERN, parent.getElementName()))
				.toString();
			 
		}
		
		// For example, int get(void) in Foo with one constructor Foo(int) gives "Foo myFoo(int);",
		// a line break, then "int = myFoo.get();".
		return String.format("%s%s%s;%n", preface, md.getElementName(), getParameters());
	}

}
