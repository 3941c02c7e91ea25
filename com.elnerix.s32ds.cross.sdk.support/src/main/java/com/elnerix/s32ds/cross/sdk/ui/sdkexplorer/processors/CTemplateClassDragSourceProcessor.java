package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IStructureTemplate;

/**
 * An {@link IDragSourceProcessor} implementation for dragged elements of type IStructureTemplate.
 * Returns an instantiation expression.
 * 
 *
 */
class CTemplateClassDragSourceProcessor extends ADragSourceProcessor {

	private static final String TEMPLATE_CLASS_INSTANCE_PATTERN = "%s<%s> my%s%s;%n";
	
	/**
	 * Constructor.
	 * 
	 * @param cel the element dragged into an open multi-page editor
	 */
	CTemplateClassDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	/**
	 * Unlike the class processor, a missing or cancelled constructor still yields a declaration
	 * with no argument list. Template Box with parameter type T gives "Box<T> myBox;".
	 */
	@Override
	public String getFormattedInvocation() {
			
		IStructureTemplate tc = (IStructureTemplate)cel;
		
		String tcClassName = tc.getElementName();
		
		return new StringBuilder()
				.append(getNamespacePrefix(tc))
				.append(String.format(TEMPLATE_CLASS_INSTANCE_PATTERN, tcClassName, getTemplateParameterTypes(tc) , tcClassName, getConstructorParams(getConstructor(tc))))
				.toString();
	}

}
